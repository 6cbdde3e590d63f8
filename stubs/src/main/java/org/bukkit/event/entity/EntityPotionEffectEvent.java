// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.potion.PotionEffectType;

/**
 * Called when an entity's potion effect changes.
 */
public class EntityPotionEffectEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final PotionEffectType modifiedType;
    private final Cause cause;
    private final Action action;
    private boolean cancelled;

    public EntityPotionEffectEvent(LivingEntity entity, PotionEffectType modifiedType, Cause cause, Action action) {
        super(entity);
        this.modifiedType = modifiedType;
        this.cause = cause;
        this.action = action;
    }

    public PotionEffectType getModifiedType() {
        return modifiedType;
    }

    public Cause getCause() {
        return cause;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    /**
     * What happened to the effect.
     */
    public enum Action {
        ADDED, CHANGED, CLEARED, REMOVED
    }

    /**
     * Why it happened.
     */
    public enum Cause {
        COMMAND, DEATH, EXPIRATION, MILK, PLUGIN, UNKNOWN
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}

// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * An entity with health, effects and attributes.
 */
public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final List<PotionEffect> potionEffects = new ArrayList<>();
    private double health = 20.0;
    private boolean invisible;
    private boolean collidable = true;
    private boolean canPickupItems = true;
    private Player killer;

    public LivingEntity(UUID uniqueId, String name, Location location) {
        super(uniqueId, name, location);
        attributes.put(Attribute.GENERIC_MAX_HEALTH, new AttributeInstance(20.0));
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0 || health > getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and the maximum health (" + health + ")");
        }
        this.health = health;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        // This always replaces an active effect of the same type. On Paper the new effect merges
        // with the active one by vanilla rules, so a weaker or shorter one may not take over.
        removePotionEffect(effect.getType());
        return potionEffects.add(effect);
    }

    public void removePotionEffect(PotionEffectType type) {
        potionEffects.removeIf(e -> e.getType() == type);
    }

    public boolean clearActivePotionEffects() {
        boolean had = !potionEffects.isEmpty();
        potionEffects.clear();
        return had;
    }

    public List<PotionEffect> getActivePotionEffects() {
        return List.copyOf(potionEffects);
    }

    public void setAbsorptionAmount(double amount) {
        getProperties().put("absorption", amount);
    }

    public void setArrowsInBody(int count) {
        getProperties().put("arrowsInBody", count);
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public void setCanPickupItems(boolean canPickupItems) {
        this.canPickupItems = canPickupItems;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }
}

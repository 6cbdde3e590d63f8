/*
 * Cancels selected kinds of world interaction for players who are participants, by registering one
 * Bukkit listener per disallowed event type. applyListeners first drops every registration made
 * earlier and then registers a handler for each type named in its array, so each call replaces the
 * previous set rather than adding to it. Each handler is a function field that asks the
 * participant manager at event time whether the involved player takes part, so changes in
 * participation apply without registering again. The listeners list is the shared state that lets
 * unregisterAllListeners remove exactly the registrations this class made.
 */
package de.galnono.handlers;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.core.config.EventType;
import de.galnono.api.game.players.IParticipantManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Prevents participants from interacting with the game world.
 *
 */
@Singleton
public class PlayerActionPreventer {
    /**
     * Queried on every handled event rather than cached, so each check reflects the participant
     * set at that moment.
     */
    private IParticipantManager participantManager;
    private final Plugin plugin;
    /**
     * Holds one empty Listener per registration; each serves only as the handle that
     * HandlerList.unregisterAll needs to remove that registration again.
     */
    private final List<Listener> listeners = new ArrayList<>();

    @Inject
    public PlayerActionPreventer(IParticipantManager participantManager, Plugin plugin) {
        this.participantManager = participantManager;
        this.plugin = plugin;
    }

    @SuppressWarnings("all")
    private final Function<PlayerMoveEvent, Void> preventPlayerMovement = event -> {
        // hasChangedBlock is true only when the player crosses into another block, so turning the
        // head or small steps inside one block still pass; moving from x 10.2 to 10.7 is allowed,
        // while moving from 10.9 to 11.1 is cancelled.
        if (event.hasChangedBlock()) {
            if (participantManager.isParticipant(event.getPlayer().getUniqueId())) {
                event.setCancelled(true);
            }
        }
        return null;
    };

    @SuppressWarnings("all")
    private final Function<BlockBreakEvent, Void> preventBlockBreak = event -> {
        @NotNull Player player = event.getPlayer();
        if (participantManager.isParticipant(player.getUniqueId())) {
            event.setCancelled(true);
        }
        return null;
    };

    @SuppressWarnings("all")
    private final Function<BlockPlaceEvent, Void> preventBlockPlace = event -> {
        @NotNull Player player = event.getPlayer();
        if (participantManager.isParticipant(player.getUniqueId())) {
            event.setCancelled(true);
        }
        return null;
    };

    @SuppressWarnings("all")
    private final Function<PlayerBucketEmptyEvent, Void> preventBucketEmpty = event -> {
        if (participantManager.isParticipant(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
        return null;
    };

    @SuppressWarnings("all")
    private final Function<PlayerBucketFillEvent, Void> preventBucketFill = event -> {
        if (participantManager.isParticipant(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
        return null;
    };

    @SuppressWarnings("all")
    private final Function<EntityDamageEvent, Void> preventEntityDamage = event -> {
        // Only damage taken by a participant player is cancelled; damage that participants deal to
        // other entities still goes through.
        Entity entity = event.getEntity();
        if (entity instanceof Player player) {
            if (participantManager.isParticipant(player.getUniqueId())) {
                event.setCancelled(true);
            }
        }
        return null;
    };

    @SuppressWarnings("all")
    private final Function<EntityDamageByEntityEvent, Void> preventEntityDamageByEntity = event -> {
        Entity entity = event.getEntity();
        if (entity instanceof Player player) {
            if (participantManager.isParticipant(player.getUniqueId())) {
                event.setCancelled(true);
            }
        }
        return null;
    };

    @SuppressWarnings("all")
    private final Function<FoodLevelChangeEvent, Void> preventFoodLevelChange = event -> {
        // Cancelling freezes a participant's hunger bar in both directions, so food loss and food
        // gain are both blocked.
        HumanEntity entity = event.getEntity();
        if (entity instanceof Player player) {
            if (participantManager.isParticipant(player.getUniqueId())) {
                event.setCancelled(true);
            }
        }
        return null;
    };

    @SuppressWarnings("all")
    private final Function<EntityTargetEvent, Void> preventEntityTarget = event -> {
        // getTarget can be null when a mob drops its target; instanceof is false for null, so such
        // events pass untouched.
        Entity entity = event.getTarget();
        if (entity instanceof Player player) {
            if (participantManager.isParticipant(player.getUniqueId())) {
                event.setCancelled(true);
            }
        }
        return null;
    };

    /**
     * Registers a listener that runs the given function for every event of the given class.
     *
     * @param eventClass The class of the event to listen for
     * @param function   The function to execute when the event is called
     * @param <T>        The event type (Automatically inferred from the class)
     */
    private <T extends Event> void registerListener(Class<T> eventClass, Function<T, Void> function) {
        // An empty anonymous Listener is enough, because the executor below does the work and this
        // object only identifies the registration.
        Listener listener = new Listener() {
        };
        listeners.add(listener);
        Bukkit.getPluginManager().registerEvent(
                eventClass, listener, EventPriority.NORMAL,
                (l, e) -> {
                    // The executor receives events typed only as Event and can be called with
                    // other classes sharing the same handler list, such as a plain
                    // EntityDamageEvent reaching a listener registered for
                    // EntityDamageByEntityEvent; this check drops those so the cast cannot throw.
                    if (eventClass.isInstance(e)) {
                        function.apply(eventClass.cast(e));
                    }
                }, plugin);
    }

    /**
     * Registers the listeners for the disallowed {@link EventType}s
     * If the parameter is null, all listeners will be unregistered
     *
     * @param disallowed The disallowed {@link EventType}s
     */
    public void applyListeners(EventType[] disallowed) {
        // Clearing first makes repeated calls replace instead of stack: applying
        // [TBlockBreakEvent] and then [TPlayerMoveEvent] leaves only the movement handler active.
        unregisterAllListeners();

        if (disallowed == null) {
            return;
        }

        //Map of all event types, initially allowed
        Map<EventType, Boolean> disallowedMap = IntStream.range(0, EventType.values().length)
                .boxed().collect(Collectors.toMap(i -> EventType.values()[i], i -> false, (a, b) -> b));

        //mark the given types as disallowed
        for (EventType type : disallowed) {
            // A type listed twice just sets true again, so each type still gets one listener per
            // call.
            disallowedMap.put(type, true);
        }

        disallowedMap.forEach((eventType, isDisallowed) -> {
            if (!isDisallowed) {
                return;
            }
            switch (eventType) {
                case TPlayerMoveEvent -> registerListener(PlayerMoveEvent.class, preventPlayerMovement);
                case TBlockBreakEvent -> registerListener(BlockBreakEvent.class, preventBlockBreak);
                case TBlockPlaceEvent -> registerListener(BlockPlaceEvent.class, preventBlockPlace);
                case TPlayerBucketEmptyEvent -> registerListener(PlayerBucketEmptyEvent.class, preventBucketEmpty);
                case TPlayerBucketFillEvent -> registerListener(PlayerBucketFillEvent.class, preventBucketFill);
                case TEntityDamageEvent -> registerListener(EntityDamageEvent.class, preventEntityDamage);
                case TEntityDamageByEntityEvent -> registerListener(EntityDamageByEntityEvent.class, preventEntityDamageByEntity);
                case TFoodLevelChangeEvent -> registerListener(FoodLevelChangeEvent.class, preventFoodLevelChange);
                case TEntityTargetEvent -> registerListener(EntityTargetEvent.class, preventEntityTarget);
                // Types without a case here are accepted in the array but register nothing.
                default -> {
                }
            }
        });
    }

    /**
     * Unregisters all the listeners
     *
     * @see Listener
     */
    public void unregisterAllListeners() {
        listeners.forEach(HandlerList::unregisterAll);
        // Clearing after unregistering keeps the next call from acting on handles that are no
        // longer registered.
        listeners.clear();
    }
}

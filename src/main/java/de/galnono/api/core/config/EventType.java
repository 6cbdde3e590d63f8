package de.galnono.api.core.config;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * The type of an event
 * This is used to determine the type of event to set the event on
 */
public enum EventType {
    TPlayerMoveEvent,
    TBlockBreakEvent,
    TBlockPlaceEvent,
    TPlayerBucketEmptyEvent,
    TPlayerBucketFillEvent,
    TEntityDamageEvent,
    TEntityDamageByEntityEvent,
    TFoodLevelChangeEvent,
    TEntityTargetEvent,
    ;

    /**
     * Jackson uses this factory for string input, so names match case-insensitively and an unknown
     * or null identifier yields null instead of failing.
     */
    @JsonCreator
    public static EventType getOrNull(String identifier) {
        for (EventType eventType : values()) {
            if (eventType.name().equalsIgnoreCase(identifier)) return eventType;
        }
        return null;
    }
}

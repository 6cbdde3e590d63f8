/*
 * Named fallback behaviours that a FallbackOverride annotation can refer to.
 */
package de.galnono.api.events;

public enum FallbackEvents {
    SUPPRESS_JOIN_MESSAGE,
    SUPPRESS_QUIT_MESSAGE,
    WELCOME_PARTICIPANT_ON_JOIN,
    GOODBYE_PARTICIPANT_ON_LEAVE,
    DROP_ITEMS_NATURALLY_ON_DISQUALIFICATION,
    TELEPORT_TO_MAP_CENTER_ON_JOIN
}

// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_BELL, BLOCK_NOTE_BLOCK_BIT, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_IRON_GOLEM_DEATH,
    ENTITY_ITEM_BREAK, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO, UI_BUTTON_CLICK, UI_TOAST_CHALLENGE_COMPLETE
}

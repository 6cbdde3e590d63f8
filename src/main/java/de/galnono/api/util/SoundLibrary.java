/*
 * Named sound presets, each pairing a Bukkit sound with a fixed volume and pitch, so callers play
 * feedback by intent instead of repeating raw parameters.
 */
package de.galnono.api.util;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public enum SoundLibrary {
    INVENTORY_CLICK(Sound.UI_BUTTON_CLICK, 1.0f, 1.5f),
    INPUT_ACCEPTED(Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.4f),
    CREATED(Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.4f),
    DELETED(Sound.ENTITY_ITEM_BREAK, 1.0f, 0.7f),
    ABORTED_OR_DENIED(Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f),
    NO(Sound.ENTITY_VILLAGER_NO, 1.0f, 1.3f),
    TOOK_TOO_LONG(Sound.BLOCK_NOTE_BLOCK_BIT, 1.0f, 0.5f)
    ;

    private final Sound sound;
    private final float volume;
    private final float pitch;

    SoundLibrary(Sound sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public void playSound(Player player) {
        // Played at the player's own location through the player's playSound, so only that player
        // hears it.
        player.playSound(player.getLocation(), sound, volume, pitch);
    }
}

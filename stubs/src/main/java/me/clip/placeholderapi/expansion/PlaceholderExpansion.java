// Stand-in for PlaceholderAPI, which no registry here serves: only the members the plug-in calls.
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;

import me.clip.placeholderapi.PlaceholderAPI;

/**
 * Answers the placeholders %identifier_params% of one identifier.
 */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /**
     * The value of a placeholder, or null when it is unknown.
     */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean canRegister() {
        return true;
    }

    public boolean register() {
        return canRegister() && PlaceholderAPI.registerExpansion(this);
    }
}

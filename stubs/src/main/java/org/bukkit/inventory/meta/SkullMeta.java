// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

/**
 * The meta of a player head, which shows the skin of its profile.
 */
public class SkullMeta extends ItemMeta {
    private PlayerProfile playerProfile;

    public PlayerProfile getPlayerProfile() {
        return playerProfile;
    }

    public void setPlayerProfile(PlayerProfile playerProfile) {
        this.playerProfile = playerProfile;
    }

    @Override
    public SkullMeta clone() {
        return (SkullMeta) super.clone();
    }
}

// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/**
 * An armour stand.
 */
public class ArmorStand extends LivingEntity {
    private boolean visible = true;
    private boolean marker;

    public ArmorStand(UUID uniqueId, Location location) {
        super(uniqueId, "ArmorStand", location);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }
}

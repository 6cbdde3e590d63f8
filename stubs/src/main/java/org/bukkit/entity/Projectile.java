// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/**
 * An arrow or anything else shot.
 */
public class Projectile extends Entity {
    /**
     * Projectile is a class here; in Bukkit it is an interface.
     */
    public Projectile(UUID uniqueId, Location location) {
        super(uniqueId, "Projectile", location);
    }
}

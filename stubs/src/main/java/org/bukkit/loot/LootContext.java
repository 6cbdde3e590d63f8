// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.loot;

import org.bukkit.Location;

/**
 * Where and for whom loot is rolled.
 */
public class LootContext {
    private final Location location;

    public LootContext(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public static class Builder {
        private final Location location;

        public Builder(Location location) {
            this.location = location;
        }

        public LootContext build() {
            return new LootContext(location);
        }
    }
}

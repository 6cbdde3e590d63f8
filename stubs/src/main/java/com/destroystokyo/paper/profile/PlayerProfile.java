// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package com.destroystokyo.paper.profile;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A player's identity with its properties, used for player heads.
 */
public class PlayerProfile {
    private final UUID id;
    private final Set<ProfileProperty> properties = new LinkedHashSet<>();

    public PlayerProfile(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    public void setProperty(ProfileProperty property) {
        properties.removeIf(p -> p.getName().equals(property.getName()));
        properties.add(property);
    }

    public Set<ProfileProperty> getProperties() {
        return properties;
    }
}

// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package com.destroystokyo.paper.profile;

/**
 * One named property of a player profile, such as the skin texture.
 */
public record ProfileProperty(String name, String value) {
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

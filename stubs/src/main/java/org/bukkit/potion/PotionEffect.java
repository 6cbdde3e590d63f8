// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.potion;

/**
 * An effect of a type for a number of ticks at an amplifier.
 */
public class PotionEffect {
    private final PotionEffectType type;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        // Duration, amplifier and the three flags are dropped here; Bukkit's PotionEffect keeps
        // them.
        this.type = type;
    }

    public PotionEffectType getType() {
        return type;
    }
}

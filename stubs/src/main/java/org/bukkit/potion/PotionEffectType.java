// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A kind of potion effect.
 */
public final class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    public static final PotionEffectType ABSORPTION = of("ABSORPTION");
    public static final PotionEffectType BAD_OMEN = of("BAD_OMEN");
    public static final PotionEffectType BLINDNESS = of("BLINDNESS");
    public static final PotionEffectType CONDUIT_POWER = of("CONDUIT_POWER");
    public static final PotionEffectType DARKNESS = of("DARKNESS");
    public static final PotionEffectType DOLPHINS_GRACE = of("DOLPHINS_GRACE");
    public static final PotionEffectType FIRE_RESISTANCE = of("FIRE_RESISTANCE");
    public static final PotionEffectType GLOWING = of("GLOWING");
    public static final PotionEffectType HASTE = of("HASTE");
    public static final PotionEffectType HEALTH_BOOST = of("HEALTH_BOOST");
    public static final PotionEffectType HERO_OF_THE_VILLAGE = of("HERO_OF_THE_VILLAGE");
    public static final PotionEffectType HUNGER = of("HUNGER");
    public static final PotionEffectType INFESTED = of("INFESTED");
    public static final PotionEffectType INSTANT_DAMAGE = of("INSTANT_DAMAGE");
    public static final PotionEffectType INSTANT_HEALTH = of("INSTANT_HEALTH");
    public static final PotionEffectType INVISIBILITY = of("INVISIBILITY");
    public static final PotionEffectType JUMP_BOOST = of("JUMP_BOOST");
    public static final PotionEffectType LEVITATION = of("LEVITATION");
    public static final PotionEffectType LUCK = of("LUCK");
    public static final PotionEffectType MINING_FATIGUE = of("MINING_FATIGUE");
    public static final PotionEffectType NAUSEA = of("NAUSEA");
    public static final PotionEffectType NIGHT_VISION = of("NIGHT_VISION");
    public static final PotionEffectType OOZING = of("OOZING");
    public static final PotionEffectType POISON = of("POISON");
    public static final PotionEffectType RAID_OMEN = of("RAID_OMEN");
    public static final PotionEffectType REGENERATION = of("REGENERATION");
    public static final PotionEffectType RESISTANCE = of("RESISTANCE");
    public static final PotionEffectType SATURATION = of("SATURATION");
    public static final PotionEffectType SLOWNESS = of("SLOWNESS");
    public static final PotionEffectType SLOW_FALLING = of("SLOW_FALLING");
    public static final PotionEffectType SPEED = of("SPEED");
    public static final PotionEffectType STRENGTH = of("STRENGTH");
    public static final PotionEffectType TRIAL_OMEN = of("TRIAL_OMEN");
    public static final PotionEffectType UNLUCK = of("UNLUCK");
    public static final PotionEffectType WATER_BREATHING = of("WATER_BREATHING");
    public static final PotionEffectType WEAKNESS = of("WEAKNESS");
    public static final PotionEffectType WEAVING = of("WEAVING");
    public static final PotionEffectType WIND_CHARGED = of("WIND_CHARGED");
    public static final PotionEffectType WITHER = of("WITHER");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    /**
     * Each type here is only a name entered in a local map. In Paper the constants are fetched
     * from the server's effect registry and carry a namespaced key.
     */
    private static PotionEffectType of(String name) {
        PotionEffectType type = new PotionEffectType(name);
        BY_NAME.put(name, type);
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

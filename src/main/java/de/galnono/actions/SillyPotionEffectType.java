/*
 * Maps each of 39 Bukkit potion effect types to an enum constant that carries a display name, an
 * icon material and a description through three GUI annotations. Each constant stores its Bukkit
 * type once in the constructor. getBukkitType hands that type back, and fromBukkitType goes the
 * other way by scanning the constants in declaration order. Every constant wraps a different
 * Bukkit type, so the two directions round-trip. A type not listed here, and null, both map back
 * to null.
 */
package de.galnono.actions;

import de.galnono.api.annotations.config.GuiDescription;
import de.galnono.api.annotations.config.GuiIcon;
import de.galnono.api.annotations.config.GuiName;

import org.bukkit.Material;
import org.bukkit.potion.PotionEffectType;

public enum SillyPotionEffectType {
    /**
     * The declaration order fixes the order of values(), which is also the order fromBukkitType
     * scans.
     */
    @GuiName("<#aaffff>Speed")
    @GuiIcon(Material.SUGAR)
    @GuiDescription("<#ffffff>Increases movement speed.")
    SPEED(PotionEffectType.SPEED),

    /**
     * SLOWNESS and WEAVING share the cobweb icon, so an icon cannot be mapped back to a single
     * constant; identify entries by the constant or its Bukkit type instead.
     */
    @GuiName("<#aaffff>Slowness")
    @GuiIcon(Material.COBWEB)
    @GuiDescription("<#ffffff>Decreases movement speed.")
    SLOWNESS(PotionEffectType.SLOWNESS),

    @GuiName("<#aaffff>Haste")
    @GuiIcon(Material.GOLDEN_PICKAXE)
    @GuiDescription("<#ffffff>Increases dig speed.")
    HASTE(PotionEffectType.HASTE),

    @GuiName("<#aaffff>Mining Fatigue")
    @GuiIcon(Material.WOODEN_PICKAXE)
    @GuiDescription("<#ffffff>Decreases dig speed.")
    MINING_FATIGUE(PotionEffectType.MINING_FATIGUE),

    @GuiName("<#aaffff>Strength")
    @GuiIcon(Material.BLAZE_POWDER)
    @GuiDescription("<#ffffff>Increases damage dealt.")
    STRENGTH(PotionEffectType.STRENGTH),

    /**
     * Instant and lasting effects are not told apart by this enum; only the description text
     * differs, so code that needs the distinction must ask the wrapped Bukkit type.
     */
    @GuiName("<#aaffff>Instant Health")
    @GuiIcon(Material.GLISTERING_MELON_SLICE)
    @GuiDescription("<#ffffff>Heals an entity instantly.")
    INSTANT_HEALTH(PotionEffectType.INSTANT_HEALTH),

    @GuiName("<#aaffff>Instant Damage")
    @GuiIcon(Material.FERMENTED_SPIDER_EYE)
    @GuiDescription("<#ffffff>Hurts an entity instantly.")
    INSTANT_DAMAGE(PotionEffectType.INSTANT_DAMAGE),

    @GuiName("<#aaffff>Jump Boost")
    @GuiIcon(Material.RABBIT_FOOT)
    @GuiDescription("<#ffffff>Increases jump height.")
    JUMP_BOOST(PotionEffectType.JUMP_BOOST),

    @GuiName("<#aaffff>Nausea")
    @GuiIcon(Material.PUFFERFISH)
    @GuiDescription("<#ffffff>Warps vision on the client.")
    NAUSEA(PotionEffectType.NAUSEA),

    @GuiName("<#aaffff>Regeneration")
    @GuiIcon(Material.GHAST_TEAR)
    @GuiDescription("<#ffffff>Regenerates health over time.")
    REGENERATION(PotionEffectType.REGENERATION),

    @GuiName("<#aaffff>Resistance")
    @GuiIcon(Material.IRON_CHESTPLATE)
    @GuiDescription("<#ffffff>Decreases incoming damage.")
    RESISTANCE(PotionEffectType.RESISTANCE),

    @GuiName("<#aaffff>Fire Resistance")
    @GuiIcon(Material.MAGMA_CREAM)
    @GuiDescription("<#ffffff>Stops fire damage.")
    FIRE_RESISTANCE(PotionEffectType.FIRE_RESISTANCE),

    @GuiName("<#aaffff>Water Breathing")
    @GuiIcon(Material.PUFFERFISH_BUCKET)
    @GuiDescription("<#ffffff>Allows breathing underwater.")
    WATER_BREATHING(PotionEffectType.WATER_BREATHING),

    @GuiName("<#aaffff>Invisibility")
    @GuiIcon(Material.GLASS)
    @GuiDescription("<#ffffff>Grants invisibility.")
    INVISIBILITY(PotionEffectType.INVISIBILITY),

    @GuiName("<#aaffff>Blindness")
    @GuiIcon(Material.BLACK_CONCRETE)
    @GuiDescription("<#ffffff>Blinds an entity.")
    BLINDNESS(PotionEffectType.BLINDNESS),

    @GuiName("<#aaffff>Night Vision")
    @GuiIcon(Material.GOLDEN_CARROT)
    @GuiDescription("<#ffffff>Allows seeing in the dark.")
    NIGHT_VISION(PotionEffectType.NIGHT_VISION),

    @GuiName("<#aaffff>Hunger")
    @GuiIcon(Material.ROTTEN_FLESH)
    @GuiDescription("<#ffffff>Increases hunger drain.")
    HUNGER(PotionEffectType.HUNGER),

    @GuiName("<#aaffff>Weakness")
    @GuiIcon(Material.WOODEN_SWORD)
    @GuiDescription("<#ffffff>Decreases damage dealt.")
    WEAKNESS(PotionEffectType.WEAKNESS),

    @GuiName("<#aaffff>Poison")
    @GuiIcon(Material.SPIDER_EYE)
    @GuiDescription("<#ffffff>Deals damage over time.")
    POISON(PotionEffectType.POISON),

    /**
     * The "(lethal)" note is display text only; nothing in this enum treats WITHER differently
     * from POISON.
     */
    @GuiName("<#aaffff>Wither")
    @GuiIcon(Material.WITHER_SKELETON_SKULL)
    @GuiDescription("<#ffffff>Deals damage over time (lethal).")
    WITHER(PotionEffectType.WITHER),

    @GuiName("<#aaffff>Health Boost")
    @GuiIcon(Material.GOLDEN_APPLE)
    @GuiDescription("<#ffffff>Increases maximum health.")
    HEALTH_BOOST(PotionEffectType.HEALTH_BOOST),

    @GuiName("<#aaffff>Absorption")
    @GuiIcon(Material.SHIELD)
    @GuiDescription("<#ffffff>Adds temporary health hearts.")
    ABSORPTION(PotionEffectType.ABSORPTION),

    @GuiName("<#aaffff>Saturation")
    @GuiIcon(Material.COOKED_BEEF)
    @GuiDescription("<#ffffff>Restores food level instantly.")
    SATURATION(PotionEffectType.SATURATION),

    @GuiName("<#aaffff>Glowing")
    @GuiIcon(Material.GLOWSTONE_DUST)
    @GuiDescription("<#ffffff>Outlines the entity.")
    GLOWING(PotionEffectType.GLOWING),

    @GuiName("<#aaffff>Levitation")
    @GuiIcon(Material.SHULKER_SHELL)
    @GuiDescription("<#ffffff>Causes the entity to float upwards.")
    LEVITATION(PotionEffectType.LEVITATION),

    @GuiName("<#aaffff>Luck")
    @GuiIcon(Material.EMERALD)
    @GuiDescription("<#ffffff>Increases loot table luck.")
    LUCK(PotionEffectType.LUCK),

    @GuiName("<#aaffff>Unluck")
    @GuiIcon(Material.COAL)
    @GuiDescription("<#ffffff>Decreases loot table luck.")
    UNLUCK(PotionEffectType.UNLUCK),

    @GuiName("<#aaffff>Slow Falling")
    @GuiIcon(Material.PHANTOM_MEMBRANE)
    @GuiDescription("<#ffffff>Slows fall rate and prevents fall damage.")
    SLOW_FALLING(PotionEffectType.SLOW_FALLING),

    @GuiName("<#aaffff>Conduit Power")
    @GuiIcon(Material.HEART_OF_THE_SEA)
    @GuiDescription("<#ffffff>Enhanced underwater abilities.")
    CONDUIT_POWER(PotionEffectType.CONDUIT_POWER),

    @GuiName("<#aaffff>Dolphins Grace")
    @GuiIcon(Material.TROPICAL_FISH)
    @GuiDescription("<#ffffff>Increases underwater movement speed.")
    DOLPHINS_GRACE(PotionEffectType.DOLPHINS_GRACE),

    @GuiName("<#aaffff>Bad Omen")
    @GuiIcon(Material.OMINOUS_BOTTLE)
    @GuiDescription("<#ffffff>Triggers an event in villages/trial chambers.")
    BAD_OMEN(PotionEffectType.BAD_OMEN),

    @GuiName("<#aaffff>Hero of the Village")
    @GuiIcon(Material.BELL)
    @GuiDescription("<#ffffff>Reduces cost of villager trades.")
    HERO_OF_THE_VILLAGE(PotionEffectType.HERO_OF_THE_VILLAGE),

    @GuiName("<#aaffff>Darkness")
    @GuiIcon(Material.SCULK)
    @GuiDescription("<#ffffff>Causes vision to dim occasionally.")
    DARKNESS(PotionEffectType.DARKNESS),

    @GuiName("<#aaffff>Trial Omen")
    @GuiIcon(Material.TRIAL_KEY)
    @GuiDescription("<#ffffff>Causes trial spawners to become ominous.")
    TRIAL_OMEN(PotionEffectType.TRIAL_OMEN),

    @GuiName("<#aaffff>Raid Omen")
    @GuiIcon(Material.CROSSBOW)
    @GuiDescription("<#ffffff>Triggers a raid in a village.")
    RAID_OMEN(PotionEffectType.RAID_OMEN),

    @GuiName("<#aaffff>Wind Charged")
    @GuiIcon(Material.WIND_CHARGE)
    @GuiDescription("<#ffffff>Emits a wind burst upon death.")
    WIND_CHARGED(PotionEffectType.WIND_CHARGED),

    @GuiName("<#aaffff>Weaving")
    @GuiIcon(Material.COBWEB)
    @GuiDescription("<#ffffff>Creates cobwebs upon death.")
    WEAVING(PotionEffectType.WEAVING),

    @GuiName("<#aaffff>Oozing")
    @GuiIcon(Material.SLIME_BALL)
    @GuiDescription("<#ffffff>Causes slimes to spawn upon death.")
    OOZING(PotionEffectType.OOZING),

    /**
     * The semicolon after the last constant closes the constant list, so new entries go before it,
     * each with a Bukkit type not already used.
     */
    @GuiName("<#aaffff>Infested")
    @GuiIcon(Material.STONE_BRICKS)
    @GuiDescription("<#ffffff>Chance to spawn silverfish when hurt.")
    INFESTED(PotionEffectType.INFESTED);

    /**
     * Set once per constant by the constructor and read by both getBukkitType and the reverse
     * lookup.
     */
    private final PotionEffectType bukkitType;

    /**
     * Enum constructors are implicitly private, so the constants above are the only instances that
     * can exist.
     */
    SillyPotionEffectType(PotionEffectType bukkitType) {
        this.bukkitType = bukkitType;
    }

    /**
     * Returns the instance given at construction, so fromBukkitType(X.getBukkitType()) yields X
     * for every constant X.
     */
    public PotionEffectType getBukkitType() {
        return bukkitType;
    }

    /**
     * Linear search over all 39 constants. For example, PotionEffectType.POISON is checked against
     * SPEED through WEAKNESS and matches on the 19th entry, POISON.
     */
    public static SillyPotionEffectType fromBukkitType(PotionEffectType bukkitType) {
        // A null argument returns at once with the same answer as an unlisted type, without
        // scanning.
        if (bukkitType == null) {
            return null;
        }
        // values() returns a fresh copy of the constant array on each call, so every lookup
        // allocates a 39-element array.
        for (SillyPotionEffectType type : values()) {
            // The first match wins; if two constants ever wrapped the same Bukkit type, the
            // earlier one would always be returned and the later one would be unreachable here.
            if (type.getBukkitType().equals(bukkitType)) {
                return type;
            }
        }
        // Reached for any Bukkit type with no constant here, so callers must handle null.
        return null;
    }
}

// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import net.kyori.adventure.title.TitlePart;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A connected player. What the player is shown (messages, titles, action bars, boss bars, sounds) is printed
 * on the console, marked with the name, and kept in {@link #getReceived()}.
 */
public class Player extends HumanEntity {
    private final Set<String> permissions = new HashSet<>();
    private final List<String> received = new ArrayList<>();
    private final Set<UUID> hiddenPlayers = new HashSet<>();
    private final Map<Statistic, Integer> statistics = new EnumMap<>(Statistic.class);
    private boolean op;
    private boolean online = true;
    private int foodLevel = 20;
    private float saturation = 5;
    private float exhaustion;
    private float exp;
    private int level;
    private int totalExperience;
    private float walkSpeed = 0.2f;
    private float flySpeed = 0.1f;
    private boolean allowFlight;
    private boolean flying;
    private boolean sprinting;
    private Component kickReason;
    private Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();

    public Player(UUID uniqueId, String name, Location location, boolean op) {
        super(uniqueId, name, location);
        this.op = op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /**
     * An op has every permission; others only those given to them.
     */
    @Override
    public boolean hasPermission(String permission) {
        // Here ops pass every check. On Paper a permission explicitly set to false denies even an
        // op, and a registered permission's declared default decides when nothing is set.
        return op || permissions.contains(permission);
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * A copy of what the player was shown so far.
     */
    public List<String> getReceived() {
        synchronized (received) {
            return List.copyOf(received);
        }
    }

    @Override
    public void printLine(String kind, String text) {
        synchronized (received) {
            received.add((kind.isEmpty() ? "" : kind + ": ") + text);
        }
        super.printLine(kind, text);
    }

    @Override
    public void sendMessage(Component message) {
        printLine("", plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        printLine("actionbar", plain(message));
    }

    @Override
    public void showTitle(Title title) {
        printLine("title", plain(title.title()) + " | " + plain(title.subtitle()));
    }

    @Override
    public <T> void sendTitlePart(TitlePart<T> part, T value) {
        printLine(part == TitlePart.SUBTITLE ? "subtitle" : part == TitlePart.TITLE ? "title" : "times",
                value instanceof Component component ? plain(component) : String.valueOf(value));
    }

    @Override
    public void showBossBar(BossBar bar) {
        printLine("bossbar", plain(bar.name()));
    }

    @Override
    public void hideBossBar(BossBar bar) {
        printLine("bossbar", "hidden");
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only the sound's name is recorded; location, volume and pitch are ignored.
        printLine("sound", sound.name());
    }

    /**
     * Prints the reason and takes the player off the server (PlayerQuitEvent).
     */
    public void kick(Component reason) {
        kickReason = reason;
        printLine("kicked", plain(reason));
        Bukkit.getServer().disconnect(this);
    }

    public Component getKickReason() {
        return kickReason;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setExhaustion(float exhaustion) {
        this.exhaustion = exhaustion;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTotalExperience(int totalExperience) {
        this.totalExperience = totalExperience;
    }

    /**
     * There is no range check here; Paper rejects walk and fly speeds outside -1 to 1.
     */
    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    public void setFlySpeed(float flySpeed) {
        this.flySpeed = flySpeed;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
        if (!allowFlight) {
            flying = false;
        }
    }

    public void setFlying(boolean flying) {
        if (flying && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        this.flying = flying;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public void setStatistic(Statistic statistic, int value) {
        statistics.put(statistic, value);
    }

    public void setAffectsSpawning(boolean affects) {
        getProperties().put("affectsSpawning", affects);
    }

    public void setCustomChatCompletions(List<String> completions) {
        getProperties().put("chatCompletions", List.copyOf(completions));
    }

    public void hidePlayer(Plugin plugin, Player player) {
        // The plugin argument is ignored, so one showPlayer undoes any hiding; Paper keeps a
        // player hidden until every plug-in that hid them shows them.
        hiddenPlayers.add(player.getUniqueId());
    }

    public void showPlayer(Plugin plugin, Player player) {
        hiddenPlayers.remove(player.getUniqueId());
    }
}

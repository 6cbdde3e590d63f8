// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/**
 * Something in a world with a place. Values that nothing in the stand-in reads back (speeds, ticks and the like)
 * are kept in {@link #getProperties()}.
 */
public class Entity implements CommandSender {
    private final UUID uniqueId;
    private final String name;
    private final PersistentDataContainer persistentDataContainer = new PersistentDataContainer();
    private final Map<String, Object> properties = new HashMap<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Location location;
    private boolean removed;

    public Entity(UUID uniqueId, String name, Location location) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * This always succeeds, even with passengers or after remove(). On Paper, teleporting an
     * entity that carries passengers or was removed returns false, and a riding entity is
     * dismounted first.
     */
    public boolean teleport(Location target) {
        this.location = target.clone();
        return true;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void remove() {
        removed = true;
        eject();
    }

    public boolean addPassenger(Entity passenger) {
        passengers.add(passenger);
        passenger.vehicle = this;
        return true;
    }

    public boolean eject() {
        boolean had = !passengers.isEmpty();
        passengers.forEach(p -> p.vehicle = null);
        passengers.clear();
        return had;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean leaveVehicle() {
        if (vehicle == null) {
            return false;
        }
        vehicle.passengers.remove(this);
        vehicle = null;
        return true;
    }

    /**
     * Like the setters below, this only records the value in the properties map; nothing moves,
     * burns, glows or falls here.
     */
    public void setVelocity(Vector velocity) {
        properties.put("velocity", velocity);
    }

    public void setFallDistance(float distance) {
        properties.put("fallDistance", distance);
    }

    public void setFireTicks(int ticks) {
        properties.put("fireTicks", ticks);
    }

    public void setFreezeTicks(int ticks) {
        properties.put("freezeTicks", ticks);
    }

    public void setVisualFire(boolean fire) {
        properties.put("visualFire", fire);
    }

    public void setGlowing(boolean glowing) {
        properties.put("glowing", glowing);
    }

    public void setGravity(boolean gravity) {
        properties.put("gravity", gravity);
    }

    public void setInvulnerable(boolean invulnerable) {
        properties.put("invulnerable", invulnerable);
    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    /**
     * Prints one line of what this entity is shown, marked with its name and the kind of output.
     */
    public void printLine(String kind, String text) {
        System.out.println("[" + name + (kind.isEmpty() ? "" : " " + kind) + "] " + text);
    }

    protected static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}

/*
 * Jackson-mapped event settings, split into seven category maps keyed by event name, each written
 * under its own capitalized JSON property. Getters hand out the live maps, so a caller that edits
 * one edits this object. Setters replace a map outright and accept null, which later makes
 * getAllEvents and getEvents throw. The two @JsonIgnore views combine the categories for lookups
 * and are never written back to JSON.
 */
package de.galnono.config.events;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventData {

    /**
     * Each map starts empty, so a JSON document that omits a category leaves it empty, while an
     * explicit null goes through the setter and stores null.
     */
    @JsonProperty("BlockEvents")
    private Map<String, EventDetails> blockEvents = new HashMap<>();

    @JsonProperty("EntityEvents")
    private Map<String, EventDetails> entityEvents = new HashMap<>();

    @JsonProperty("PlayerEvents")
    private Map<String, EventDetails> playerEvents = new HashMap<>();

    @JsonProperty("WorldEvents")
    private Map<String, EventDetails> worldEvents = new HashMap<>();

    @JsonProperty("InventoryEvents")
    private Map<String, EventDetails> inventoryEvents = new HashMap<>();

    @JsonProperty("VehicleEvents")
    private Map<String, EventDetails> vehicleEvents = new HashMap<>();

    @JsonProperty("MiscEvents")
    private Map<String, EventDetails> miscEvents = new HashMap<>();

    public Map<String, EventDetails> getBlockEvents() {
        // Returns the stored map itself, not a copy, so entries put into it land in this EventData
        // and are written on the next save.
        return blockEvents;
    }

    public void setBlockEvents(Map<String, EventDetails> blockEvents) {
        this.blockEvents = blockEvents;
    }

    public Map<String, EventDetails> getEntityEvents() {
        return entityEvents;
    }

    public void setEntityEvents(Map<String, EventDetails> entityEvents) {
        this.entityEvents = entityEvents;
    }

    public Map<String, EventDetails> getPlayerEvents() {
        return playerEvents;
    }

    public void setPlayerEvents(Map<String, EventDetails> playerEvents) {
        this.playerEvents = playerEvents;
    }

    public Map<String, EventDetails> getWorldEvents() {
        return worldEvents;
    }

    public void setWorldEvents(Map<String, EventDetails> worldEvents) {
        this.worldEvents = worldEvents;
    }

    public Map<String, EventDetails> getInventoryEvents() {
        return inventoryEvents;
    }

    public void setInventoryEvents(Map<String, EventDetails> inventoryEvents) {
        this.inventoryEvents = inventoryEvents;
    }

    public Map<String, EventDetails> getVehicleEvents() {
        return vehicleEvents;
    }

    public void setVehicleEvents(Map<String, EventDetails> vehicleEvents) {
        this.vehicleEvents = vehicleEvents;
    }

    public Map<String, EventDetails> getMiscEvents() {
        return miscEvents;
    }

    public void setMiscEvents(Map<String, EventDetails> miscEvents) {
        this.miscEvents = miscEvents;
    }

    /**
     * Returns the seven category maps in declaration order, without copying them. List.of rejects
     * null elements, so this throws if a category was set to null.
     */
    @JsonIgnore
    public List<Map<String, EventDetails>> getAllEvents() {
        return List.of(blockEvents, entityEvents, playerEvents, worldEvents, inventoryEvents, vehicleEvents, miscEvents);
    }

    /**
     * Flattens all categories into one fresh map keyed by event name. Later categories win on
     * duplicate keys, so a misc entry overrides a block entry with the same name. putAll throws if
     * a category was set to null.
     */
    @JsonIgnore
    public Map<String, EventDetails> getEvents() {
        // A fresh HashMap, so adding or removing keys here leaves the categories untouched, though
        // the EventDetails values are the same objects.
        var eventMap = new HashMap<String, EventDetails>();
        // The putAll order sets precedence: with "Break" in both blockEvents and miscEvents, the
        // misc entry is copied last and is the one kept.
        eventMap.putAll(blockEvents);
        eventMap.putAll(entityEvents);
        eventMap.putAll(playerEvents);
        eventMap.putAll(worldEvents);
        eventMap.putAll(inventoryEvents);
        eventMap.putAll(vehicleEvents);
        eventMap.putAll(miscEvents);
        return eventMap;
    }
}

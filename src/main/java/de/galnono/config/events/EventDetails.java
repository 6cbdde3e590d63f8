package de.galnono.config.events;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One event entry of events.json: the Bukkit material name of its icon and a line of description.
 */
public class EventDetails {

    /**
     * Kept as text: a name that is no Material is not checked here.
     */
    @JsonProperty("material")
    private String material;

    @JsonProperty("description")
    private String description;

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

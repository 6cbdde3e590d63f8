/*
 * Loads and saves an object of type T as a JSON file in the plugin's data folder, and keeps the
 * last loaded or saved value in cachedObject. On first load, loadJson creates the file: it copies
 * a bundled plugin resource with the same relative path if there is one, and otherwise writes an
 * empty array or object. It then reads the file through Jackson. saveJson serializes through a
 * tree so it can stamp a version field onto object-shaped configs before pretty-printing.
 */
package de.galnono.api.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Collection;

import org.bukkit.plugin.Plugin;

public class JsonConfig<T> {

    /**
     * Written as "version" into every object-shaped config on save.
     */
    private static final int CONFIG_VERSION = 0;

    private final Class<T> configClass;
    private final String relativePath;
    private final ObjectMapper mapper;
    private final Plugin plugin;
    /**
     * Null until loadJson or saveJson succeeds; getCached returns it without touching disk.
     */
    private T cachedObject;

    public JsonConfig(Plugin plugin, String relativePath, Class<T> configClass) {
        this.plugin = plugin;
        this.relativePath = relativePath;
        this.configClass = configClass;
        this.mapper = new ObjectMapper();
        // Extra keys, such as the "version" written by saveJson, do not fail reading into a T that
        // has no such field.
        this.mapper.configure(
                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                false
        );
    }

    public T loadJson() {
        File file = getFile();

        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();

                InputStream resource = plugin.getResource(relativePath);

                if (resource == null) {
                    // For String[].class or an ArrayList class this yields "[]", and for a plain
                    // class "{}". T must therefore deserialize from that empty form.
                    String defaultJson = isArrayType() ? "[]" : "{}";
                    T empty = mapper.readValue(defaultJson, configClass);
                    // Overwrites the empty file just created and returns early, without reading it
                    // back from disk.
                    saveJson(empty);
                    cachedObject = empty;
                    return empty;
                }

                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    outputStream.write(resource.readAllBytes());
                }
            }

        } catch (Exception e) {
            throw new RuntimeException("Error while creating JSON file: "
                    + file.getAbsolutePath(), e);
        }

        // Also runs right after a bundled resource is copied, so defaults are parsed the same way
        // as an existing file.
        try (FileReader reader = new FileReader(file)) {
            cachedObject = mapper.readValue(reader, configClass);

        } catch (Exception e) {
            throw new RuntimeException("Error while loading JSON file: "
                    + file.getAbsolutePath(), e);
        }

        return cachedObject;
    }

    /**
     * Java arrays and any Collection implementation count as arrays; maps and other classes count
     * as objects.
     */
    private boolean isArrayType() {
        return configClass.isArray()
                || Collection.class.isAssignableFrom(configClass);
    }

    public void saveJson(T data) {
        File file = getFile();

        try {
            file.getParentFile().mkdirs();

            JsonNode node = mapper.valueToTree(data);
            // array configs have no place for a version field
            if (node instanceof ObjectNode objectNode) {
                objectNode.put("version", CONFIG_VERSION);
            }

            mapper.writerWithDefaultPrettyPrinter().writeValue(file, node);

            // Cache is updated only after the write succeeded.
            cachedObject = data;
        } catch (Exception e) {
            throw new RuntimeException("Error while saving JSON file: "
                    + file.getAbsolutePath(), e);
        }
    }

    public void reloadJson() {
        loadJson();
    }

    public boolean exists() {
        return getFile().exists();
    }

    /**
     * The cached value is left as it was.
     */
    public boolean delete() {
        return getFile().delete();
    }

    public File getFile() {
        return new File(plugin.getDataFolder(), relativePath);
    }

    public T getCached() {
        return cachedObject;
    }
}

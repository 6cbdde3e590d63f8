/*
 * Holds a JSON-backed config of type T, loaded through JsonConfig when constructed and on reload,
 * and written back on save. If the first load throws or yields null, the subclass default from
 * createDefaultData is saved and used; without a default the error propagates. applyDefaults runs
 * after each successful load or fallback.
 */
package de.galnono.api.config;

import com.fasterxml.jackson.core.type.TypeReference;

import de.galnono.api.util.JsonConfig;

import java.util.Objects;

import org.bukkit.plugin.Plugin;

public abstract class BaseConfig<T> implements IReloadableConfig<T> {

    protected final JsonConfig<T> jsonConfig;
    protected T data;
    protected final Plugin plugin;

    public BaseConfig(Plugin plugin, String fileName, TypeReference<T> typeRef) {
        this.jsonConfig = new JsonConfig<>(plugin, fileName, typeRef);
        this.plugin = plugin;
        try {
            // requireNonNull turns a null load into an exception, so the fallback branch also
            // covers a missing result.
            this.data = Objects.requireNonNull(jsonConfig.loadJson());
        } catch (Exception e) {
            this.data = createDefaultData();
            if (this.data != null) {
                jsonConfig.saveJson(this.data);
            } else {
                // With no default to fall back on, the original load error escapes the
                // constructor.
                throw e;
            }
        }
        applyDefaults();
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public void setData(T data) {
        this.data = data;
    }

    @Override
    public void reload() {
        // There is no fallback here: if loading fails, the exception escapes before assignment and
        // the previous data stays in place.
        this.data = Objects.requireNonNull(jsonConfig.loadJson());
        applyDefaults();
    }

    @Override
    public void save() {
        jsonConfig.saveJson(this.data);
    }

    /**
     * Called after loading the config. Override to apply defaults to the data.
     */
    protected void applyDefaults() {
        // Default: no-op
    }

    /**
     * Override to provide a default data object if loading the config fails.
     */
    protected T createDefaultData() {
        return null;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}

/*
 * Binds the general settings to the plugin's general.json file, with the anonymous TypeReference
 * subclass keeping the GeneralData type for deserialization.
 */
package de.galnono.config.general;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.config.BaseConfig;

import org.bukkit.plugin.Plugin;

@Singleton
public class GeneralConfig extends BaseConfig<GeneralData> {
	@Inject
	public GeneralConfig(Plugin plugin) {
		super(plugin, "general.json", new TypeReference<>() {
		});
	}
}

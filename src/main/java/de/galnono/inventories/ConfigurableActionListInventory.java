/*
 * Lists, for one target plugin, each phase action that has a config class, as a clickable item in
 * a 27-slot chest, and opens that action's variation list when an item is left-clicked. getConfig
 * builds an InventoryConfig from the PhaseActionRegistry and tags every item with one fixed
 * identifier plus the action id in persistent data. handleSlotLeftClick reads both tags back from
 * the clicked item. The constructor builds the layout once, and later calls reuse it unless a
 * rebuild is forced.
 */
package de.galnono.inventories;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.parser.StringParser;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.managers.PhaseActionRegistry;
import de.galnono.managers.PhaseActionRegistryEntry;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public class ConfigurableActionListInventory extends BasicNavigableInventory {

    /**
     * The plugin whose actions are listed, supplied by assisted injection; the modules inventory
     * passes a Plugin as its navigation context when one of its plugin items is clicked.
     */
    private final Plugin targetPlugin;
    private InventoryConfig conf;
    private final Inventory inv;
    private final PhaseActionRegistry phaseActionRegistry;

    private static final String CONFIGURABLE_ACTION = "configurable-action";

    @Inject
    public ConfigurableActionListInventory(NavigationRegistry navigationRegistry, ISillyCore core, PhaseActionRegistry phaseActionRegistry, @Assisted Plugin targetPlugin) {
        super(navigationRegistry, core.getPlugin());
        this.inv = Bukkit.createInventory(this, 27, Component.text("Configurable Actions of " + targetPlugin.getName()));
        this.phaseActionRegistry = phaseActionRegistry;
        this.targetPlugin = targetPlugin;
        // Runs last because getConfig reads phaseActionRegistry and targetPlugin, so both must
        // already be assigned.
        getConfig(true).applyTo(inv);
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.CONFIGURABLE_ACTION_LIST.getPath();
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling keeps the player from taking the display item out of the chest.
        e.setCancelled(true);
        String identifier = conf.getIdentifier(e.getCurrentItem());
        ItemStackBuilder stackBuilder = ItemStackBuilder.clone(e.getCurrentItem());
        switch (identifier) {
            case CONFIGURABLE_ACTION -> {
                // Navigate to the variation list inventory
                String actionId = stackBuilder.getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING);
                // The action id comes from the INVENTORY_VALUE tag written in getConfig. The
                // plugin passed to navigate is the core plugin given to the base class, while
                // targetPlugin travels inside the context together with the action id.
                navigationRegistry.navigate(plugin, InventoryPath.ACTION_VARIATION_LIST.getPath(), (Player) e.getWhoClicked(), new ActionVariationListInventory.ConfigurableActionVariationsOverviewContext(targetPlugin, actionId));
            }
        }
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        if (forceRecreate || conf == null) {
            conf = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            Map<String, PhaseActionRegistryEntry<?, ?>> phaseActions = phaseActionRegistry.getPluginPhaseActions(targetPlugin);
            // Actions whose configClass is null have nothing to edit and are left out. The
            // remaining ones keep the iteration order of the registry's map.
            List<Map.Entry<String, PhaseActionRegistryEntry<?, ?>>> configurableActions = phaseActions.entrySet().stream().filter(entry -> entry.getValue().configClass() != null).toList();
            // The slot equals the index in the filtered list, so the third configurable action
            // lands in slot 2 even if unconfigurable actions came before it in the map.
            for (int i = 0; i < configurableActions.size(); i++) {
                Map.Entry<String, PhaseActionRegistryEntry<?, ?>> entry = configurableActions.get(i);
                String actionId = entry.getKey();
                PhaseActionRegistryEntry<?, ?> registryEntry = entry.getValue();
                // Missing metadata falls back field by field: the action id becomes the name, a
                // red notice becomes the description, and a barrier becomes the icon.
                String name = registryEntry.name() != null ? registryEntry.name() : actionId;
                String description = registryEntry.description() != null ? registryEntry.description() : "<"+ColorPalette.COLOR_RED+">No description available";
                Material material = registryEntry.material() != null ? registryEntry.material() : Material.BARRIER;
                // The action id is stored as a string in INVENTORY_VALUE so the click handler can
                // recover it without a lookup by slot.
                conf.addContent(ItemStackBuilder.fromMaterial(material)
                        .setDisplayName(StringParser.parse(name))
                        .setLore(StringParser.parseWithNewLine(description))
                        .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, actionId), CONFIGURABLE_ACTION, i);
            }
        }
        return conf;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }
}

/*
 * A three-row menu whose only button sits in the middle slot and flips the module's ready flag.
 * Forcing the layout rebuilds it from that flag, so after a click the dye colour and the yes/no
 * name show the new value. The same inventory is redrawn each time rather than replaced.
 */
package de.galnono.example;

import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.ItemStackBuilder;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * The example's menu, registered under {@link #PATH}: one button that marks the module ready.
 */
public class ExampleMenu extends BasicNavigableInventory {
    static final String PATH = "/example";
    private final ExampleModule module;
    private final Inventory inv = Bukkit.createInventory(this, 27, Component.text("Silly Example"));
    private InventoryConfig config;

    public ExampleMenu(NavigationRegistry navigationRegistry, ExampleModule module) {
        super(navigationRegistry, module);
        // This must come before the next line, because building the layout reads the module's
        // ready flag.
        this.module = module;
        getConfig(true).applyTo(inv);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        // config is never null here, since the constructor already built it; clicks on any other
        // item are only cancelled.
        if ("ready".equals(config.getIdentifier(e.getCurrentItem()))) {
            module.ready = !module.ready;
            getConfig(true).applyTo(inv);
        }
    }

    @Override
    public InventoryConfig getConfig(boolean force) {
        if (config == null || force) {
            config = new InventoryConfig(new NamespacedKey(module, "item"));
            // Slot 13 is row 2, column 5 of the 27-slot grid (9 + 4), which is its centre.
            config.addContent(ItemStackBuilder.fromMaterial(module.ready ? Material.LIME_DYE : Material.GRAY_DYE)
                    .setDisplayName(Component.text("Ready: " + (module.ready ? "yes" : "no"))), "ready", 13);
        }
        return config;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public String getInventoryPath() {
        return PATH;
    }
}

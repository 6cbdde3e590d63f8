/*
 * Shared keys for persistent item and inventory data, built when the class is first initialized.
 * That first use must come after SillyCore.getInstance() already returns the plugin, which is the
 * namespace for every key here. Key names keep to lowercase letters and hyphens, as NamespacedKey
 * requires.
 */
package de.galnono.constants;

import de.galnono.SillyCore;

import org.bukkit.NamespacedKey;

public class NamespacedKeys {

    public static final NamespacedKey ITEM_RARITY = new NamespacedKey(SillyCore.getInstance(), "item-rarity");
    public static final NamespacedKey MIN_AMOUNT = new NamespacedKey(SillyCore.getInstance(), "min-amount");
    public static final NamespacedKey MAX_AMOUNT = new NamespacedKey(SillyCore.getInstance(), "max-amount");
    public static final NamespacedKey PLUGIN_REPRESENTATION = new NamespacedKey(SillyCore.getInstance(), "plugin-representation");
    public static final NamespacedKey INVENTORY_VALUE = new NamespacedKey(SillyCore.getInstance(), "inventory-value");
    public static final NamespacedKey ITEM_DATA_TRANSFER = new NamespacedKey(SillyCore.getInstance(), "item-data-transfer");
    public static final NamespacedKey INVENTORY_IDENTIFIER = new NamespacedKey(SillyCore.getInstance(), "inventory-identifier");
    public static final NamespacedKey FROZEN_PLAYER = new NamespacedKey(SillyCore.getInstance(), "frozen-player");

}

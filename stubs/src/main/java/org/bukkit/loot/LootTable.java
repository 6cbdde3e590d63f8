// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.loot;

import java.util.Collection;
import java.util.Random;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Rolls items and fills inventories with them.
 */
public interface LootTable {
    Collection<ItemStack> populateLoot(Random random, LootContext context);

    void fillInventory(Inventory inventory, Random random, LootContext context);

    NamespacedKey getKey();
}

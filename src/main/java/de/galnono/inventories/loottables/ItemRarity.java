/*
 * Defines five loot rarities, each with a color-marked label, a number of rolls and a per-roll
 * success chance. It also turns a pool of candidate stacks into random loot: populateLoot picks
 * the candidates, and getItemAmount sets each pick's amount from min and max values stored as JSON
 * on the stack.
 */
package de.galnono.inventories.loottables;

import de.galnono.api.constants.ColorPalette;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.constants.NamespacedKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.json.JSONObject;

public enum ItemRarity {
    COMMON("<" + ColorPalette.COLOR_WHITEISH.asHexString() + ">Common", 10, .5),
    UNCOMMON("<#1eff00>Uncommon", 5, .3),
    RARE("<#0070dd>Rare", 3, .1),
    EPIC("<#a335ee>Epic", 2, 0.05),
    LEGENDARY("<#ff8000>Legendary", 1, 0.01);


    String text;
    int tryCount;
    double chance;

    ItemRarity(String text, int tryCount, double chance) {
        this.text = text;
        this.tryCount = tryCount;
        this.chance = chance;
    }

    public String getTextWithFormat() {
        return text;
    }

    public int getTryCount() {
        return tryCount;
    }

    public double getChance() {
        return chance;
    }

    /**
     * Makes tryCount independent rolls. Each roll succeeds when nextDouble falls below chance and
     * then adds one uniformly chosen candidate, so the same candidate can be picked more than
     * once. COMMON makes 10 rolls at 0.5, about 5 items on average.
     */
    public List<ItemStack> populateLoot(Random random, List<ItemStack> stacks) {
        if (stacks.isEmpty()) {
            return new ArrayList<>();
        }
        List<ItemStack> loot = new ArrayList<>();
        for (int i = 0; i < tryCount; i++) {
            if (random.nextDouble() < chance) {
                loot.add(getItemAmount(random, stacks.get(random.nextInt(stacks.size()))));
            }
        }
        return loot;
    }

    /**
     * Reads a JSON string with "min" and "max" from the transfer key. nextInt(max - min + 1) makes
     * the range inclusive, so min 2 and max 4 gives 2, 3 or 4.
     */
    public ItemStack getItemAmount(Random random, ItemStack item) {
        ItemStackBuilder builder = ItemStackBuilder.clone(item);
        JSONObject data = new JSONObject(builder.getPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING));
        int min = data.getInt("min");
        int max = data.getInt("max");
        builder.setPersistentData(NamespacedKeys.ITEM_DATA_TRANSFER, PersistentDataType.STRING, null);
        return builder.setAmount(min + random.nextInt(max - min + 1)).build();
    }

    /**
     * Compares declaration order, so LEGENDARY beats every other rarity and COMMON beats none.
     */
    public boolean isBetterThan(ItemRarity other) {
        return this.ordinal() > other.ordinal();
    }
}

/*
 * A configurable phase action. When it begins, it looks up the loot table named in its config and
 * opens a newly filled 27-slot chest for each online player. Ending the action only logs. The
 * config record holds its one setting, and an unknown table id turns the whole begin step into a
 * logged no-op.
 */
package de.galnono.example;

import de.galnono.api.annotations.ActionCategory;
import de.galnono.api.annotations.PhaseActionCategory;
import de.galnono.api.annotations.PhaseActionFormattedDescription;
import de.galnono.api.annotations.PhaseActionFormattedName;
import de.galnono.api.annotations.PhaseActionId;
import de.galnono.api.annotations.PhaseActionMaterial;
import de.galnono.api.annotations.config.GuiName;
import de.galnono.api.game.ISCLootTable;
import de.galnono.api.managers.ConfigurablePhaseAction;
import de.galnono.api.managers.LootTableManagerAPI;
import de.galnono.api.managers.PhaseActionBeginContext;
import de.galnono.api.managers.PhaseActionEndContext;

import java.util.Random;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.loot.LootContext;

/**
 * The example's phase action: when its phase begins, each online player gets a chest filled from the configured
 * SillyCore loot table.
 */
@PhaseActionId("loot_chest")
@PhaseActionMaterial(Material.CHEST)
@PhaseActionFormattedName("<#ffaa00>Loot Chest")
@PhaseActionFormattedDescription("<#ffaa00>Hands every player a chest filled from a loot table")
@PhaseActionCategory(ActionCategory.ITEM)
public class LootChestAction extends ConfigurablePhaseAction<LootChestAction.LootChestConfig> {
    /**
     * The core's loot table manager, passed in by the factory in ExampleModule; the table is
     * looked up again on every begin.
     */
    private final LootTableManagerAPI lootTables;

    public LootChestAction(LootChestConfig configuration, LootTableManagerAPI lootTables) {
        super(configuration);
        this.lootTables = lootTables;
    }

    @Override
    public void beginExecution(PhaseActionBeginContext context) {
        ISCLootTable table = lootTables.getSCLootTable(getConfiguration().lootTable());
        // An unknown id stops here, before any chest is made, so no player is shown an empty
        // chest.
        if (table == null) {
            ExampleModule.log("no loot table " + getConfiguration().lootTable());
            return;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            // With no holder the chest is not tied to a block, and one is made per player, so each
            // player gets separate loot.
            Inventory chest = Bukkit.createInventory(null, 27, Component.text("Loot Chest"));
            // Each fill uses a new unseeded Random and a context at the player's location, so the
            // rolls differ from player to player.
            table.fillInventory(chest, new Random(), new LootContext.Builder(player.getLocation()).build());
            player.openInventory(chest);
        }
        ExampleModule.log("loot chests filled from " + table.getIdentifier());
    }

    @Override
    public void endExecution(PhaseActionEndContext context) {
        ExampleModule.log("loot chest action ended");
    }

    public record LootChestConfig(@GuiName("Loot table id") String lootTable) {
    }
}

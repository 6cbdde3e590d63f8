// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player-like entity with an inventory, an ender chest and one open inventory view at most.
 */
public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = new Inventory(this, 27, Component.text("Ender Chest"));
    private final Inventory crafting = new Inventory(this, 5, Component.text("Crafting"));
    private InventoryView openView;
    private GameMode gameMode = GameMode.SURVIVAL;

    public HumanEntity(UUID uniqueId, String name, Location location) {
        super(uniqueId, name, location);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public Inventory getEnderChest() {
        return enderChest;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    /**
     * The open view; without one, the player's own crafting view.
     */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(crafting, inventory, this);
    }

    public boolean hasOpenInventory() {
        return openView != null;
    }

    /**
     * Closes the view that is open (reason OPEN_NEW) and opens the given inventory.
     */
    public InventoryView openInventory(Inventory top) {
        if (openView != null) {
            closeInventory(InventoryCloseEvent.Reason.OPEN_NEW);
        }
        openView = new InventoryView(top, inventory, this);
        top.getViewers().add(this);
        printLine("inventory", "opened " + plain(top.getTitle()));
        return openView;
    }

    public void closeInventory() {
        closeInventory(InventoryCloseEvent.Reason.PLUGIN);
    }

    public void closeInventory(InventoryCloseEvent.Reason reason) {
        InventoryView view = openView;
        if (view == null) {
            return;
        }
        openView = null;
        view.getTopInventory().getViewers().remove(this);
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view, reason));
    }
}

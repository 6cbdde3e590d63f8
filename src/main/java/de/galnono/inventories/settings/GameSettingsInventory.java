/*
 * Builds a 27-slot settings menu whose buttons send the clicking player on to sub-menus through
 * the navigation registry. getConfig builds an InventoryConfig once per instance, tying each
 * button item to a string identifier, a permission and a slot. execute writes that config into the
 * inventory for the opening player before handing off to the base class. handleSlotLeftClick reads
 * the identifier back from the clicked item to choose a destination, and Back completes the
 * inherited navigation future instead of opening a path.
 */
package de.galnono.inventories.settings;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.InventoryContent;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.constants.Permissions;
import de.galnono.guice.interfaces.Broadcaster;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class GameSettingsInventory extends BasicNavigableInventory {

	private final Inventory inv;
	private final ISillyCore sillyCore;
	private final Broadcaster broadcaster;
	/**
	 * Stays null until getConfig first runs, and handleSlotLeftClick reads it directly, so clicks
	 * depend on execute having built it.
	 */
	private InventoryConfig invconfig;

	private static final String ALLOWED_ACTIONS = "allowed-actions";
	private static final String MAP_SETTINGS = "map-settings";
	private static final String TEAM_SETTINGS = "team-settings";
	private static final String PLAYER_SETTINGS = "player-settings";
	private static final String AUTOMATION = "automation";
	private static final String BACK = "back";
	/**
	 * The Player Settings button is gated by this list of four permission paths, while every other
	 * gated button takes a single path.
	 */
	private static final String[] playerSettingsPerms = new String[] {
			Permissions.SETTINGS_PLAYER.getPath(),
			Permissions.SETTINGS_PLAYER_MAINTENANCE.getPath(),
			Permissions.SETTINGS_PLAYER_SPECTATING.getPath(),
			Permissions.SETTINGS_PLAYER_REJOIN.getPath() };

	@Inject
	public GameSettingsInventory(final NavigationRegistry navigationRegistry, final ISillyCore sillyCoreInstance, Broadcaster broadcaster) {
		super(navigationRegistry, sillyCoreInstance.getPlugin());
		this.broadcaster = broadcaster;
		sillyCore = sillyCoreInstance;
		// Passing this as the holder ties the Bukkit inventory back to this object, and
		// getInventory returns this same instance.
		this.inv = Bukkit.createInventory(this, 27, Component.text("Settings"));
	}

	@Override
	public void handleSlotLeftClick(final InventoryClickEvent e) {
		// Cancelling first keeps the player from taking a button item out of the menu, whichever
		// branch runs.
		e.setCancelled(true);
		String identifier = invconfig.getIdentifier(e.getCurrentItem());
		Player player = (Player) e.getWhoClicked();
		// An identifier string with no matching case does nothing beyond the cancel above.
		switch (identifier) {
			case ALLOWED_ACTIONS -> {
				SoundLibrary.INVENTORY_CLICK.playSound(player);
				navigationRegistry.navigate(sillyCore.getPlugin(), InventoryPath.ALLOWED_ACTIONS.getPath(), player);
			}
			case MAP_SETTINGS -> {
				SoundLibrary.INVENTORY_CLICK.playSound(player);
				navigationRegistry.navigate(sillyCore.getPlugin(), InventoryPath.MAP_SETTINGS.getPath(), player);
			}
			case TEAM_SETTINGS -> {
				SoundLibrary.INVENTORY_CLICK.playSound(player);
				navigationRegistry.navigate(sillyCore.getPlugin(), InventoryPath.TEAM_SETTINGS.getPath(), player);
			}
			case PLAYER_SETTINGS -> {
				SoundLibrary.INVENTORY_CLICK.playSound(player);
				navigationRegistry.navigate(sillyCore.getPlugin(), InventoryPath.PLAYER_SETTINGS.getPath(), player);
			}
			case AUTOMATION -> {
				SoundLibrary.INVENTORY_CLICK.playSound(player);
				navigationRegistry.navigate(sillyCore.getPlugin(), InventoryPath.AUTOMATION.getPath(), player);
			}
			case BACK -> {
				SoundLibrary.INVENTORY_CLICK.playSound(player);
				// Back opens no path; completing the inherited future with null hands control back
				// to whatever awaits this menu.
				navigationFuture.complete(null);
			}
			// Items carrying this identifier play the denial sound and send a red message instead
			// of navigating.
			case InventoryContent.PERMISSION_DENIED -> {
				SoundLibrary.ABORTED_OR_DENIED.playSound(player);
				broadcaster.sendWithPrefix(Component.text("You don't have permission to use this!", ColorPalette.COLOR_RED), player);
			}
		}
	}

	@NotNull
	@Override
	public Inventory getInventory() {
		return inv;
	}

	@Override
	public InventoryConfig getConfig(boolean forceRecreate) {
		// The cached config is reused unless recreation is forced, so the built items stay fixed
		// between forced rebuilds.
		if (invconfig == null || forceRecreate) {
			invconfig = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
			// In a 27-slot inventory, rows are 9 wide, so slot 10 is row 1, column 1 (10 / 9 = 1,
			// 10 % 9 = 1); slots 10 to 14 fill the middle row from its second column.
			invconfig.addContent(
					ItemStackBuilder.fromMaterial(Material.REDSTONE_TORCH).setDisplayName(Component.text("Allowed Lobby Actions", ColorPalette.COLOR_ORANGE)),
					ALLOWED_ACTIONS,
					Permissions.SETTINGS_LOBBY.getPath(),
					10);
			invconfig.addContent(
					ItemStackBuilder.fromMaterial(Material.COMPASS).setDisplayName(Component.text("Map Settings", ColorPalette.COLOR_ORANGE)),
					MAP_SETTINGS,
					Permissions.SETTINGS_MAP.getPath(),
					11);
			invconfig.addContent(
					ItemStackBuilder.fromMaterial(Material.WHITE_BANNER).setDisplayName(Component.text("Team Settings", ColorPalette.COLOR_ORANGE)),
					TEAM_SETTINGS,
					Permissions.SETTINGS_TEAM.getPath(),
					12);
			invconfig.addContent(
					ItemStackBuilder.fromMaterial(Material.PLAYER_HEAD).setDisplayName(Component.text("Player Settings", ColorPalette.COLOR_ORANGE)),
					PLAYER_SETTINGS,
					playerSettingsPerms,
					13);
			invconfig.addContent(
					ItemStackBuilder.fromMaterial(Material.REPEATER).setDisplayName(Component.text("Automation Settings", ColorPalette.COLOR_ORANGE)),
					AUTOMATION,
					Permissions.SETTINGS_AUTOMATION.getPath(),
					14);
			// Back is added with no permission argument and sits at slot 16, two columns right of
			// Automation.
			invconfig.addContent(
					HeadsLibrary.YELLOW_CROSS.getStack().setDisplayName(Component.text("Back", ColorPalette.COLOR_YELLOW)),
					BACK,
					16);
		}
		return invconfig;
	}

	@Override
	public String getInventoryPath() {
		return InventoryPath.SETTINGS.getPath();
	}

	@Override
	public IInventory.WrappedNavigationFuture execute(Player player) {
		// The config is applied for this specific player on every open, before the base class
		// takes over.
		getConfig().applyTo(inv, player);
		return super.execute(player);
	}
}

/*
 * Shows a 27-slot map settings menu with two buttons, one for the map center and one for the
 * border radius. A click closes the menu, sends a chat prompt and waits through
 * chatResponseHandler for a reply that matches a pattern and passes a filter. Each accepted reply
 * takes the current MapConfiguration from the manager, copies it with changed fields and passes
 * the copy to update. The item config is a static field shared by all instances, and the lore
 * shows the values read when it was last built.
 */
package de.galnono.inventories.settings;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.config.MapConfiguration;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.ComponentUtils;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.constants.ValidationPredicates;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.handlers.PlayerChatResponseHandler;
import de.galnono.manager.MapConfigurationManager;

import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class MapConfigInventory extends BasicNavigableInventory {

	private final PlayerChatResponseHandler chatResponseHandler;
	private final MapConfigurationManager mapConfigurationManager;
	/**
	 * Static, so every instance reads and overwrites the same config; each constructor call
	 * rebuilds it.
	 */
	private static InventoryConfig config;
	private final Broadcaster broadcaster;
	private final Inventory inventory;

	private static final String MAP_CENTER = "map-center";
	private static final String MAP_BORDER = "map-border";
	private static final String RELOAD = "reload-plugin";

	@Inject
	public MapConfigInventory(InventoryFactory factory, NavigationRegistry navigationRegistry, MapConfigurationManager mapConfigurationManager, Broadcaster broadcaster, PlayerChatResponseHandler chatResponseHandler, ISillyCore sillyCore) {
		super(navigationRegistry, sillyCore.getPlugin());
		this.chatResponseHandler = chatResponseHandler;
		this.mapConfigurationManager = mapConfigurationManager;
		this.broadcaster = broadcaster;
		this.inventory = Bukkit.createInventory(this, 27, Component.text("Map-Settings"));
		// Rebuilding with forceRecreate true makes the item lore read the current
		// MapConfiguration, and it is applied here without a player.
		getConfig(true).applyTo(inventory);
	}

	@Override
	public void handleSlotLeftClick(InventoryClickEvent e) {
		e.setCancelled(true);
		Player player = (Player) e.getWhoClicked();
		String identifier = config.getIdentifier(e.getCurrentItem());
		switch (identifier) {
			case MAP_CENTER -> {
				SoundLibrary.INVENTORY_CLICK.playSound(player);
				mapCenter(player);
			}
			case MAP_BORDER -> {
				SoundLibrary.INVENTORY_CLICK.playSound(player);
				mapBorder(player);
			}
		}
	}

	private void mapBorder(Player player) {
		// The inventory is closed before prompting so the player can type the reply in chat.
		player.closeInventory();
		broadcaster.sendWithPrefix(ComponentUtils.withHoverInfo(
						StringParser.parse(ColorPalette.YELLOW + "Enter the default map border radius in blocks or " +
								ColorPalette.YELLOW + "me" + ColorPalette.COLOR_YELLOW + " to use your current location from the center point"),
						StringParser.parse(ColorPalette.YELLOW + "1000" + ColorPalette.GREY + " -> 2000 blocks in diameter<br>" +
								ColorPalette.YELLOW + "me" + ColorPalette.GREY + " -> Use your current location - formula: √(x² + z²)<br>" +
								ColorPalette.YELLOW + "cancel" + ColorPalette.GREY + " -> Cancel the input")),
				player);
		// The pattern allows only unsigned digits or me, and the filter also runs IS_INTEGER on
		// digit replies, which Integer.parseInt below relies on. For example, 1000 becomes a
		// radius of 1000, which the hint describes as 2000 blocks across.
		chatResponseHandler.timedResponse(player, null, 60L, Pattern.compile("(^\\d+)$|(^me)$"), blocks -> {
			if (!blocks.equalsIgnoreCase("me")) {
				return ValidationPredicates.IS_INTEGER.test(blocks);
			}
			return true;
		}).thenAccept(blocks -> {
			// A me reply takes the radius from the player's position and returns here, skipping
			// the message and showPlayer below.
			if (blocks.equalsIgnoreCase("me")) {
				setRadiusRelativeToPlayerPosition(player);
				return;
			}
			int radius = Integer.parseInt(blocks);
			SoundLibrary.INPUT_ACCEPTED.playSound(player);
			broadcaster.sendWithPrefix(ColorPalette.GREEN + "Map border radius set to " + ColorPalette.YELLOW + radius + " " + ColorPalette.GREEN + "blocks", player);
			setBorderRadius(radius);
			showPlayer(player);
		});

	}

	private void setBorderRadius(int radius) {
		// The manager's snapshot is copied with only the radius changed, so the center and world
		// stay as they were.
		mapConfigurationManager.update(mapConfigurationManager.get().withBorderRadius(radius));
	}

	private void setRadiusRelativeToPlayerPosition(Player player) {
		Location playerLoc = player.getLocation();
		int x = playerLoc.getBlockX();
		int z = playerLoc.getBlockZ();
		// Horizontal distance from the stored map center. For example, with the center at 0, 0,
		// standing at x=300, z=400 gives sqrt(90000+160000) = 500. The cast truncates
		// toward zero.
		MapConfiguration mapConfig = mapConfigurationManager.get();
		int radius = (int) Math.sqrt(Math.pow(x - mapConfig.centerX(), 2) + Math.pow(z - mapConfig.centerZ(), 2));
		setBorderRadius(radius);
		SoundLibrary.INPUT_ACCEPTED.playSound(player);
		broadcaster.sendWithPrefix(ColorPalette.GREEN + "Map border radius set to " + ColorPalette.YELLOW + radius + " " + ColorPalette.GREEN + "blocks", player);
	}

	private void mapCenter(Player player) {
		player.closeInventory();
		broadcaster.sendWithPrefix(ComponentUtils.withHoverInfo(
						StringParser.parse(ColorPalette.YELLOW + ">Type the coordinates in the format <" + ColorPalette.COLOR_GREY.asHexString() + ">x, y, z<" + ColorPalette.COLOR_YELLOW.asHexString() + "> or <" + ColorPalette.COLOR_GREY + ">me"),
						StringParser.parse(ColorPalette.YELLOW + ">The Selected world is the world you are in<br>" +
								ColorPalette.RED + "Format:<br>" +
								ColorPalette.YELLOW + "x, y, z " + ColorPalette.GREY + "> -> Specified coordinates<br>" +
								ColorPalette.YELLOW + "me " + ColorPalette.GREY + "> -> Current location<br>" +
								ColorPalette.YELLOW + "cancel " + ColorPalette.GREY + "> -> Cancel the input")
				), player
		);

		// The pattern separates coordinates with commas and/or whitespace, and the filter and
		// parser split on the same separators.
		CompletableFuture<String> future = chatResponseHandler.timedResponse(player, null, 60L, Pattern.compile("(^-?\\d+)[,\\s]+(-?\\d+)[,\\s]+(-?\\d+)?$|^me$"), location -> {
			if (location.equalsIgnoreCase("me")) return true;
			// Commas and whitespace split alike: "10, 64 -20" gives ["10", "64", "-20"]. The
			// length check then requires all three numbers to be present.
			String[] coords = location.split("[,\\s]+");
			return coords.length == 3 && ValidationPredicates.IS_INTEGER.test(coords[0]) && ValidationPredicates.IS_INTEGER.test(coords[1]) && ValidationPredicates.IS_INTEGER.test(coords[2]);
		});

		future.thenAccept(location -> {
			if (location.equalsIgnoreCase("me")) {
				Location playerLoc = player.getLocation();
				// Block coordinates are used, so a position such as x = 12.7 is stored as 12.
				setMapCenterToLocation(player, playerLoc.getBlockX(), playerLoc.getBlockY(), playerLoc.getBlockZ());
				return;
			}
			String[] coords = location.split("[,\\s]+");
			// The same split the filter checked is parsed here, so each part is already known to
			// be an integer.
			setMapCenterToLocation(player, Integer.parseInt(coords[0]), Integer.parseInt(coords[1]), Integer.parseInt(coords[2]));
			showPlayer(player);
		});
	}

	private void setMapCenterToLocation(Player player, int x, int y, int z) {
		broadcaster.sendWithPrefix(ColorPalette.GREEN + "Map center set to " + ColorPalette.YELLOW + x + ", " + y + ", " + z, player);
		// The world name comes from the player's current world when they reply, so typed
		// coordinates apply to whichever world they stand in. The confirmation is sent before the
		// update runs.
		mapConfigurationManager.update(mapConfigurationManager.get().withWorldName(player.getLocation().getWorld().getName()).withCenterX(x).withCenterY(y).withCenterZ(z));
	}

	@Override
	public InventoryConfig getConfig(boolean forceRecreate) {
		if (config == null || forceRecreate) {
			config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
			// Lore for both items is built from this one snapshot, so later changes show only
			// after the config is rebuilt.
			MapConfiguration mapConfig = mapConfigurationManager.get();
			config.addContent(ItemStackBuilder.fromMaterial(Material.LIGHT_WEIGHTED_PRESSURE_PLATE)
							.setDisplayName(Component.text("Map Center", ColorPalette.COLOR_GREEN))
							.setLore(StringParser.parseWithNewLine("<s=italic>" + ColorPalette.YELLOW + "Click to change</s><br><br>" +
									"<" + ColorPalette.YELLOW + "World: " + ColorPalette.GREY + mapConfig.worldName() + "<br>" +
									"<" + ColorPalette.YELLOW + "X: " + ColorPalette.GREY + mapConfig.centerX() + "<br>" +
									"<" + ColorPalette.YELLOW + "Y: " + ColorPalette.GREY + mapConfig.centerY() + "<br>" +
									"<" + ColorPalette.YELLOW + "Z: " + ColorPalette.GREY + mapConfig.centerZ())),
					MAP_CENTER,
					10);
			// Slot 11 sits directly right of the Map Center item in slot 10, on the middle row.
			config.addContent(ItemStackBuilder.fromMaterial(Material.PRISMARINE_WALL)
							.setDisplayName(Component.text("Map Border", ColorPalette.COLOR_GREEN))
							.setLore(
									Component.text("Click to change", ColorPalette.COLOR_YELLOW, TextDecoration.ITALIC),
									StringParser.parse(ColorPalette.YELLOW + "Current: " + ColorPalette.COLOR_GREY + ">" + mapConfig.borderRadius() + " blocks radius")
							),
					MAP_BORDER,
					11);
		}
		return config;
	}

	@Override
	public String getInventoryPath() {
		return InventoryPath.MAP_SETTINGS.getPath();
	}

	@NotNull
	@Override
	public Inventory getInventory() {
		return inventory;
	}
}

/*
 * Builds a three-row chest menu whose two items let a player change the stored map center and map
 * border radius. A left click is cancelled, and the clicked item's identifier is looked up in the
 * shared config. The matching handler closes the menu, posts a chat prompt with hover help and
 * waits for a timed chat reply that must pass a regex and a validator. When the returned future
 * completes, the reply is parsed and written through the general data manager. Numeric replies
 * reopen the menu, "me" replies do not.
 */
package de.galnono.inventories.settings;

import com.google.inject.Inject;

import de.galnono.api.core.ISillyCore;
import de.galnono.api.core.config.LocationData;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.util.ComponentUtils;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.handlers.PlayerChatResponseHandler;
import de.galnono.managers.IGeneralDataManager;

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

import static de.galnono.api.constants.ColorPalette.COLOR_GREEN;
import static de.galnono.api.constants.ColorPalette.COLOR_GREY;
import static de.galnono.api.constants.ColorPalette.COLOR_RED;
import static de.galnono.api.constants.ColorPalette.COLOR_YELLOW;
import static de.galnono.constants.ValidationPredicates.IS_INTEGER;

public class MapSettingsInventory extends BasicNavigableInventory {

    private final PlayerChatResponseHandler chatResponseHandler;
    private final IGeneralDataManager generalDataManager;
    /**
     * Static, so every instance shares one config; the constructor forces a rebuild, so the newest
     * instance's lore wins, and click handling reads identifiers from it.
     */
    private static InventoryConfig config;
    private final Broadcaster broadcaster;
    private final Inventory inventory;

    /**
     * These strings are attached to items in getConfig and compared in the click switch, so both
     * places must use the same constants.
     */
    private final static String MAP_CENTER = "map-center";
    private final static String MAP_BORDER = "map-border";
    private final static String RELOAD = "reload-plugin";


    @Inject
    public MapSettingsInventory(InventoryFactory factory, NavigationManager navigationManager, IGeneralDataManager generalDataManager, Broadcaster broadcaster, PlayerChatResponseHandler chatResponseHandler, ISillyCore sillyCore) {
        super(navigationManager, sillyCore.getPlugin());
        this.chatResponseHandler = chatResponseHandler;
        this.generalDataManager = generalDataManager;
        this.broadcaster = broadcaster;
        // 9*3 gives 27 slots (three rows); passing this as holder ties the Bukkit inventory back
        // to this object.
        inventory = Bukkit.createInventory(this, 9*3, Component.text("Map-Settings"));
        // Passing true rebuilds the static config so the lore shows the currently stored center
        // and radius before the items are applied.
        getConfig(true).applyTo(inventory);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling keeps the player from taking or moving the menu item.
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        // Items without a known identifier match no case, so the switch does nothing for them.
        String identifier = config.getIdentifier(e.getCurrentItem());
        switch (identifier) {
            case MAP_CENTER:
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                mapCenter(player);
                break;
            case MAP_BORDER:
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                mapBorder(player);
                break;
            case RELOAD:
                break;
        }
    }

    private void mapBorder(Player player) {
        // The menu is closed first so the player can type the answer in chat.
        player.closeInventory();
        broadcaster.sendWithPrefix(
                ComponentUtils.withHoverInfo(StringParser.parse("<" + COLOR_YELLOW.asHexString() + ">Enter the default map border radius in blocks or <" + COLOR_YELLOW.asHexString() + ">me<" + COLOR_YELLOW.asHexString() + "> to use your current location from the center point"),
                        StringParser.parse("<" + COLOR_YELLOW.asHexString() + ">1000<" + COLOR_GREY.asHexString() + "> -> 2000 blocks in diameter<br>" +
                                "<" + COLOR_YELLOW.asHexString() + ">me<" + COLOR_GREY.asHexString() + "> -> Use your current location - formula: √(x² + z²)<br>" +
                                "<" + COLOR_YELLOW.asHexString() + ">cancel<" + COLOR_GREY.asHexString() + "> -> Cancel the input")
                ), player);
        // The reply must match the regex, which allows only a run of digits or "me", and then pass
        // the validator; the 60L timeout is interpreted by the response handler.
        chatResponseHandler.timedResponse(
                player,
                null,
                60L,
                Pattern.compile("(^\\d+)$|(^me)$"),
                s -> {
                    if (s.equalsIgnoreCase("me"))
                        return true;
                    return IS_INTEGER.test(s);
                }).thenAccept(s -> {
            // The "me" branch derives the radius from the player's position and returns without
            // reopening the menu.
            if (s.equalsIgnoreCase("me")) {
                setRadiusRelativeToPlayerPosition(player);
                return;
            }
            // For example, "1000" becomes radius 1000, which the hover text describes as a
            // 2000-block diameter.
            int radius = Integer.parseInt(s);
            SoundLibrary.INPUT_ACCEPTED.playSound(player);
            broadcaster.sendWithPrefix("<" + COLOR_GREEN.asHexString() + ">Map border radius set to <" + COLOR_YELLOW.asHexString() + ">" + radius + " <" + COLOR_GREEN.asHexString() + ">blocks", player);
            setBorderRadius(radius);
            // Reopens the menu only after the numeric value is saved.
            showPlayer(player);
        });
    }

    private void setBorderRadius(int radius) {
        generalDataManager.setBorderRadius(radius);
    }
    private void setRadiusRelativeToPlayerPosition(Player player) {
        Location location = player.getLocation();
        // The offset is measured from the stored center's x and z, so a radius set this way
        // depends on which center was saved last.
        LocationData center = generalDataManager.getData().mapCenter();
        double x = location.getBlockX() - center.x();
        double z = location.getBlockZ() - center.z();
        // This is the horizontal distance from the stored map center.
        // For example, an offset of x 300 and z 400 gives sqrt(90000 + 160000) = 500. Y is ignored. The
        // cast truncates toward zero, so 500.9 becomes 500.
        int radius = (int) Math.sqrt(Math.pow(x, 2) + Math.pow(z, 2));
        setBorderRadius(radius);
        SoundLibrary.INPUT_ACCEPTED.playSound(player);
        broadcaster.sendWithPrefix("<" + COLOR_GREEN.asHexString() + ">Map border radius set to <" + COLOR_YELLOW.asHexString() + ">" + radius + " <" + COLOR_GREEN.asHexString() + ">blocks", player);
    }

    private void mapCenter(Player player) {
        player.closeInventory();
        broadcaster.sendWithPrefix(
                ComponentUtils.withHoverInfo(StringParser.parse("<" + COLOR_YELLOW.asHexString() + ">Type the coordinates in the format <" + COLOR_GREY.asHexString() + ">x, y, z<" + COLOR_YELLOW.asHexString() + "> or <" + COLOR_GREY.asHexString() + ">me"),
                        StringParser.parse("<" + COLOR_YELLOW.asHexString() + ">The Selected world is the world you are in<br>" +
                                "<" + COLOR_RED.asHexString() + ">Format:<br>" +
                                "<" + COLOR_YELLOW.asHexString() + ">x, y, z <" + COLOR_GREY.asHexString() + "> -> Specified coordinates<br>" +
                                "<" + COLOR_YELLOW.asHexString() + ">me <" + COLOR_GREY.asHexString() + "> -> Current location<br>" +
                                "<" + COLOR_YELLOW.asHexString() + ">cancel <" + COLOR_GREY.asHexString() + "> -> Cancel the input")
                ), player);
        // The pattern accepts three optionally negative integers separated by commas (with
        // optional spaces) or by whitespace, for example "100, 64 -20", or the single word "me".
        CompletableFuture<String> future = chatResponseHandler.timedResponse(
                player,
                null,
                60L,
                Pattern.compile("(^-?\\d+)(?:\\s*,\\s*|\\s+)(-?\\d+)(?:\\s*,\\s*|\\s+)(-?\\d+)$|^me$"),
                s -> {
                    if (s.equalsIgnoreCase("me"))
                        return true;
                    // The split uses the same separators as the pattern, so "100, 64 -20" yields
                    // ["100", "64", "-20"] and each part is then checked as an integer.
                    String[] split = s.split("\\s*,\\s*|\\s+");
                    return split.length == 3 && IS_INTEGER.test(split[0]) && IS_INTEGER.test(split[1]) && IS_INTEGER.test(split[2]);
                });
        future.thenAccept(s -> {
            if (s.equalsIgnoreCase("me")) {
                Location location = player.getLocation();
                // Block coordinates drop the fractional part of the player's position, so the
                // center lands on whole blocks.
                setMapCenterToLocation(player, location.getBlockX(), location.getBlockY(), location.getBlockZ());
                return;
            }
            String[] split = s.split("\\s*,\\s*|\\s+");
            setMapCenterToLocation(player, Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
            // As with the border, only typed coordinates reopen the menu; the "me" branch above
            // returns first.
            showPlayer(player);
        });
    }

    /**
     * The confirmation is sent before the data is saved, and the world is always the player's
     * current world, even for typed coordinates.
     */
    private void setMapCenterToLocation(Player player, int x, int y, int z) {
        broadcaster.sendWithPrefix("<" + COLOR_GREEN.asHexString() + ">Map center set to <" + COLOR_YELLOW.asHexString() + ">" + x + ", " + y + ", " + z, player);
        generalDataManager.setMapCenter(new LocationData(
                player.getLocation().getWorld().getName(),
                x,
                y,
                z
        ));
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // The config is built once and reused until a forced rebuild, so the lore is a snapshot of
        // the data at build time.
        if (config == null || forceRecreate) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            // Reading the center here puts its world and coordinates into the Map Center lore.
            LocationData mapCenter = generalDataManager.getData().mapCenter();
            // Slot 10 is the second slot of the middle row (row two starts at slot 9), and slot 11
            // is right beside it.
            config.addContent(ItemStackBuilder.fromMaterial(Material.LIGHT_WEIGHTED_PRESSURE_PLATE)
                    .setDisplayName(Component.text("Map Center", COLOR_GREEN))
                            .setLore(StringParser.parseWithNewLine("<s=italic><" + COLOR_YELLOW.asHexString() + ">Click to change</s><br><br>" +
                                    "<" + COLOR_YELLOW.asHexString() + ">World: <" + COLOR_GREY.asHexString() + ">" + mapCenter.worldName() + "<br>" +
                                    "<" + COLOR_YELLOW.asHexString() + ">X: <" + COLOR_GREY.asHexString() + ">" + mapCenter.x() + "<br>" +
                                    "<" + COLOR_YELLOW.asHexString() + ">Y: <" + COLOR_GREY.asHexString() + ">" + mapCenter.y() + "<br>" +
                                    "<" + COLOR_YELLOW.asHexString() + ">Z: <" + COLOR_GREY.asHexString() + ">" + mapCenter.z())),
                    MAP_CENTER, 10
            );
            // The border lore reads the radius when the config is built, not when the menu is
            // opened.
            config.addContent(ItemStackBuilder.fromMaterial(Material.PRISMARINE_WALL)
                            .setDisplayName(Component.text("Map Border", COLOR_GREEN))
                                    .setLore(Component.text("Click to change", COLOR_YELLOW, TextDecoration.ITALIC),
                                            StringParser.parse("<" + COLOR_YELLOW.asHexString() + ">Current: <" + COLOR_GREY.asHexString() + ">" + generalDataManager.getData().getBorderRadius() + " blocks radius")),
                    MAP_BORDER, 11
            );
        }
        return config;
    }

    @Override
    public String getInventoryPath() {
        // This path is what the settings menu passes to the navigation manager to reach this menu.
        return InventoryPath.MAP_SETTINGS.getPath();
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }
}

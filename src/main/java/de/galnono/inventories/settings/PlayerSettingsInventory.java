/*
 * Shows a 27-slot menu where permitted players view and change lobby settings: spectating, rejoin,
 * maintenance mode, a participation flag and the start delay. getConfig turns the current
 * LobbyConfiguration into an InventoryConfig that ties each item to an identifier, a permission
 * and a slot, and that config is applied to one shared inventory on open and after every change. A
 * click is mapped back to its identifier. Toggles write a modified configuration through
 * LobbyConfigurationManager and redraw the menu. The start delay is collected through a timed chat
 * prompt that reopens the menu afterwards, and Back completes the navigation future held by the
 * base class.
 */
package de.galnono.inventories.settings;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.InventoryContent;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.config.LobbyConfiguration;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.constants.Permissions;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.manager.LobbyConfigurationManager;

import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class PlayerSettingsInventory extends BasicNavigableInventory {
    /**
     * Cached layout, null until the first getConfig call and replaced whenever getConfig is called
     * with forceRecreate set to true.
     */
    private InventoryConfig invconfig;
    /**
     * One inventory per menu object, created once in the constructor and refilled in place by
     * applyTo instead of being recreated.
     */
    private final Inventory inv;

    private final LobbyConfigurationManager lobbyConfigurationManager;
    private final Broadcaster broadcaster;
    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    private final BukkitScheduler scheduler;
    private final ISillyCore sillyCore;

    /**
     * These identifiers are attached to items in getConfig and matched again in
     * handleSlotLeftClick, so a value must stay identical in both places.
     */
    private static final String TOGGLE_REJOIN = "toggle-rejoin";
    private static final String TOGGLE_PLAYER_SPECTATE = "toggle-player-spectate";
    private static final String TOGGLE_MAINTENANCE_MODE = "toggle-maintenance-mode";
    private static final String TOGGLE_PARTICIPATION_OPTIONAL = "toggle-participation-optional";
    private static final String CHANGE_START_DELAY = "change-start-delay";
    private static final String BACK = "back";

    @Inject
    public PlayerSettingsInventory(NavigationRegistry navigationRegistry,
                                   ISillyCore sillyCore,
                                   LobbyConfigurationManager lobbyConfigurationManager,
                                   Broadcaster broadcaster,
                                   ActionResponseBuilderFactory actionResponseBuilderFactory,
                                   BukkitScheduler scheduler) {
        super(navigationRegistry, sillyCore.getPlugin());
        this.sillyCore = sillyCore;
        this.broadcaster = broadcaster;
        this.lobbyConfigurationManager = lobbyConfigurationManager;
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.scheduler = scheduler;
        // 27 slots make three rows of nine; the items use slots 10 to 16 of the middle row,
        // leaving 15 empty. This object is passed as the inventory's holder.
        this.inv = Bukkit.createInventory(this, 27, Component.text("Player Settings"));
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.PLAYER_SETTINGS.getPath();
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // Forcing a rebuild makes the items show the stored settings as they are now, not as they
        // were when the cached config was built.
        getConfig(true).applyTo(inv, player);
        return super.execute(player);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling first means no click can move an item out of the menu, whichever branch runs.
        e.setCancelled(true);
        String modelId = getConfig().getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();
        // There is no default branch, so an item whose identifier matches no case does nothing
        // beyond the cancelled click.
        switch (modelId) {
            case TOGGLE_REJOIN -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Reads the current configuration, flips one flag on a modified copy and stores
                // it. For example, rejoinEnabled true is stored as false.
                lobbyConfigurationManager.update(
                        lobbyConfigurationManager.get()
                                .withRejoinEnabled(!lobbyConfigurationManager.get().rejoinEnabled())
                );
                // Rebuilding and reapplying swaps the head and the "Currently" lore to the new
                // state while the menu stays open.
                getConfig(true).applyTo(inv, player);
            }
            case TOGGLE_PLAYER_SPECTATE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                lobbyConfigurationManager.update(
                        lobbyConfigurationManager.get()
                                .withSpectateEnabled(!lobbyConfigurationManager.get().spectateEnabled())
                );
                getConfig(true).applyTo(inv, player);
            }
            case TOGGLE_MAINTENANCE_MODE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                lobbyConfigurationManager.update(
                        lobbyConfigurationManager.get()
                                .withMaintenanceEnabled(!lobbyConfigurationManager.get().maintenanceEnabled())
                );
                getConfig(true).applyTo(inv, player);
            }
            // This toggle leaves the configuration untouched and only plays the denied sound and
            // sends a message.
            case TOGGLE_PARTICIPATION_OPTIONAL -> {
                SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                broadcaster.sendWithPrefix(StringParser.parse(ColorPalette.RED + "This feature is not implemented yet!"), player);
            }
            case CHANGE_START_DELAY -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // The menu is closed so the player can type the answer in chat, and every way the
                // prompt ends reopens it.
                player.closeInventory();
                actionResponseBuilderFactory.createChatResponseBuilder()
                        .withPlayer(player)
                        .withPattern(Pattern.compile("^\\d+$"), "A number >= 0")
                        .withQuestionLine(StringParser.parse(ColorPalette.YELLOW + "Please enter the start delay in seconds"))
                        .withPredicate(text -> {
                            int value = Integer.parseInt(text);
                            // A false result rejects the answer after the player is told why.
                            if (value < 0) {
                                broadcaster.sendWithPrefix(StringParser.parse(ColorPalette.RED + "The start delay cannot be negative"), player);
                                return false;
                            }
                            return true;
                        })
                        .withTimeToRespond(30)
                        .withOnCancel(() -> showPlayer(player))
                        .withActionOnExpire(() -> scheduler.runTask(sillyCore.getPlugin(), () -> showPlayer(player)))
                        .ask().thenAccept(result -> {
                            // Runs only for an accepted answer. For example, "20" stores
                            // startDelay 20 and the rebuilt clock lore reads "Currently: 20s"
                            // before the menu reopens.
                            SoundLibrary.INPUT_ACCEPTED.playSound(player);
                            lobbyConfigurationManager.update(
                                    lobbyConfigurationManager.get()
                                            .withStartDelay(Integer.parseInt(result))
                            );
                            getConfig(true).applyTo(inv, player);
                            showPlayer(player);
                        });
            }
            // Handles items carrying InventoryContent's PERMISSION_DENIED identifier and only
            // reports the refusal.
            case InventoryContent.PERMISSION_DENIED -> {
                SoundLibrary.ABORTED_OR_DENIED.playSound(player);
                broadcaster.sendWithPrefix(ColorPalette.RED + "You don't have permission to do that!", player);
            }
            case BACK -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Completing the inherited navigation future with null ends this menu's step; no
                // settings are written.
                navigationFuture.complete(null);
            }
        }
    }

    @Override
    public @NotNull Inventory getInventory() {
        // Returns the same instance created in the constructor, which execute and the click
        // branches keep refilling.
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // Reuses the cached layout unless there is none yet or the caller asks for a rebuild, and
        // click handling calls it without forcing.
        if (invconfig == null || forceRecreate) {
            invconfig = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            // All five values are read from one configuration snapshot so the items agree with one
            // another.
            LobbyConfiguration playerSettings = lobbyConfigurationManager.get();
            boolean allowSpectating = playerSettings.spectateEnabled();
            boolean maintenance = playerSettings.maintenanceEnabled();
            boolean allowRejoin = playerSettings.rejoinEnabled();
            boolean participationOptional = playerSettings.participationOptional();
            int startDelay = playerSettings.startDelay();

            ItemStackBuilder builder
                    = buildSpectatingSettingItem(allowSpectating);
            // Each entry ties a builder, an identifier, a permission path and its slots together;
            // spectating goes in slot 10.
            invconfig.addContent(builder, TOGGLE_PLAYER_SPECTATE, Permissions.SETTINGS_PLAYER_SPECTATING.getPath(), new int[]{10});
            builder = buildRejoinSettingsItem(allowRejoin);
            invconfig.addContent(builder, TOGGLE_REJOIN, Permissions.SETTINGS_PLAYER_REJOIN.getPath(), new int[]{11});
            builder = buildMaintenanceModeItem(maintenance);
            invconfig.addContent(builder, TOGGLE_MAINTENANCE_MODE, Permissions.SETTINGS_PLAYER_MAINTENANCE.getPath(), new int[]{12});
            builder = buildParticipationOptionalItem(participationOptional);
            // Participation and start delay both use the general SETTINGS_PLAYER permission, while
            // the three toggles each have their own permission.
            invconfig.addContent(builder, TOGGLE_PARTICIPATION_OPTIONAL, Permissions.SETTINGS_PLAYER.getPath(), new int[]{13});
            builder = buildStartDelayItem(startDelay);
            invconfig.addContent(builder, CHANGE_START_DELAY, Permissions.SETTINGS_PLAYER.getPath(), new int[]{14});
            // Back is added without a permission path, with its name set directly on the library
            // head stack.
            invconfig.addContent(HeadsLibrary.YELLOW_CROSS.getStack().setDisplayName(
                    Component.text("Back", ColorPalette.COLOR_YELLOW)), BACK, new int[]{16});
        }
        return invconfig;
    }

    /**
     * The "<br>" markers are turned into separate lore lines by parseWithNewLine, and the delay is
     * shown in seconds, e.g. 10 becomes "Currently: 10s".
     */
    private static @NonNull ItemStackBuilder buildStartDelayItem(int startDelay) {
        return ItemStackBuilder.fromMaterial(Material.CLOCK)
                .setDisplayName(Component.text("Start Delay", ColorPalette.COLOR_ORANGE))
                .setLore(StringParser.parseWithNewLine(
                        ColorPalette.YELLOW + "The delay in seconds after the game start is triggered<br>" +
                        ColorPalette.YELLOW + "before the first phase actually begins.<br><br>" +
                        ColorPalette.GREEN + "Click to change!<br><br>" +
                        ColorPalette.YELLOW + "Currently: " + ColorPalette.GREEN + startDelay + "s"
                ));
    }

    private static @NonNull ItemStackBuilder buildParticipationOptionalItem(boolean participationOptional) {
        return ItemStackBuilder.fromMaterial(Material.WRITABLE_BOOK)
                .setDisplayName(Component.text("Participation Optional [WIP]", ColorPalette.COLOR_ORANGE))
                .setLore(StringParser.parseWithNewLine(
                        ColorPalette.YELLOW + "Whether players can choose not to participate in the game.<br>" +
                        ColorPalette.RED + "NOT IMPLEMENTED YET<br><br>" +
                        ColorPalette.YELLOW + "Currently: " + (participationOptional ? ColorPalette.GREEN + "Optional" : ColorPalette.RED + "Mandatory")));
    }

    private static @NonNull ItemStackBuilder buildMaintenanceModeItem(boolean maintenance) {
        // The material itself shows the state: a redstone block when maintenance is on and a
        // redstone lamp when it is off.
        ItemStackBuilder builder = ItemStackBuilder.fromMaterial(maintenance ? Material.REDSTONE_BLOCK : Material.REDSTONE_LAMP);
        builder.setDisplayName(Component.text("Maintenance Mode", ColorPalette.COLOR_ORANGE))
                .setLore(StringParser.parseWithNewLine(
                        ColorPalette.YELLOW + "Whether the game is in maintenance mode<br>" +
                        ColorPalette.GREEN + "Click to toggle!<br><br>" +
                        ColorPalette.YELLOW + "Currently: " + (maintenance ? ColorPalette.GREEN + "En" : ColorPalette.RED + "Dis") + "abled"));
        return builder;
    }

    private static @NonNull ItemStackBuilder buildRejoinSettingsItem(boolean allowRejoin) {
        // Picks a green or red player head from the library to match the rejoin state, then sets
        // its name and lore on that builder.
        ItemStackBuilder builder = allowRejoin ? HeadsLibrary.GREEN_PLAYER_HEAD.getStack() : HeadsLibrary.RED_PLAYER_HEAD.getStack();
        builder.setDisplayName(Component.text("Rejoin [WIP]", ColorPalette.COLOR_ORANGE))
                .setLore(StringParser.parseWithNewLine(
                        ColorPalette.YELLOW + "Whether players are allowed to rejoin after they left the game<br>" +
                        ColorPalette.GREEN + "Click to toggle!<br><br>" +
                        ColorPalette.YELLOW + "Currently: " + (allowRejoin ? ColorPalette.GREEN + "En" : ColorPalette.RED + "Dis") + "abled"));
        return builder;
    }

    private static @NonNull ItemStackBuilder buildSpectatingSettingItem(boolean allowSpectating) {
        // An ender eye marks spectating as allowed and a spider eye marks it as forbidden,
        // matching the lore below.
        ItemStackBuilder builder = ItemStackBuilder.fromMaterial(allowSpectating ? Material.ENDER_EYE : Material.SPIDER_EYE);
        builder.setDisplayName(Component.text("Spectating", ColorPalette.COLOR_ORANGE))
                .setLore(StringParser.parseWithNewLine(
                        ColorPalette.YELLOW + "Whether players are allowed to spectate after they got disqualified or left the game<br>" +
                        ColorPalette.GREEN + "Click to toggle!<br><br>" +
                        ColorPalette.YELLOW + "Currently: " + (allowSpectating ? ColorPalette.GREEN + "En" : ColorPalette.RED + "Dis") + "abled"));
        return builder;
    }
}

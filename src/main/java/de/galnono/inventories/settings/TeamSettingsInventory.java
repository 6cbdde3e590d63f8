/*
 * Shows a 27-slot settings menu for team options and edits a working copy of the stored team
 * configuration, held in a StateManager. Clicking one of the three toggle items flips a boolean in
 * that copy and rebuilds the layout at once. Clicking one of the two size items closes the menu,
 * asks for a number in chat, checks it against the other bound, stores it and reopens the menu.
 * getConfig turns the current working values into the item layout, and the identifiers it attaches
 * are what the click handler switches on. The working copy is written back to the data manager
 * only in handleClose.
 */
package de.galnono.inventories.settings;

import com.google.inject.Inject;

import de.galnono.StateManager;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.core.ISillyCore;
import de.galnono.api.core.config.TeamConfigurationData;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.constants.NamespacedKeys;
import de.galnono.game.players.ITeamManager;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.managers.IGeneralDataManager;

import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;

import static de.galnono.api.constants.ColorPalette.COLOR_BLUE;
import static de.galnono.api.constants.ColorPalette.COLOR_GREEN;
import static de.galnono.api.constants.ColorPalette.COLOR_PURPLE;
import static de.galnono.api.constants.ColorPalette.COLOR_RED;
import static de.galnono.api.constants.ColorPalette.COLOR_YELLOW;
import static de.galnono.constants.InventoryPath.TEAM_SETTINGS;

public class TeamSettingsInventory extends BasicNavigableInventory {

    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    /**
     * Working copy, seeded once in the constructor from the stored team configuration; every click
     * edits it, and handleClose hands its new state to the data manager.
     */
    private final StateManager<TeamConfigurationData> teamStateManager;
    private final IGeneralDataManager generalDataManager;
    private final BukkitScheduler scheduler;
    private final ITeamManager teamManager;
    private final Broadcaster broadcaster;
    private final ISillyCore sillyCore;
    private final Inventory inv;
    /**
     * Cached layout, replaced by getConfig(true) after each change; the click handler reads item
     * identifiers from it.
     */
    private InventoryConfig invConfig;

    /**
     * Identifiers attached to the five items in getConfig and matched in handleSlotLeftClick; the
     * switch uses them as case labels, so they must stay final fields initialised with string
     * literals.
     */
    private final String TEAM_TOGGLE = "team-toggle";
    private final String RANDOM_TEAMS = "random-teams";
    private final String FRIENDLY_FIRE = "friendly-fire-toggle";
    private final String MIN_TEAM_SIZE = "min-team-size";
    private final String MAX_TEAM_SIZE = "max-team-size";

    @Inject
    public TeamSettingsInventory(NavigationManager navigationManager, ITeamManager teamManager, IGeneralDataManager generalDataManager, Broadcaster broadcaster, BukkitScheduler scheduler, ISillyCore sillyCore, ActionResponseBuilderFactory actionResponseBuilderFactory) {
        super(navigationManager, sillyCore.getPlugin());
        this.teamManager = teamManager;
        // The state manager must exist before the layout is built below, because getConfig reads
        // every displayed value from it.
        this.teamStateManager = new StateManager<>(generalDataManager.getData().teamConfiguration());
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.broadcaster = broadcaster;
        this.sillyCore = sillyCore;
        this.scheduler = scheduler;
        this.generalDataManager = generalDataManager;
        this.inv = Bukkit.createInventory(this, 27, Component.text("Team Settings"));
        // Places the layout built from the starting values into the new inventory.
        this.getConfig().applyTo(this.inv);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling keeps the clicked item from being taken out, so every slot acts as a
        // read-only button.
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        // A click on an item with any other identifier matches no case and does nothing.
        switch (this.invConfig.getIdentifier(e.getCurrentItem())) {
            case TEAM_TOGGLE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Flips teamsEnabled in the working copy, then forces a rebuild so the item shows
                // the new value, e.g. true becomes false, the lime dye turns gray and the lore
                // says "enable".
                teamStateManager.toggleBoolean(TeamConfigurationData::teamsEnabled, v -> t -> t.teamsEnabled(v));
                this.getConfig(true).applyTo(inv);
            }
            case RANDOM_TEAMS -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                teamStateManager.toggleBoolean(TeamConfigurationData::randomTeams, v -> t -> t.randomTeams(v));
                this.getConfig(true).applyTo(inv);
            }
            case FRIENDLY_FIRE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                teamStateManager.toggleBoolean(TeamConfigurationData::friendlyFire, v -> t -> t.friendlyFire(v));
                this.getConfig(true).applyTo(inv);
            }
            case MIN_TEAM_SIZE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // The menu is closed so the player can type in chat; Paper reports this close with
                // reason PLUGIN, so handleClose does not save here.
                player.closeInventory();
                actionResponseBuilderFactory.createChatResponseBuilder()
                        .withPlayer(player)
                        .withPattern(Pattern.compile("^\\d+$"), "A number >= 0")
                        .withQuestionLine(StringParser.parse("<" + COLOR_YELLOW.asHexString() + ">Please enter the minimum team size"))
                        .withPredicate(text -> {
                            // The minimum must be at least 1 and no larger than the current
                            // working maximum, e.g. with a maximum of 4, entering 0 or 5 sends a
                            // message and rejects the answer, while 4 is accepted.
                            int value = Integer.parseInt(text);
                            if (value < 1) {
                                broadcaster.sendWithPrefix(StringParser.parse("<" + COLOR_RED.asHexString() + ">The minimum team size must be at least 1"), player);
                                return false;
                            }
                            if (value > teamStateManager.current(TeamConfigurationData::maxTeamSize)) {
                                broadcaster.sendWithPrefix(StringParser.parse("<" + COLOR_RED.asHexString() + ">The minimum team size cannot be larger than the maximum team size (" + teamStateManager.current(TeamConfigurationData::maxTeamSize) + ")"), player);
                                return false;
                            }
                            return true;
                        })
                        .withTimeToRespond(30)
                        .withOnCancel(() -> showPlayer(player))
                        .withActionOnExpire(() -> scheduler.runTask(sillyCore.getPlugin(), () -> showPlayer(player)))
                        .ask().thenAccept(result -> {
                            SoundLibrary.INPUT_ACCEPTED.playSound(player);
                            teamStateManager.with(t -> t.minTeamSize(Integer.parseInt(result)));
                            teamManager.adjustTeamAmount();
                            this.getConfig(true).applyTo(inv);
                            showPlayer(player);
                        });
            }
            case MAX_TEAM_SIZE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                player.closeInventory();
                actionResponseBuilderFactory.createChatResponseBuilder()
                        .withPlayer(player)
                        .withPattern(Pattern.compile("^\\d+$"), "A number >= 0")
                        .withQuestionLine(StringParser.parse("<" + COLOR_YELLOW.asHexString() + ">Please enter the maximum team size"))
                        .withPredicate(text -> {
                            // Mirror of the minimum rule: the maximum must be at least 1 and not
                            // below the current working minimum, e.g. with a minimum of 3,
                            // entering 2 is refused.
                            int value = Integer.parseInt(text);
                            if (value < 1) {
                                broadcaster.sendWithPrefix(StringParser.parse("<" + COLOR_RED.asHexString() + ">The maximum team size must be at least 1"), player);
                                return false;
                            }
                            if (value < teamStateManager.current(TeamConfigurationData::minTeamSize)) {
                                broadcaster.sendWithPrefix(StringParser.parse("<" + COLOR_RED.asHexString() + ">The maximum team size cannot be smaller than the minimum team size (" + teamStateManager.current(TeamConfigurationData::minTeamSize) + ")"), player);
                                return false;
                            }
                            return true;
                        })
                        .withTimeToRespond(30)
                        .withOnCancel(() -> showPlayer(player))
                        .withActionOnExpire(() -> scheduler.runTask(sillyCore.getPlugin(), () -> showPlayer(player)))
                        .ask().thenAccept(result -> {
                            SoundLibrary.INPUT_ACCEPTED.playSound(player);
                            teamStateManager.with(t -> t.maxTeamSize(Integer.parseInt(result)));
                            this.getConfig(true).applyTo(inv);
                            showPlayer(player);
                        });
            }
        }
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        // Rebuilds when nothing is cached yet or the caller forces it; otherwise the cached layout
        // is returned, even if the working copy has changed since it was built.
        if (this.invConfig == null || forceRecreate) {
            invConfig = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            // All five values come from the working copy, not from the stored data, so the menu
            // shows unsaved edits.
            Boolean teamsEnabled = teamStateManager.current(TeamConfigurationData::teamsEnabled);
            Boolean randomTeams = teamStateManager.current(TeamConfigurationData::randomTeams);
            Boolean friendlyFire = teamStateManager.current(TeamConfigurationData::friendlyFire);
            Integer minTeamSize = teamStateManager.current(TeamConfigurationData::minTeamSize);
            Integer maxTeamSize = teamStateManager.current(TeamConfigurationData::maxTeamSize);
            // Slots 10, 11 and 12 hold the toggles and slots 15 and 16 the size items, all in the
            // middle row; each toggle's dye and text follow its current value.
            this.invConfig.addContent(
                    ItemStackBuilder.fromMaterial(teamsEnabled ? Material.LIME_DYE : Material.GRAY_DYE)
                            .setDisplayName(StringParser.parse("Teams <" + (teamsEnabled ? COLOR_GREEN.asHexString() + ">Enabled" : COLOR_RED.asHexString() + ">Disabled")))
                            .setLore(StringParser.parse("<" + COLOR_YELLOW.asHexString() + ">Click to " + (teamsEnabled ? "disable" : "enable") + " teams")),
                    TEAM_TOGGLE, 10
            );
            this.invConfig.addContent(
                    ItemStackBuilder.fromMaterial(randomTeams ? Material.LIME_DYE : Material.GRAY_DYE)
                            .setDisplayName(StringParser.parse("Random Teams <" + (randomTeams ? COLOR_GREEN.asHexString() + ">Enabled" : COLOR_RED.asHexString() + ">Disabled")))
                            .setLore(StringParser.parse("<" + COLOR_YELLOW.asHexString() + ">Click to " + (randomTeams ? "disable" : "enable") + " random teams")),
                    RANDOM_TEAMS, 11
            );
            // Friendly fire reverses the colours used by the other toggles: red dye and red text
            // when enabled, green when disabled.
            this.invConfig.addContent(
                    ItemStackBuilder.fromMaterial(friendlyFire ? Material.RED_DYE : Material.GREEN_DYE)
                            .setDisplayName(StringParser.parse("Friendly Fire <" + (friendlyFire ? COLOR_RED.asHexString() + ">Enabled" : COLOR_GREEN.asHexString() + ">Disabled")))
                            .setLore(StringParser.parse("<" + COLOR_YELLOW.asHexString() + ">Click to " + (friendlyFire ? "disable" : "enable") + " friendly fire")),
                    FRIENDLY_FIRE, 12
            );
            this.invConfig.addContent(
                    ItemStackBuilder.fromMaterial(Material.BLUE_DYE)
                            .setDisplayName(StringParser.parse("Minimum Team Size: <" + COLOR_BLUE.asHexString() + ">" + minTeamSize))
                            .setLore(StringParser.parse("<" + COLOR_YELLOW.asHexString() + ">Click to change")),
                    MIN_TEAM_SIZE, 15
            );
            this.invConfig.addContent(
                    ItemStackBuilder.fromMaterial(Material.PURPLE_DYE)
                            .setDisplayName(StringParser.parse("Maximum Team Size: <" + COLOR_PURPLE.asHexString() + ">" + maxTeamSize))
                            .setLore(StringParser.parse("<" + COLOR_YELLOW.asHexString() + ">Click to change")),
                    MAX_TEAM_SIZE, 16
            );
        }
        return this.invConfig;
    }

    @Override
    public void handleClose(InventoryCloseEvent e) {
        // Only a close without reason PLUGIN writes the working copy to the data manager, so edits
        // are saved when the player leaves the menu, not each time it closes for a chat prompt.
        if (!e.getReason().equals(InventoryCloseEvent.Reason.PLUGIN)) {
            generalDataManager.setTeamConfiguration(teamStateManager.getNewState());
        }
        // The superclass handling runs for every close reason, after the optional save.
        super.handleClose(e);
    }

    @Override
    public String getInventoryPath() {
        return TEAM_SETTINGS.getPath();
    }
}

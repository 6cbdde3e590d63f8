/*
 * Shows a 27-slot chest menu for editing team settings and turns clicks on its items into either
 * an immediate flag toggle or a timed chat prompt. Edits go into a StateManager seeded from
 * TeamConfigurationManager at construction. After each change, getConfig(true) rebuilds the item
 * layout and repaints it onto the same Inventory. The numeric prompts check each bound against the
 * other bound's pending value. Pending state is written back through
 * TeamConfigurationManager.update only from handleClose, when the close reason is not PLUGIN.
 */
package de.galnono.inventories.settings;

import com.google.inject.Inject;
import com.google.inject.Provider;

import de.galnono.ISillyCore;
import de.galnono.StateManager;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.config.TeamConfiguration;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.game.player.TeamManager;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.manager.TeamConfigurationManager;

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

public class TeamConfigInventory extends BasicNavigableInventory {
    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    /**
     * Holds the unsaved edits; it is seeded once from teamConfigurationManager.get(), and every
     * read in this class goes through it rather than through the manager.
     */
    private final StateManager<TeamConfiguration> teamStateManager;
    private final TeamConfigurationManager teamConfigurationManager;
    private final BukkitScheduler scheduler;
    private final Provider<TeamManager> teamManagerProvider;
    private final Broadcaster broadcaster;
    private final ISillyCore sillyCore;

    /**
     * Created once and repainted in place with getConfig(true).applyTo(inv), so the displayed
     * items change without building a new inventory.
     */
    private final Inventory inv;
    /**
     * Cached layout, null until the first getConfig call and replaced whenever forceRecreate is
     * true; handleSlotLeftClick also uses it to map a clicked item back to its identifier.
     */
    private InventoryConfig invConfig;

    /**
     * These identifiers are stored on the items and matched in the click switch; they work as case
     * labels only because they are final with constant initializers.
     */
    private final String TEAM_TOGGLE = "team-toggle";
    private final String RANDOM_TEAMS = "random-teams";
    private final String FRIENDLY_FIRE = "friendly-fire-toggle";
    private final String MIN_TEAM_SIZE = "min-team-size";
    private final String MAX_TEAM_SIZE = "max-team-size";
    private final String TEAM_NAMES_FILE = "team-names-file";

    @Inject
    public TeamConfigInventory(
            NavigationRegistry navigationRegistry,
            Provider<TeamManager> teamManagerProvider,
            TeamConfigurationManager teamConfigurationManager,
            Broadcaster broadcaster,
            BukkitScheduler scheduler,
            ISillyCore sillyCore,
            ActionResponseBuilderFactory actionResponseBuilderFactory) {
        super(navigationRegistry, sillyCore.getPlugin());
        this.teamManagerProvider = teamManagerProvider;
        this.teamConfigurationManager = teamConfigurationManager;
        // Must be assigned before getConfig runs on the last constructor line, because building
        // the layout reads from this state.
        this.teamStateManager = new StateManager<>(teamConfigurationManager.get());
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.broadcaster = broadcaster;
        this.sillyCore = sillyCore;
        this.scheduler = scheduler;
        // 9 * 3 gives three rows of nine, 27 slots; the layout uses slots 10 to 16 of the middle
        // row, leaving 14 empty.
        this.inv = Bukkit.createInventory(this, 9 * 3, Component.text("Team Settings"));
        getConfig().applyTo(inv);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling stops the player from moving or taking the menu items.
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        // An identifier with no matching case does nothing.
        switch (invConfig.getIdentifier(e.getCurrentItem())) {
            case TEAM_TOGGLE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Passes a reader for the current flag and a curried setter that builds a copy
                // with the new value; the rebuild after it updates the dye and label.
                teamStateManager.toggleBoolean(TeamConfiguration::teamsEnabled, v -> t -> t.withTeamsEnabled(v));
                getConfig(true).applyTo(inv);
            }
            case RANDOM_TEAMS -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                teamStateManager.toggleBoolean(TeamConfiguration::randomEnabled, v -> t -> t.withRandomEnabled(v));
                getConfig(true).applyTo(inv);
            }
            case FRIENDLY_FIRE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                teamStateManager.toggleBoolean(TeamConfiguration::friendlyFire, v -> t -> t.withFriendlyFire(v));
                getConfig(true).applyTo(inv);
            }
            case MIN_TEAM_SIZE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Closes the menu so the chat prompt can be seen; handleClose does not persist a
                // close with reason PLUGIN, so pending edits are kept while the prompt runs.
                player.closeInventory();
                actionResponseBuilderFactory.createChatResponseBuilder()
                        .withPlayer(player)
                        .withPattern(Pattern.compile("^\\d+$"), "A number >= 0")
                        .withQuestionLine(StringParser.parse(ColorPalette.YELLOW + "Please enter the minimum team size"))
                        .withPredicate(text -> {
                            int value = Integer.parseInt(text);
                            if (value < 1) {
                                broadcaster.sendWithPrefix(StringParser.parse(ColorPalette.RED + "The minimum team size must be at least 1"), player);
                                return false;
                            }
                            // Compares against the pending maximum, not the saved one; with max 4,
                            // entering 5 is rejected with "(4)" in the message, while 4 is
                            // accepted.
                            if (value > teamStateManager.current(TeamConfiguration::maxPlayers)) {
                                broadcaster.sendWithPrefix(StringParser.parse(ColorPalette.RED + "The minimum team size cannot be larger than the maximum team size (" + teamStateManager.current(TeamConfiguration::maxPlayers) + ")"), player);
                                return false;
                            }
                            return true;
                        })
                        .withTimeToRespond(30)
                        .withOnCancel(() -> showPlayer(player))
                        .withActionOnExpire(() -> scheduler.runTask(sillyCore.getPlugin(), () -> showPlayer(player)))
                        .ask()
                        .thenAccept(result -> {
                            SoundLibrary.INPUT_ACCEPTED.playSound(player);
                            teamStateManager.with(t -> t.withMinPlayers(Integer.parseInt(result)));
                            // The TeamManager is fetched from the Provider at this moment, and
                            // only a change to the minimum triggers adjustTeamAmount.
                            teamManagerProvider.get().adjustTeamAmount();
                            getConfig(true).applyTo(inv);
                            showPlayer(player);
                        });
            }
            case MAX_TEAM_SIZE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                player.closeInventory();
                actionResponseBuilderFactory.createChatResponseBuilder()
                        .withPlayer(player)
                        .withPattern(Pattern.compile("^\\d+$"), "A number >= 0")
                        .withQuestionLine(StringParser.parse(ColorPalette.YELLOW + "Please enter the maximum team size"))
                        .withPredicate(text -> {
                            int value = Integer.parseInt(text);
                            if (value < 1) {
                                broadcaster.sendWithPrefix(StringParser.parse(ColorPalette.RED + "The maximum team size must be at least 1"), player);
                                return false;
                            }
                            // Mirror of the minimum check; with a pending minimum of 3, entering 2
                            // is rejected and 3 is accepted.
                            if (value < teamStateManager.current(TeamConfiguration::minPlayers)) {
                                broadcaster.sendWithPrefix(StringParser.parse(ColorPalette.RED + "The maximum team size cannot be smaller than the minimum team size (" + teamStateManager.current(TeamConfiguration::minPlayers) + ")"), player);
                                return false;
                            }
                            return true;
                        })
                        .withTimeToRespond(30)
                        .withOnCancel(() -> showPlayer(player))
                        .withActionOnExpire(() -> scheduler.runTask(sillyCore.getPlugin(), () -> showPlayer(player)))
                        .ask()
                        .thenAccept(result -> {
                            SoundLibrary.INPUT_ACCEPTED.playSound(player);
                            teamStateManager.with(t -> t.withMaxPlayers(Integer.parseInt(result)));
                            getConfig(true).applyTo(inv);
                            showPlayer(player);
                        });
            }
            case TEAM_NAMES_FILE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                player.closeInventory();
                actionResponseBuilderFactory.createChatResponseBuilder()
                        .withPlayer(player)
                        .withPattern(Pattern.compile("^[a-zA-Z0-9_\\-\\.]+\\.txt$"), "A .txt file name")
                        .withQuestionLine(StringParser.parse(ColorPalette.YELLOW + "Please enter the team names file name (e.g. default.teamnames.txt)"))
                        .withTimeToRespond(30)
                        .withOnCancel(() -> showPlayer(player))
                        .withActionOnExpire(() -> scheduler.runTask(sillyCore.getPlugin(), () -> showPlayer(player)))
                        .ask()
                        .thenAccept(result -> {
                            SoundLibrary.INPUT_ACCEPTED.playSound(player);
                            // Stores the name exactly as typed; no predicate runs for this prompt,
                            // and nothing checks that the file exists.
                            teamStateManager.with(t -> t.withTeamNamesFile(result));
                            getConfig(true).applyTo(inv);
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
        // Built on first use or on demand, so the constructor and every edit share one layout
        // routine.
        if (invConfig == null || forceRecreate) {
            invConfig = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            // Every value comes from the pending state, so the menu shows unsaved edits rather
            // than the stored configuration.
            Boolean teamsEnabled = teamStateManager.current(TeamConfiguration::teamsEnabled);
            Boolean randomTeams = teamStateManager.current(TeamConfiguration::randomEnabled);
            Boolean friendlyFire = teamStateManager.current(TeamConfiguration::friendlyFire);
            Integer minTeamSize = teamStateManager.current(TeamConfiguration::minPlayers);
            Integer maxTeamSize = teamStateManager.current(TeamConfiguration::maxPlayers);
            String teamNamesFile = teamStateManager.current(TeamConfiguration::teamNamesFile);

            // Slot 10 shows lime dye when teams are on and gray when off; the lore names the
            // opposite action.
            invConfig.addContent(ItemStackBuilder.fromMaterial(teamsEnabled ? Material.LIME_DYE : Material.GRAY_DYE)
                    .setDisplayName(StringParser.parse("Teams " + (teamsEnabled ? ColorPalette.GREEN + "Enabled" : ColorPalette.RED + "Disabled")))
                    .setLore(StringParser.parse(ColorPalette.YELLOW + "Click to " + (teamsEnabled ? "disable" : "enable") + " teams")), TEAM_TOGGLE, 10);

            invConfig.addContent(ItemStackBuilder.fromMaterial(randomTeams ? Material.LIME_DYE : Material.GRAY_DYE)
                    .setDisplayName(StringParser.parse("Random Teams " + (randomTeams ? ColorPalette.GREEN + "Enabled" : ColorPalette.RED + "Disabled")))
                    .setLore(StringParser.parse(ColorPalette.YELLOW + "Click to " + (randomTeams ? "disable" : "enable") + " random teams")), RANDOM_TEAMS, 11);

            // Friendly fire uses inverted colours: red dye and red text when enabled, green when
            // disabled.
            invConfig.addContent(ItemStackBuilder.fromMaterial(friendlyFire ? Material.RED_DYE : Material.GREEN_DYE)
                    .setDisplayName(StringParser.parse("Friendly Fire " + (friendlyFire ? ColorPalette.RED + "Enabled" : ColorPalette.GREEN + "Disabled")))
                    .setLore(StringParser.parse(ColorPalette.YELLOW + "Click to " + (friendlyFire ? "disable" : "enable") + " friendly fire")), FRIENDLY_FIRE, 12);

            // Minimum and maximum sit at slots 15 and 16, and the book at slot 13 lies between the
            // toggles and the sizes.
            invConfig.addContent(ItemStackBuilder.fromMaterial(Material.BLUE_DYE)
                    .setDisplayName(StringParser.parse("Minimum Team Size: " + ColorPalette.BLUE + minTeamSize))
                    .setLore(StringParser.parse(ColorPalette.YELLOW + "Click to change")), MIN_TEAM_SIZE, 15);

            invConfig.addContent(ItemStackBuilder.fromMaterial(Material.PURPLE_DYE)
                    .setDisplayName(StringParser.parse("Maximum Team Size: " + ColorPalette.PURPLE + maxTeamSize))
                    .setLore(StringParser.parse(ColorPalette.YELLOW + "Click to change")), MAX_TEAM_SIZE, 16);

            invConfig.addContent(ItemStackBuilder.fromMaterial(Material.BOOK)
                    .setDisplayName(StringParser.parse("Team Names File: " + ColorPalette.YELLOW + teamNamesFile))
                    .setLore(StringParser.parse(ColorPalette.YELLOW + "Click to change")), TEAM_NAMES_FILE, 13);
        }
        return invConfig;
    }

    @Override
    public void handleClose(InventoryCloseEvent e) {
        // Persist changes only when the inventory was not closed by the plugin itself
        if (!e.getReason().equals(InventoryCloseEvent.Reason.PLUGIN)) {
            // getNewState hands the manager the accumulated edits, so every change since the menu
            // opened is saved in one update.
            teamConfigurationManager.update(teamStateManager.getNewState());
        }
        // The base close handling runs in both cases, after any save.
        super.handleClose(e);
    }

    @Override
    public String getInventoryPath() {
        // Returns the path key for the team settings menu from InventoryPath.
        return InventoryPath.TEAM_SETTINGS.getPath();
    }
}

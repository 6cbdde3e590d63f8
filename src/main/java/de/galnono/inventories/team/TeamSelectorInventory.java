/*
 * Shows one player a 54-slot team menu and turns their left clicks into joining a team, leaving
 * one, or scrolling. getConfig rebuilds the InventoryConfig from TeamStore and applyTo writes it
 * into the inventory. Full teams go in a block three wide and four high on the left, and teams
 * with room go in a matching block on the right. Each team item carries its team UUID as a string
 * in persistent data, and handleSlotLeftClick matches that string back against TeamStore.
 * scrollIndex is shared state: the scroll buttons change it, and the next rebuild moves both
 * blocks by whole rows.
 */
package de.galnono.inventories.team;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;

import de.galnono.ISillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.game.players.team.IGameTeam;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.config.TeamConfiguration;
import de.galnono.constants.NamespacedKeys;
import de.galnono.game.player.TeamManager;
import de.galnono.game.player.team.stores.parties.TeamStore;
import de.galnono.guice.interfaces.Broadcaster;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class TeamSelectorInventory extends IInventory {

    private final IParticipantManager participantManager;
    private final Provider<TeamConfiguration> teamConfigurationProvider;
    private final TeamStore teamStore;
    private final Provider<TeamManager> teamManagerProvider;
    private final Broadcaster broadcaster;
    /**
     * The viewer; their participant record decides which team item is highlighted and whose
     * membership a click changes.
     */
    private final Player player;

    private final Inventory inv;
    /**
     * Counts rows scrolled, not teams: the first team shown is at index scrollIndex *
     * ITEMS_PER_ROW, so scrollIndex 2 starts each block at index 6.
     */
    private int scrollIndex = 0;

    private static final int ITEMS_PER_ROW = 3;
    /**
     * Twelve teams per block, three columns by four rows, matching the four rows of slots the gray
     * filler covers.
     */
    private static final int ITEMS_PER_VIEW = ITEMS_PER_ROW * 4;

    private final static String SELECT_TEAM = "select-team";
    private final static String SELECT_TEAM_FULL = "select-team-full";

    private final static String NEXT_PAGE = "next-page";
    private final static String PREVIOUS_PAGE = "previous-page";

    /**
     * Cached layout; the click handler reads identifiers from it, so it must match what is on
     * screen.
     */
    private InventoryConfig invConfig;

    /**
     * Builds and applies the layout at once, so invConfig is set before any click reaches
     * handleSlotLeftClick.
     */
    @Inject
    public TeamSelectorInventory(IParticipantManager participantManager, ISillyCore sillyCore, TeamStore teamStore, Broadcaster broadcaster, Provider<TeamManager> teamManagerProvider, Provider<TeamConfiguration> teamConfigurationProvider, @Assisted Player player) {
        super(sillyCore.getPlugin());
        this.teamStore = teamStore;
        this.broadcaster = broadcaster;
        this.participantManager = participantManager;
        this.teamConfigurationProvider = teamConfigurationProvider;
        this.teamManagerProvider = teamManagerProvider;
        this.player = player;
        this.inv = Bukkit.createInventory(this, 9 * 6, ((Component.text("⚔ ", ColorPalette.COLOR_YELLOW)).append(Component.text("Team Selection", ColorPalette.COLOR_WHITEISH))).append(Component.text(" ⚔", ColorPalette.COLOR_YELLOW)));
        getConfig(true).applyTo(inv);
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling keeps the clicked item from being taken out of the menu.
        e.setCancelled(true);
        IParticipant participant = participantManager.getParticipant(player.getUniqueId());
        // Returns before the switch, so a viewer without a participant record can neither join
        // teams nor scroll.
        if (participant == null) {
            SoundLibrary.NO.playSound(player);
            broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_RED.asHexString() + "> You are not a participant in this game!", player);
            return;
        }
        TeamManager teamManager = teamManagerProvider.get();

        // Routes by the identifier stored on the clicked item; filler items carry NO_TEAM, which
        // matches no case, so clicking them does nothing.
        switch (invConfig.getIdentifier(e.getCurrentItem())) {
            case SELECT_TEAM -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Finds the team whose UUID string equals the value stored on the item; if that
                // team is no longer in TeamStore, team is null and the click is ignored.
                IGameTeam team = teamStore.getTeams().stream()
                        .filter(t -> Objects.equals(t.teamId().toString(), ItemStackBuilder.raw(e.getCurrentItem()).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING)))
                        .findFirst()
                        .orElse(null);
                if (team == null) return;
                // Clicking your own team takes you out of it instead of joining it.
                if (team.getTeamMembers().contains(participant)) {
                    teamManager.removeParticipant(participant);
                    return;
                }
                teamManager.addParticipant(team, participant);
            }
            // Full teams can only be left: a click removes the viewer when they are a member and
            // does nothing otherwise.
            case SELECT_TEAM_FULL -> {
                IGameTeam team = teamStore.getTeams().stream()
                        .filter(t -> Objects.equals(t.teamId().toString(), ItemStackBuilder.raw(e.getCurrentItem()).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING)))
                        .findFirst()
                        .orElse(null);
                if (team == null) return;
                if (team.getTeamMembers().contains(participantManager.getParticipant(e.getWhoClicked().getUniqueId()))) {
                    SoundLibrary.INVENTORY_CLICK.playSound(player);
                    teamManager.removeParticipant(participant);
                }
            }
            case NEXT_PAGE -> {
                // There is no bound check here; the down button only appears while a later row
                // exists, and the rebuild uses the new index.
                scrollIndex++;
                getConfig(true).applyTo(inv);
            }
            case PREVIOUS_PAGE -> {
                // The up button is only placed while scrollIndex > 0, so this click never takes
                // the index below zero.
                scrollIndex--;
                getConfig(true).applyTo(inv);
            }
        }
    }

    /**
     * Rebuilds from scratch on first use or when forced, and otherwise returns the cached layout;
     * callers that want fresh team data pass true and then call applyTo themselves.
     */
    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        if (invConfig == null || forceRecreate) {
            invConfig = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            // The filler covers the same 24 slots that fillTeamSide computes: 10-12 to 37-39 on
            // the left and 14-16 to 41-43 on the right. This leaves the middle column (slots 13,
            // 22, 31 and 40) free for the scroll buttons.
            invConfig.addContent(
                    ItemStackBuilder.fromMaterial(Material.GRAY_CONCRETE).setDisplayName(Component.text(" ")),
                    "NO_TEAM",
                    "10-12;14-16;19-21;23-25;28-30;32-34;37-39;41-43;"
            );

            TeamConfiguration teamConfig = teamConfigurationProvider.get();

            // Separate full and available teams
            List<IGameTeam> fullTeams = teamStore.getFullTeams();
            List<IGameTeam> availableTeams = teamStore.getAvailableTeams();

            // Check if we have more teams to show
            int currentStartIndex = scrollIndex * ITEMS_PER_ROW;
            // A block has more below when its list is longer than the first shown index plus
            // twelve: with 13 full teams at scrollIndex 0, 13 > 12 adds the down button. Either
            // list is enough, so the shorter block may scroll past its own end.
            boolean hasMoreFull = fullTeams.size() > currentStartIndex + ITEMS_PER_VIEW;
            boolean hasMoreAvailable = availableTeams.size() > currentStartIndex + ITEMS_PER_VIEW;

            // Add scroll buttons if there are more items
            if (hasMoreFull || hasMoreAvailable) {
                invConfig.addContent(
                        HeadsLibrary.BLACK_TRAFFIC_LIGHT_DOWN_GREEN.getStack()
                                .setDisplayName(
                                        Component.text("▼ ", ColorPalette.COLOR_GREEN)
                                                .append(Component.text("Scroll Down", ColorPalette.COLOR_WHITEISH))
                                                .append(Component.text(" ▼", ColorPalette.COLOR_GREEN))
                                )
                                .setLore(List.of(
                                        Component.empty(),
                                        Component.text("Click to view more teams", ColorPalette.COLOR_GREY)
                                )),
                        NEXT_PAGE,
                        40);
            }
            // The up button goes at slot 13, the top of the middle column; the down button above
            // goes at slot 40, the bottom of it.
            if (scrollIndex > 0) {
                invConfig.addContent(
                        HeadsLibrary.BLACK_TRAFFIC_LIGHT_UP_GREEN.getStack()
                                .setDisplayName(
                                        Component.text("▲ ", ColorPalette.COLOR_GREEN)
                                                .append(Component.text("Scroll Up", ColorPalette.COLOR_WHITEISH))
                                                .append(Component.text(" ▲", ColorPalette.COLOR_GREEN))
                                )
                                .setLore(List.of(
                                        Component.empty(),
                                        Component.text("Click to view previous teams", ColorPalette.COLOR_GREY)
                                )),
                        PREVIOUS_PAGE,
                        13);
            }

            // Handle full teams in the left section
            fillTeamSide(fullTeams, teamConfig, 0);

            // Handle available teams in the right section
            fillTeamSide(availableTeams, teamConfig, 4);
        }
        return invConfig;
    }

    /**
     * Places one block of up to twelve team items, starting at row scrollIndex, with offset 0 for
     * the left block and 4 for the right. If the list is shorter than the start index, endIndex is
     * below startIndex and nothing is placed.
     */
    private void fillTeamSide(List<IGameTeam> teamList, TeamConfiguration teamConfig, int offset) {
        IParticipant participant = participantManager.getParticipant(player.getUniqueId());
        int startIndex = scrollIndex * ITEMS_PER_ROW;
        int endIndex = Math.min(teamList.size(), startIndex + ITEMS_PER_VIEW);

        for (int i = startIndex; i < endIndex; i++) {
            IGameTeam team = teamList.get(i);
            int relativeIndex = i - startIndex;
            int row = relativeIndex / ITEMS_PER_ROW;
            int col = relativeIndex % ITEMS_PER_ROW;
            // Fills the block row by row: on the right (offset 4) the fifth team shown,
            // relativeIndex 4, is in row 1, column 1, which gives slot 10 + 4 + 9 + 1 = 24.
            int slot = 10 + offset + row * 9 + col;

            UUID teamId = team.teamId();
            // A viewer who is not a participant (a spectator) is in no team.
            boolean playerIsInTeam = participant != null && team.getTeamMembers().contains(participant);
            List<Component> lore = team.getTeamMembers().stream()
                    .map(t -> Component.text("  • ", ColorPalette.COLOR_GREY).append(Component.text(t.getName(), ColorPalette.COLOR_YELLOW)))
                    .collect(Collectors.toList());

            Material material = getMaterialBasedOnTeamSize(team);
            // A team is full once its member count reaches maxPlayers; this decides the item's
            // click identifier and its last lore line.
            boolean isFull = team.getTeamMembers().size() >= teamConfig.maxPlayers();
            String displayName = ColorPalette.WHITEISH + "Team" + ColorPalette.RED + " - " + ColorPalette.WHITEISH + team.teamName() + (isFull ? ColorPalette.RED : ColorPalette.GREEN) + " [" + team.getTeamSize() + "/" + teamConfig.maxPlayers() + "]";

            ItemStackBuilder itemStackBuilder = ItemStackBuilder.fromMaterial(material)
                    .setDisplayName(StringParser.parse(displayName))
                    .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.STRING, teamId.toString());

            // Final lore order: the current-team mark and a blank line if the viewer is a member,
            // then the header with member names or the no-members note, then a blank line, then
            // the state or action line.
            if (!lore.isEmpty()) {
                lore.addFirst(Component.text("Team Members:", ColorPalette.COLOR_WHITEISH));
            } else {
                lore.add(Component.text("No members yet", ColorPalette.COLOR_GREY).decorate(TextDecoration.ITALIC));
            }

            if (playerIsInTeam) {
                itemStackBuilder.enchant();
                lore.addFirst(Component.empty());
                lore.addFirst(
                        Component.text("✓ ", ColorPalette.COLOR_GREEN)
                                .append(Component.text("Your Current Team", ColorPalette.COLOR_YELLOW))
                );
            }

            lore.add(Component.empty());
            if (isFull) {
                lore.add(Component.text("✖ Team is Full", ColorPalette.COLOR_RED));
            } else {
                if (playerIsInTeam) {
                    lore.add(Component.text("Click to leave team", ColorPalette.COLOR_RED));
                } else {
                    lore.add(Component.text("» Click to join «", ColorPalette.COLOR_GREEN));
                }
            }

            itemStackBuilder.setLore(lore);
            // Full teams get SELECT_TEAM_FULL, so the click handler never adds anyone to them.
            invConfig.addContent(itemStackBuilder, isFull ? SELECT_TEAM_FULL : SELECT_TEAM, slot);
        }
    }

    /**
     * Picks the item color from how full the team is. An empty team is light blue and one under
     * minPlayers is cyan; otherwise its share of maxPlayers gives light blue under 25%, cyan under
     * 50%, blue under 75% and red from 75% up.
     */
    private @NonNull Material getMaterialBasedOnTeamSize(IGameTeam team) {
        TeamConfiguration teamConfig = teamConfigurationProvider.get();
        int teamSize = team.getTeamSize();
        int maxTeamSize = teamConfig.maxPlayers();
        int minTeamSize = teamConfig.minPlayers();
        // Empty team should be light blue
        if (teamSize == 0) {
            return Material.LIGHT_BLUE_CONCRETE;
        }
        // Below minimum team size should be cyan
        if (teamSize < minTeamSize) {
            return Material.CYAN_CONCRETE;
        }
        // For teams that meet minimum size, calculate percentage progress
        // considering max size as the absolute maximum
        double percentage = (teamSize * 100.0) / maxTeamSize;
        if (percentage < 25) {
            return Material.LIGHT_BLUE_CONCRETE;
        }
        if (percentage < 50) {
            return Material.CYAN_CONCRETE;
        }
        if (percentage < 75) {
            return Material.BLUE_CONCRETE;
        }
        return Material.RED_CONCRETE;
    }
}

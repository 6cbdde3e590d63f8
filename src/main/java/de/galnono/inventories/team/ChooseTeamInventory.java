/*
 * Shows one player a 54-slot team picker with two 3-by-4 grids: full teams on the left and teams
 * with free places on the right, both scrolled together one row of three at a time. getConfig
 * rebuilds the whole layout from the team manager's lists and the stored team configuration,
 * adding scroll arrows only when there is something to scroll to. fillTeamSide places one item per
 * team and stores the team id in the item's persistent data. The click handler reads that id back
 * to join or leave a team through the team manager, and the arrows change the scroll position and
 * rebuild.
 */
package de.galnono.inventories.team;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.api.core.ISillyCore;
import de.galnono.api.core.config.TeamConfigurationData;
import de.galnono.api.game.players.IParticipator;
import de.galnono.api.game.players.IParticipatorManager;
import de.galnono.api.game.players.team.IGameTeam;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.constants.NamespacedKeys;
import de.galnono.game.players.ITeamManager;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.managers.IGeneralDataManager;

import java.util.List;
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

import static de.galnono.api.constants.ColorPalette.COLOR_GREEN;
import static de.galnono.api.constants.ColorPalette.COLOR_GREY;
import static de.galnono.api.constants.ColorPalette.COLOR_RED;
import static de.galnono.api.constants.ColorPalette.COLOR_WHITEISH;
import static de.galnono.api.constants.ColorPalette.COLOR_YELLOW;
import static net.kyori.adventure.text.Component.empty;
import static net.kyori.adventure.text.Component.text;

public class ChooseTeamInventory extends IInventory {

    private final IParticipatorManager participatorManager;
    private final IGeneralDataManager generalDataManager;
    private final ITeamManager teamManager;
    private final Broadcaster broadcaster;
    /**
     * The player this menu belongs to, supplied through assisted injection; membership checks and
     * highlights are made for this player.
     */
    private final Player player;
    private final Inventory inv;
    /**
     * Scroll position counted in rows, not teams: each step shifts both grids by ITEMS_PER_ROW
     * teams.
     */
    private int scrollIndex = 0;
    private static final int ITEMS_PER_ROW = 3;
    /**
     * Four rows of three per side, matching the slot ranges covered by the gray filler.
     */
    private static final int ITEMS_PER_VIEW = 12;

    private static final String SELECT_TEAM = "select-team";
    private static final String SELECT_TEAM_FULL = "select-team-full";
    private static final String NEXT_PAGE = "next-page";
    private static final String PREVIOUS_PAGE = "previous-page";

    private InventoryConfig invConfig;

    @Inject
    public ChooseTeamInventory(IParticipatorManager participatorManager, ISillyCore sillyCore, Broadcaster broadcaster, ITeamManager teamManager, IGeneralDataManager generalDataManager, @Assisted Player player) {
        super(sillyCore.getPlugin());
        this.broadcaster = broadcaster;
        this.inv = Bukkit.createInventory(this, 54,
                text("⚔ ", COLOR_YELLOW)
                        .append(text("Team Selection", COLOR_WHITEISH))
                        .append(text(" ⚔", COLOR_YELLOW)));
        this.participatorManager = participatorManager;
        this.generalDataManager = generalDataManager;
        this.teamManager = teamManager;
        this.player = player;
        // Built last because getConfig and fillTeamSide read player and the managers, which must
        // already be assigned.
        this.getConfig(true).applyTo(this.inv);
    }

    @Override
    public @NotNull Inventory getInventory() {
        return this.inv;
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        e.setCancelled(true);
        // Without a participator for this player the click is refused with a message, and no case
        // runs.
        IParticipator participator = participatorManager.getParticipator(player.getUniqueId());
        if (participator == null) {
            SoundLibrary.NO.playSound(player);
            broadcaster.sendWithPrefix("<" + COLOR_RED.asHexString() + "> You are not a participator in this game!", player);
            return;
        }
        switch (this.invConfig.getIdentifier(e.getCurrentItem())) {
            case SELECT_TEAM -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Finds the clicked team by comparing each team id with the integer that
                // fillTeamSide stored on the item; if no team matches, the click ends silently.
                IGameTeam team = teamManager.getTeams()
                        .stream()
                        .filter(t -> t.teamId() == ItemStackBuilder.raw(e.getCurrentItem()).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.INTEGER)).findFirst().orElse(null);
                if (team == null) return;
                // Clicking your own team leaves it; clicking any other team that has room joins
                // it.
                if (team.getTeamMembers().contains(participator)) {
                    teamManager.removeParticipator(participator);
                    return;
                }
                teamManager.addParticipator(team, participator);
            }
            case SELECT_TEAM_FULL -> {
                IGameTeam team = teamManager.getTeams()
                        .stream()
                        .filter(t -> t.teamId() == ItemStackBuilder.raw(e.getCurrentItem()).getPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.INTEGER)).findFirst().orElse(null);
                if (team == null) return;
                // A full team can only be left, not joined: a click from a non-member does nothing
                // and plays no sound.
                if (!team.getTeamMembers().contains(participatorManager.getParticipator(e.getWhoClicked().getUniqueId()))) {
                    return;
                }
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                teamManager.removeParticipator(participator);
            }
            case NEXT_PAGE -> {
                // The down arrow appears only when a side has teams past the view, and the up
                // arrow only when scrollIndex is above 0, so these clicks keep the index in range.
                this.scrollIndex++;
                getConfig(true).applyTo(inv);
            }

            case PREVIOUS_PAGE -> {
                this.scrollIndex--;
                getConfig(true).applyTo(inv);
            }
        }
    }

    @Override
    public InventoryConfig getConfig(boolean forceRecreate) {
        if (this.invConfig == null || forceRecreate) {
            invConfig = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);

            // Gray filler covers both grids (columns 1 to 3 and 5 to 7, rows 1 to 4) and is added
            // before the team items that use the same slots.
            invConfig.addContent(
                    ItemStackBuilder.fromMaterial(Material.GRAY_CONCRETE).setDisplayName(text(" ")),
                    "NO_TEAM", "10-12;14-16;19-21;23-25;28-30;32-34;37-39;41-43;"
            );

            // Read fresh from the data manager on every rebuild, so sizes and colours follow the
            // saved configuration.
            TeamConfigurationData teamConfig = generalDataManager.getData().teamConfiguration();
            List<IGameTeam> fullTeams = teamManager.getFullTeams();
            List<IGameTeam> availableTeams = teamManager.getAvailableTeams();

            // E.g. with 14 available teams, scrollIndex 0 shows indices 0 to 11, and 14 > 12 adds
            // the down arrow; scrollIndex 1 shows 3 to 13, and 14 > 15 is false, so the arrow
            // disappears.
            int currentStartIndex = scrollIndex * ITEMS_PER_ROW;
            boolean hasMoreFull = fullTeams.size() > currentStartIndex + ITEMS_PER_VIEW;
            boolean hasMoreAvailable = availableTeams.size() > currentStartIndex + ITEMS_PER_VIEW;

            if (hasMoreFull || hasMoreAvailable) {
                // The down arrow sits at slot 40 and the up arrow at slot 13, in the middle column
                // below and above the grids.
                invConfig.addContent(
                        HeadsLibrary.BLACK_TRAFFIC_LIGHT_DOWN_GREEN.getStack()
                                .setDisplayName(text("▼ ", COLOR_GREEN).append(text("Scroll Down", COLOR_WHITEISH)).append(text(" ▼", COLOR_GREEN)))
                                .setLore(List.of(
                                        empty(),
                                        text("Click to view more teams", COLOR_GREY)
                                )),
                        NEXT_PAGE, 40
                );
            }

            if (scrollIndex > 0) {
                invConfig.addContent(
                        HeadsLibrary.BLACK_TRAFFIC_LIGHT_UP_GREEN.getStack()
                                .setDisplayName(text("▲ ", COLOR_GREEN).append(text("Scroll Up", COLOR_WHITEISH)).append(text(" ▲", COLOR_GREEN)))
                                .setLore(List.of(
                                        empty(),
                                        text("Click to view previous teams", COLOR_GREY)
                                )),
                        PREVIOUS_PAGE, 13
                );
            }

            // Full teams start at column 1 (offset 0) and available teams at column 5 (offset 4).
            fillTeamSide(fullTeams, teamConfig, 0);

            fillTeamSide(availableTeams, teamConfig, 4);
        }
        return this.invConfig;
    }

    private void fillTeamSide(List<IGameTeam> teamList, TeamConfigurationData teamConfig, int offset) {

        IParticipator participator = participatorManager.getParticipator(player.getUniqueId());

        int startIndex = scrollIndex * ITEMS_PER_ROW;
        // If startIndex is past a list's end, endIndex is below it and the loop places nothing, so
        // a shorter side goes empty while the other keeps scrolling.
        int endIndex = Math.min(teamList.size(), startIndex + ITEMS_PER_VIEW);

        for (int i = startIndex; i < endIndex; i++) {
            IGameTeam team = teamList.get(i);

            int relativeIndex = i - startIndex;
            int row = relativeIndex / ITEMS_PER_ROW;
            int col = relativeIndex % ITEMS_PER_ROW;

            // Maps the index to a grid slot, e.g. with offset 4, relativeIndex 5 is row 1, column
            // 2, giving 10 + 4 + 9 + 2 = slot 25.
            int slot = 10 + offset + (row * 9) + col;

            int teamId = team.teamId();
            boolean playerIsInTeam = team.getTeamMembers().contains(participator);

            List<Component> lore = team.getTeamMembers().stream()
                    .map(t -> text("  • ", COLOR_GREY).append(text(t.getName(), COLOR_YELLOW)))
                    .collect(Collectors.toList());

            Material material = getMaterialBasedOnTeamSize(team);
            // Fullness compares the member count with the configured maximum; it sets the red
            // count colour and picks which identifier the item gets.
            boolean isFull = team.getTeamMembers().size() >= teamConfig.maxTeamSize();

            // Team ids are shown one higher, so id 0 appears as Team #1.
            TextComponent displayName = text("Team #" + (teamId + 1), COLOR_WHITEISH)
                    .append(text(" [" + team.getTeamSize() + "/" + teamConfig.maxTeamSize() + "]", isFull ? COLOR_RED : COLOR_GREEN));

            ItemStackBuilder itemStackBuilder = ItemStackBuilder.fromMaterial(material)
                    .setDisplayName(displayName)
                    .setPersistentData(NamespacedKeys.INVENTORY_VALUE, PersistentDataType.INTEGER, teamId);

            if (!lore.isEmpty()) {
                lore.addFirst(text("Team Members:", COLOR_WHITEISH));
            } else {
                lore.add(text("No members yet", COLOR_GREY).decorate(TextDecoration.ITALIC));
            }

            if (playerIsInTeam) {
                itemStackBuilder.enchant();
                // Prepended in reverse order, so the check-mark line ends up on top with a blank
                // line under it, above the member list.
                lore.addFirst(empty());
                lore.addFirst(text("✓ ", COLOR_GREEN).append(text("Your Current Team", COLOR_YELLOW)));
            }

            lore.add(empty());
            // The last line names the action: full teams say so, other teams invite a join, and a
            // member of a non-full team gets no action line.
            if (isFull) {
                lore.add(text("✖ Team is Full", COLOR_RED));
            } else if (!playerIsInTeam) {
                lore.add(text("» Click to join «", COLOR_GREEN));
            }

            itemStackBuilder.setLore(lore);
            invConfig.addContent(itemStackBuilder, isFull ? SELECT_TEAM_FULL : SELECT_TEAM, slot);
        }
    }

    /**
     * Chooses the block colour from team size: an empty team is light blue and one below the
     * minimum is cyan; otherwise the share of the maximum decides, e.g. with a maximum of 4, size
     * 1 is 25% (cyan), size 2 is 50% (blue) and size 3 is 75% (red).
     */
    private @NonNull Material getMaterialBasedOnTeamSize(IGameTeam team) {
        TeamConfigurationData teamConfig = generalDataManager.getData().teamConfiguration();
        int teamSize = team.getTeamSize();
        int maxTeamSize = teamConfig.maxTeamSize();
        int minTeamSize = teamConfig.minTeamSize();

        if (teamSize == 0) {
            return Material.LIGHT_BLUE_CONCRETE;
        }
        if (teamSize < minTeamSize) {
            return Material.CYAN_CONCRETE;
        }

        double percentage = (double) teamSize * 100 / (double) maxTeamSize;

        if (percentage < 25) {
            return Material.LIGHT_BLUE_CONCRETE;
        } else if (percentage < 50) {
            return Material.CYAN_CONCRETE;
        } else if (percentage < 75) {
            return Material.BLUE_CONCRETE;
        } else {
            return Material.RED_CONCRETE;
        }
    }
}

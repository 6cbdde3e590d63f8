/*
 * Bukkit listener for the player side of the game lifecycle. On server join it applies maintenance
 * and running-game rules and registers lobby players as participants. It reacts to game, team,
 * disqualification and victory events with messages, titles, sounds, spectator mode and team
 * rebalancing. Victory handlers broadcast a ranking block framed by SEPARATOR and publish
 * GameFinishedEvent 200 ticks later. Disqualified players who may not spectate are frozen on an
 * invisible armor stand and kicked 100 ticks later; freezePlayer and unfreezePlayer track that
 * stand through the FROZEN_PLAYER persistent-data key.
 */
package de.galnono.handlers;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.ISillyCore;
import de.galnono.ItemResponseDefaults;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.events.game.GameFinishedEvent;
import de.galnono.api.events.game.players.ParticipantJoinedGameEvent;
import de.galnono.api.events.game.players.ParticipantLeftGameEvent;
import de.galnono.api.events.game.players.death.ParticipantDisqualifiedByParticipantEvent;
import de.galnono.api.events.game.players.death.ParticipantDisqualifiedEvent;
import de.galnono.api.events.game.players.team.ParticipantJoinTeamEvent;
import de.galnono.api.events.game.players.team.ParticipantLeftTeamEvent;
import de.galnono.api.events.game.players.team.TeamDisbandedEvent;
import de.galnono.api.events.game.players.team.TeamVictoryEvent;
import de.galnono.api.events.game.players.win.ParticipantVictoryEvent;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.game.players.team.IGameTeam;
import de.galnono.api.util.parser.StringParser;
import de.galnono.config.LobbyConfiguration;
import de.galnono.config.TeamConfiguration;
import de.galnono.constants.NamespacedKeys;
import de.galnono.constants.Permissions;
import de.galnono.game.player.PlayerStatsResetter;
import de.galnono.game.player.TeamManager;
import de.galnono.game.scoreboard.BukkitGameScoreboardManager;
import de.galnono.guice.factories.ParticipantFactory;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.EventPublisher;
import de.galnono.inventories.team.TeamSelectorInventory;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Guice creates a single instance per injector, so every injection point and the event
 * registration share the same handler.
 */
@Singleton
public class PlayerParticipationHandler implements Listener {
    /**
     * Bold orange rule line that opens the victory announcement and closes broadcastGameEndFooter,
     * so it frames each end-of-game block.
     */
    private static final Component SEPARATOR = Component.text("\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac", ColorPalette.COLOR_ORANGE).decorate(TextDecoration.BOLD);

    /**
     * Configurations and the team manager come through Providers and are fetched with get() at
     * each use, so every event reads whatever the provider returns at that moment rather than a
     * value captured at construction.
     */
    private final Provider<TeamConfiguration> teamConfigurationProvider;
    private final PlayerStatsResetter playerStatsResetter;
    private final BukkitGameScoreboardManager scoreboardManager;
    private final ActionResponseBuilderFactory actionFactory;
    private final IParticipantManager participantManager;
    private final ParticipantFactory participantFactory;
    private final Provider<LobbyConfiguration> lobbyConfigurationProvider;
    private final EventPublisher eventPublisher;
    private final BukkitScheduler scheduler;
    private final Provider<TeamManager> teamManagerProvider;
    private final Broadcaster broadcaster;
    private final ISillyCore sillyCore;
    private final IGame game;

    /**
     * All dependencies are injected by Guice through this constructor and stored unchanged.
     */
    @Inject
    public PlayerParticipationHandler(
            Provider<TeamConfiguration> teamConfigurationProvider,
            PlayerStatsResetter playerStatsResetter,
            BukkitGameScoreboardManager scoreboardManager,
            ActionResponseBuilderFactory actionFactory,
            IParticipantManager participantManager,
            ParticipantFactory participantFactory,
            Provider<LobbyConfiguration> lobbyConfigurationProvider,
            EventPublisher eventPublisher,
            BukkitScheduler scheduler,
            Provider<TeamManager> teamManagerProvider,
            Broadcaster broadcaster, ISillyCore sillyCore, IGame game) {
        this.teamConfigurationProvider = teamConfigurationProvider;
        this.playerStatsResetter = playerStatsResetter;
        this.scoreboardManager = scoreboardManager;
        this.actionFactory = actionFactory;
        this.participantManager = participantManager;
        this.participantFactory = participantFactory;
        this.lobbyConfigurationProvider = lobbyConfigurationProvider;
        this.eventPublisher = eventPublisher;
        this.scheduler = scheduler;
        this.teamManagerProvider = teamManagerProvider;
        this.broadcaster = broadcaster;
        this.sillyCore = sillyCore;
        this.game = game;
    }

    /**
     * Handles player joins, checking for maintenance mode, running games, and spectate settings.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        LobbyConfiguration settings = lobbyConfigurationProvider.get();

        // The maintenance check runs first, and the early return means a kicked player never gets
        // a scoreboard or a participant entry.
        if (settings.maintenanceEnabled() && !Permissions.MAINTENANCE_BYPASS.has(player)) {
            player.kick(StringParser.parse(ColorPalette.RED + "The server is currently under maintenance.<br>" +
                    ColorPalette.YELLOW + " Please try again later."));
            return;
        }

        // A player only gets here during maintenance if they were not kicked, so the reminder
        // reaches only players who hold both the bypass and the admin permission.
        if (settings.maintenanceEnabled() && Permissions.MAINTENANCE_ADMIN.has(player)) {
            broadcaster.sendWithPrefix(ColorPalette.RED + "Remember: the server is currently under maintenance!", player);
        }

        // No participant is created once the game runs; late joiners become spectators or are
        // kicked in handleMidGameJoin.
        if (game.isRunning()) {
            handleMidGameJoin(player, settings);
            return;
        }

        // Lobby path: the scoreboard is shown first, then a new participant is built from the
        // player and registered.
        scoreboardManager.showScoreboardToPlayer(player.getUniqueId());
        participantManager.addParticipant(participantFactory.createParticipant(player));
    }

    /**
     * Players with SPECTATOR_BYPASS spectate even when spectating is disabled, but this branch
     * shows them neither the scoreboard nor the notice.
     */
    private void handleMidGameJoin(Player player, LobbyConfiguration settings) {
        if (Permissions.SPECTATOR_BYPASS.has(player)) {
            playerStatsResetter.playerSpectate(player);
            return;
        }

        // Without the bypass, spectateEnabled decides between spectating with scoreboard and
        // notice, or a kick.
        if (settings.spectateEnabled()) {
            playerStatsResetter.playerSpectate(player);
            scoreboardManager.showScoreboardToPlayer(player.getUniqueId());
            broadcaster.sendWithPrefix(ColorPalette.YELLOW + "The game is already running. You are now spectating.", player);
        } else {
            player.kick(StringParser.parse(ColorPalette.RED + "Sorry, the game is running and spectating is disabled!"));
        }
    }

    /**
     * Removes players from the participant list when they quit the server.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Removal is by UUID and happens in every game state, including for spectators who were
        // never added as participants.
        participantManager.removeParticipant(event.getPlayer().getUniqueId());
    }

    /**
     * Processes participant joins to the game, handling team entry and optional participation.
     */
    @EventHandler
    public void onPlayerJoinGame(ParticipantJoinedGameEvent event) {
        // With teams enabled, the team count is adjusted before the open selector menus are
        // redrawn, so viewers see the new team set.
        if (teamConfigurationProvider.get().teamsEnabled()) {
            teamManagerProvider.get().adjustTeamAmount();
            refreshTeamInventories();
            broadcaster.sendWithPrefix(Component.text("Please join a Team using /team", ColorPalette.COLOR_YELLOW), event.getParticipant().getPlayer());
        }

        Player player = event.getParticipant().getPlayer();
        // The team branch above runs even without an online player; only the participation prompt
        // needs one and is skipped here.
        if (player == null) return;

        // When participation is optional, the new participant is asked a yes/no question; a "no"
        // removes them again in awaitPlayerResponse.
        if (lobbyConfigurationProvider.get().participationOptional()) {
            awaitPlayerResponse(player);
        }
    }

    /**
     * Scans every online player's open top inventory, and for those whose holder is a
     * TeamSelectorInventory it reapplies the config to that same inventory, so viewers see current
     * teams without reopening the menu.
     */
    private void refreshTeamInventories() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getOpenInventory().getTopInventory().getHolder() instanceof TeamSelectorInventory chooseTeam) {
                chooseTeam.getConfig(true).applyTo(chooseTeam.getInventory());
            }
        }
    }

    /**
     * Removes participants from teams when they leave the game.
     */
    @EventHandler
    public void onPlayerLeftGame(ParticipantLeftGameEvent event) {
        // The participant is removed from its team before adjustTeamAmount, so the adjustment
        // works on the remaining members.
        if (teamConfigurationProvider.get().teamsEnabled()) {
            TeamManager teamManager = teamManagerProvider.get();
            teamManager.removeParticipant(event.getParticipant());
            teamManager.adjustTeamAmount();
        }
    }

    /**
     * Handles player disqualifications, including killer messages and spectate enforcement.
     */
    @EventHandler
    public void onPlayerDisqualified(ParticipantDisqualifiedEvent event) {
        Player disqualified = event.getParticipant().getPlayer();
        // A participant without an online player produces no title, no broadcast and no spectate
        // handling at all.
        if (disqualified == null) return;

        showTitle(disqualified, "DISQUALIFIED", "Better luck next time!",
                NamedTextColor.nearestTo(ColorPalette.COLOR_RED),
                NamedTextColor.nearestTo(ColorPalette.COLOR_YELLOW));
        // The pitch of 0.5 plays the sound lower than normal.
        disqualified.playSound(disqualified.getLocation(), Sound.ENTITY_IRON_GOLEM_DEATH, 1f, 0.5f);

        broadcaster.sendWithPrefix(Component.text("You have been disqualified from the game.", ColorPalette.COLOR_RED), disqualified);

        Component message;
        // The killer variant is used only for a by-participant event whose killer is online;
        // otherwise the generic message is used.
        if (event instanceof ParticipantDisqualifiedByParticipantEvent e && e.getKiller().getPlayer() != null) {
            String killerName = e.getKiller().getPlayer().getName();
            message = StringParser.parse(ColorPalette.YELLOW + killerName + ColorPalette.RED +
                    " has disqualified " + ColorPalette.YELLOW + disqualified.getName() +
                    ColorPalette.RED + "!").color(ColorPalette.COLOR_RED);
        } else {
            message = StringParser.parse(ColorPalette.YELLOW + disqualified.getName() + ColorPalette.RED + " has been disqualified!");
        }

        // Identity comparison skips the disqualified player, who already received a personal
        // message above.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player == disqualified) continue;
            broadcaster.sendWithPrefix(message, player);
        }

        // Spectate mode is applied before the spectate-setting check, so even players who are
        // about to be kicked spend the delay as spectators.
        playerStatsResetter.playerSpectate(disqualified);

        // With spectating disabled, players holding SPECTATOR_BYPASS may stay; all others are
        // frozen and then kicked.
        if (!lobbyConfigurationProvider.get().spectateEnabled()) {
            if (Permissions.SPECTATOR_BYPASS.has(disqualified)) {
                broadcaster.sendWithPrefix(StringParser.parse(ColorPalette.RED +
                        "But you can still spectate due to your permissions!"), disqualified);
                return;
            }

            freezePlayer(disqualified);

            // Kick player after 5 seconds
            scheduler.runTaskLater(sillyCore.getPlugin(), () -> {
                // The freeze is undone before the kick, so the armor stand is removed and the
                // persistent key cleared rather than left behind. The delay of 100 ticks is 5
                // seconds at 20 ticks per second.
                unfreezePlayer(disqualified);
                disqualified.kick(StringParser.parse(ColorPalette.RED + "You have been disqualified from the game!<br>" +
                        ColorPalette.YELLOW + " Better luck next time."));
            }, 100L);
        }
    }

    /**
     * Notifies team members and the leaving player about team departures.
     */
    @EventHandler
    public void onParticipantLeftTeam(ParticipantLeftTeamEvent event) {
        // Open team selector menus are redrawn first so member counts update.
        refreshTeamInventories();
        TextComponent msg = Component.text(event.getParticipant().getName() + " has left the team.", ColorPalette.COLOR_YELLOW);
        // The notice goes to whoever getTeamMembers returns at event time.
        event.getTeam().getTeamMembers().forEach(p -> broadcaster.sendWithPrefix(msg, p.getPlayer()));

        Player player = event.getParticipant().getPlayer();
        // The leaver's own confirmation needs an online player, so an offline leaver only triggers
        // the team notice.
        if (player == null) return;
        broadcaster.sendWithPrefix(Component.text("You have left the Team!", ColorPalette.COLOR_RED), player);
    }

    /**
     * Notifies team members and the joining player about team joins.
     */
    @EventHandler
    public void onPlayerJoinTeamEvent(ParticipantJoinTeamEvent event) {
        Component joinMsg = Component.text(event.getParticipant().getName() + " has joined the team.", ColorPalette.COLOR_YELLOW);
        // The reference filter excludes the joiner, who instead gets the personal confirmation
        // below.
        event.getTeam().getTeamMembers().stream()
                .filter(t -> t != event.getParticipant())
                .forEach(p -> broadcaster.sendWithPrefix(joinMsg, p.getPlayer()));

        broadcaster.sendWithPrefix(Component.text("You have joined the Team!", ColorPalette.COLOR_GREEN),
                event.getParticipant().getPlayer());
        // Menus are redrawn after the messages, unlike the leave handler, which redraws first.
        refreshTeamInventories();
    }

    /**
     * Notifies team members when their team is disbanded.
     */
    @EventHandler
    public void onTeamDisband(TeamDisbandedEvent event) {
        Component msg = Component.text("Your team has been disbanded. Please join another team.", ColorPalette.COLOR_RED);
        // Offline members are skipped, so only online members learn of the disband.
        event.getTeam().getTeamMembers().forEach(t -> {
            if (t.getPlayer() != null) broadcaster.sendWithPrefix(msg, t.getPlayer());
        });
    }

    /**
     * Handles individual player victory announcements and rankings.
     */
    @EventHandler
    public void onParticipantWin(ParticipantVictoryEvent event) {
        // The announcement is built first, then the winner is put into spectate mode, then the
        // shared footer schedules the game-finished event.
        handleSinglePlayerWin(event.getParticipant());
        playerStatsResetter.playerSpectate(event.getParticipant().getPlayer());
        broadcastGameEndFooter();
    }

    /**
     * Handles team victory announcements and rankings.
     */
    @EventHandler
    public void onTeamWin(TeamVictoryEvent event) {
        // The team path puts winners into spectate mode inside handleTeamWin, then uses the same
        // footer as the single-player path.
        handleTeamWin(event.getTeam());
        broadcastGameEndFooter();
    }

    /**
     * Every online member is set to spectate and gets the victory title and sound. The broadcast
     * then lists up to five members of the winning team by kill count, with disqualified members
     * included and tagged.
     */
    private void handleTeamWin(IGameTeam team) {
        for (IParticipant member : team.getTeamMembers()) {
            Player p = member.getPlayer();
            if (p != null) {
                playerStatsResetter.playerSpectate(p);
                showTitle(p, "VICTORY!", "Your team won!",
                        NamedTextColor.nearestTo(ColorPalette.COLOR_GREEN),
                        NamedTextColor.nearestTo(ColorPalette.COLOR_YELLOW));
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            }
        }
        broadcaster.broadcast(SEPARATOR);
        broadcaster.broadcast(Component.text("       TEAM GAME ENDED", ColorPalette.COLOR_RED, TextDecoration.BOLD));
        broadcaster.broadcast(Component.empty());
        broadcaster.broadcast(Component.text("   Winning Team - Top Players:", ColorPalette.COLOR_YELLOW));
        broadcaster.broadcast(Component.empty());

        // Sorted by victim count, highest first; because sorted is stable on an ordered stream,
        // ties keep team order. Example: kills 4, 7, 2 become ranks 1 (7), 2 (4), 3 (2).
        List<IParticipant> sortedMembers = team.getTeamMembers().stream()
                .sorted(Comparator.comparingInt((IParticipant p) -> p.getVictims().size()).reversed())
                .limit(5L)
                .toList();

        for (int i = 0; i < sortedMembers.size(); i++) {
            broadcastTeamMemberStats(sortedMembers.get(i), i + 1);
        }
        broadcaster.broadcast(Component.empty());
    }

    /**
     * The winner's name falls back to "Unknown" when the player is offline. The top-three list
     * comes from the participant manager's global ranking, not only the winner.
     */
    private void handleSinglePlayerWin(IParticipant participant) {
        Player winner = participant.getPlayer();
        String winnerName = winner != null ? winner.getName() : "Unknown";

        if (winner != null) {
            showTitle(winner, "VICTORY!", "You are the Champion",
                    NamedTextColor.nearestTo(ColorPalette.COLOR_GREEN),
                    NamedTextColor.nearestTo(ColorPalette.COLOR_YELLOW));
            winner.playSound(winner.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
        }

        broadcaster.broadcast(SEPARATOR);
        broadcaster.broadcast(Component.text("          GAME ENDED", ColorPalette.COLOR_RED, TextDecoration.BOLD));
        broadcaster.broadcast(Component.empty());
        broadcaster.broadcast(Component.text("   Winner: ", ColorPalette.COLOR_YELLOW)
                .append(Component.text(winnerName, ColorPalette.COLOR_GREEN, TextDecoration.BOLD))
                .append(Component.text(" ♛", ColorPalette.COLOR_ORANGE)));
        broadcaster.broadcast(Component.empty());
        broadcaster.broadcast(Component.text("   Top Players:", ColorPalette.COLOR_YELLOW));

        printTopPlayers(3);
    }

    /**
     * Shared closing lines for both victory paths. GameFinishedEvent is published 200 ticks later,
     * 10 seconds at 20 ticks per second, so the announcement stays readable in the meantime.
     */
    private void broadcastGameEndFooter() {
        broadcaster.broadcast(Component.empty());
        broadcaster.broadcast(StringParser.parse(ColorPalette.ORANGE + "<s=bold>Thank you for playing!"));
        broadcaster.broadcast(SEPARATOR);
        scheduler.runTaskLater(sillyCore.getPlugin(), () -> {
            eventPublisher.publish(new GameFinishedEvent(game));
        }, 200L);
    }

    /**
     * Prompts players to confirm participation if configured as optional.
     */
    private void awaitPlayerResponse(Player player) {
        // Any open inventory is closed before the question is presented.
        player.closeInventory();
        ItemResponseDefaults
                .requestYesNo(
                        actionFactory.createItemResponseBuilder()
                                .withPlayer(player)
                                .withQuestionLine(StringParser.parse(ColorPalette.YELLOW + "Do you want to participate?"))
                )
                .thenAccept(answer -> {
                    if (answer) {
                        broadcaster.sendWithPrefix(StringParser.parse(ColorPalette.GREEN + "You are now participating!"), player);
                    } else {
                        broadcaster.sendWithPrefix(StringParser.parse(ColorPalette.RED + "You are not participating!"), player);
                        participantManager.removeParticipant(player.getUniqueId());
                    }
                });
    }

    /**
     * Bold title with a 0.5 s fade-in, 3 s stay and 1 s fade-out.
     */
    private void showTitle(Player player, String title, String subtitle, NamedTextColor titleColor, NamedTextColor subColor) {
        player.showTitle(Title.title(
                Component.text(title, titleColor, TextDecoration.BOLD),
                Component.text(subtitle, subColor),
                Title.Times.times(Duration.ofMillis(500), Duration.ofMillis(3000), Duration.ofMillis(1000))
        ));
    }

    /**
     * Builds one ranking line. Rank 1 gets a crown after the name, and disqualified members get a
     * tag after the kill count, for example "   1. Name ♛ (7 kills) [DISQUALIFIED]".
     */
    private void broadcastTeamMemberStats(IParticipant member, int rank) {
        String name = member.getName();
        Component rankPrefix = Component.text("   " + rank + ". ", ColorPalette.COLOR_ORANGE);
        Component nameComp = Component.text(name, ColorPalette.COLOR_GREEN, TextDecoration.BOLD);
        Component killsComp = Component.text(" (" + member.getVictims().size() + " kills)", NamedTextColor.GRAY);

        if (rank == 1) {
            nameComp = nameComp.append(Component.text(" ♛", ColorPalette.COLOR_ORANGE));
        }

        Component line = rankPrefix.append(nameComp).append(killsComp);
        if (member.isDisqualified()) {
            line = line.append(Component.text(" [DISQUALIFIED]", ColorPalette.COLOR_RED));
        }
        broadcaster.broadcast(line);
    }

    /**
     * Uses the manager's ranking order as given. Math.min guards short lists: with 2 participants
     * and a limit of 3, two lines are printed. A 25-dash divider follows, then each listed online
     * player privately gets their rank.
     */
    private void printTopPlayers(int limit) {
        List<IParticipant> ranked = participantManager.getParticipantRanks();
        for (int i = 0; i < Math.min(limit, ranked.size()); i++) {
            IParticipant participant = ranked.get(i);
            int kills = participant.getVictims().size();
            broadcaster.broadcast("   " + (i + 1) + ". " + ColorPalette.GREEN + participant.getName() +
                    ColorPalette.GREY + " (" + kills + " kills)");
        }

        broadcaster.broadcast(Component.empty());
        broadcaster.broadcast(ColorPalette.YELLOW + "  " + "-".repeat(25));
        broadcaster.broadcast(Component.empty());

        for (int i = 0; i < Math.min(limit, ranked.size()); i++) {
            IParticipant participant = ranked.get(i);
            Player player = participant.getPlayer();
            if (player != null) {
                broadcaster.sendWithPrefix(ColorPalette.RED + "You are ranked #" + (i + 1) +
                        " with " + participant.getVictims().size() + " kills!", player);
            }
        }
    }

    /**
     * Any previous stand is removed first, so repeated calls never leave an orphaned stand or
     * overwrite its key. The player rides an invisible, gravity-less, invulnerable marker stand at
     * their location, and the stand's UUID is stored as a string under FROZEN_PLAYER for
     * unfreezePlayer.
     */
    public void freezePlayer(Player player) {
        unfreezePlayer(player);
        ArmorStand stand = player.getWorld().spawn(player.getLocation(), ArmorStand.class, armorStand -> {
            armorStand.setVisible(false);
            armorStand.setGravity(false);
            armorStand.setInvulnerable(true);
            armorStand.setMarker(true);
        });
        stand.addPassenger(player);
        player.getPersistentDataContainer().set(NamespacedKeys.FROZEN_PLAYER, PersistentDataType.STRING, stand.getUniqueId().toString());
    }

    public void unfreezePlayer(Player player) {
        // Without the key there is nothing to undo.
        if (!player.getPersistentDataContainer().has(NamespacedKeys.FROZEN_PLAYER, PersistentDataType.STRING)) return;
        String standUuid = player.getPersistentDataContainer().get(NamespacedKeys.FROZEN_PLAYER, PersistentDataType.STRING);
        // The key is cleared before the entity lookup, so a stale key disappears even when the
        // stand no longer exists; in that case the player is not ejected.
        player.getPersistentDataContainer().remove(NamespacedKeys.FROZEN_PLAYER);
        if (standUuid == null) return;
        Entity armorStand = Bukkit.getEntity(UUID.fromString(standUuid));
        if (armorStand == null) return;
        // The player is ejected before the stand is removed.
        player.eject();
        armorStand.remove();
    }
}

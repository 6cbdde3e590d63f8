/*
 * Drives a simulated server with ServerTest's script commands and checks what players receive,
 * what their sidebars show and why they are kicked. The four tests run in order on one shared
 * server, so state carries over from one test to the next. Alice joins as op in the first test and
 * makes every menu click after that. Maintenance is switched on and then back off inside the first
 * test. Vic, who joins in the third test, is still online when the fourth test starts the game.
 */
package de.galnono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Players in the lobby: joining and quitting, /team and the lobby restrictions; last, joining a running game. The
 * data folder starts with one phase (test resources), so a game can be started.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LobbyJobsTest extends ServerTest {

    /**
     * Each sidebar line is serialized to plain text and must equal the expected line exactly;
     * containing it is not enough.
     */
    private static boolean sidebarShows(String player, String line) {
        return player(player).getScoreboard().sidebar().stream()
                .anyMatch(l -> PlainTextComponentSerializer.plainText().serialize(l).equals(line));
    }

    @Test
    @Order(1)
    void joiningAndQuittingMakeAndRemoveParticipants() {
        // The 20 ticks run before any assertion, so the join message and the sidebar count are
        // read only after the server has processed them.
        run("join Alice op", "join Bob", "tick 20");
        assertTrue(player("Alice").getReceived().contains("SC » [+] Bob has joined the game!"));
        assertTrue(sidebarShows("Bob", "Players: 2"));
        // Bob is gone after quitting, so the drop from 2 players to 1 is read from Alice's
        // sidebar.
        run("quit Bob", "tick 20");
        assertTrue(player("Alice").getReceived().contains("SC » [-] Bob has left the game!"));
        assertTrue(sidebarShows("Alice", "Players: 1"));

        // maintenance on: a player without the bypass is kicked, an op is reminded and joins
        run("Alice /sic", "Alice click 10", "Alice click 13", "Alice click 12");
        // Carol joins through server.join rather than the join script, which keeps a Player
        // reference whose kick reason can still be read after the kick.
        Player carol = server.join("Carol", false);
        run("join Dave op", "tick 20");
        assertTrue(PlainTextComponentSerializer.plainText().serialize(carol.getKickReason()).startsWith("The server is currently under maintenance."));
        assertTrue(player("Dave").getReceived().contains("SC » Remember: the server is currently under maintenance!"));
        // Only Alice and Dave are counted, so the kicked Carol is not a participant.
        assertTrue(sidebarShows("Dave", "Players: 2"));
        // This click runs before the next test, which joins Tom and Uma without op, so it must
        // leave joining open to them.
        run("Alice click 12", "quit Dave");
    }

    @Test
    @Order(2)
    void teamCommandFollowsTheTeamSettings() {
        // Tom is not op.
        run("join Tom", "Tom /team");
        assertEquals("SC » Teams are currently disabled!", last("Tom"));

        run("Alice /sic", "Alice click 10", "Alice click 12", "Alice click 10", "Alice close", "join Uma", "Uma /team");
        // Uma joins after the setting change, and /team now opens the selection menu.
        assertEquals("⚔ Team Selection ⚔", openTitle("Uma"));
        // Clicking the same entry a second time takes Uma back out of the team.
        run("Uma click 14");
        assertEquals("SC » You have joined the Team!", last("Uma"));
        run("Uma click 14");
        assertEquals("SC » You have left the Team!", last("Uma"));

        run("Alice /sic", "Alice click 10", "Alice click 12", "Alice click 11", "Alice close", "Uma /team");
        // After the setting changes once more, /team answers with a refusal instead of opening the
        // menu.
        assertEquals("SC » Teams are set to random, you cannot choose a team!", last("Uma"));
        run("quit Tom", "quit Uma");
    }

    @Test
    @Order(3)
    void lobbyRestrictionsApplyAtOnceAndAreSaved() throws IOException {
        // Two stone blocks are placed so that one can be broken with the restriction on and the
        // other after it is turned off.
        run("join Vic", "setblock 3 64 3 stone", "setblock 4 64 4 stone",
                "Alice /sic", "Alice click 10", "Alice click 10", "Alice click 2", "Vic break 3 64 3");
        assertEquals("break cancelled", last("Vic"));
        // The block still being stone shows that the break was cancelled in the world, not only
        // reported as cancelled.
        assertEquals(Material.STONE, server.getWorlds().getFirst().getBlockAt(3, 64, 3).getType());
        // The restriction is written to the file at once and is named there by its event,
        // "TBlockBreakEvent".
        assertTrue(Files.readString(dataFolder.resolve("SillyCore/Lobby-Settings.json")).contains("\"TBlockBreakEvent\""));

        // The same click turns the restriction off again, and Vic's second break goes through.
        run("Alice click 2", "Vic break 4 64 4");
        assertEquals("broke the block", last("Vic"));
    }

    @Test
    @Order(4)
    void aPlayerJoiningARunningGameSpectatesOrIsKicked() throws InterruptedException {
        run("Alice /sic", "Alice click 43");
        // until polls for the message instead of ticking a fixed count, because the preparation
        // finishes at no fixed tick.
        until(() -> received("Alice", "Game prepared!"));
        // a second start while the countdown runs starts no second countdown
        run("Alice /sic", "Alice click 43");
        until(() -> sidebarShows("Alice", "Status: Started"));
        run("tick 40");
        // Exactly one "Game starts now" after the extra 40 ticks shows that only one countdown
        // ran.
        assertEquals(1, player("Alice").getReceived().stream().filter("SC » Game starts now"::equals).count());

        Player gus = server.join("Gus", false);
        // Gus is not op, and with spectating disabled a join during a running game is refused with
        // this kick reason.
        assertEquals("Sorry, the game is running and spectating is disabled!", PlainTextComponentSerializer.plainText().serialize(gus.getKickReason()));
        run("Alice /sic", "Alice click 10", "Alice click 13", "Alice click 10", "join Hana");
        assertEquals("SC » The game is already running. You are now spectating.", last("Hana"));
        // After the clicks, Hana is let in as a spectator in adventure mode instead of being
        // kicked.
        assertEquals(GameMode.ADVENTURE, player("Hana").getGameMode());
    }
}

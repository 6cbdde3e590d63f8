/*
 * An end-to-end test whose five ordered steps share one server, one set of players and a static
 * event log. Each step starts from the state the previous one left. In order, they run a game
 * started by the player-count countdown, its phases ending as players leave, a second game driven
 * through the /sic menu with reloaded settings, a third ended by disqualifications, and a
 * countdown made moot by a manual start.
 */
package de.galnono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galnono.api.events.game.GameFinishedEvent;
import de.galnono.api.events.game.StartGameEvent;
import de.galnono.api.game.GameState;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.WorldBorder;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * One server (test resources GameFlowJobsTest/): automation starts a game, its phases run out, the main menu drives a
 * second game, and a third ends with a death and a victory.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameFlowJobsTest extends ServerTest {
    /**
     * Filled by the listener below and never cleared, so the first test can expect exactly one
     * start while later tests check only the last entry.
     */
    static final List<String> events = new ArrayList<>();

    /**
     * Registered once, under SillyCore, before any test runs, so the start and finish of every
     * game are recorded.
     */
    @BeforeAll
    static void listen() {
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void on(StartGameEvent e) {
                events.add("start");
            }

            @EventHandler
            void on(GameFinishedEvent e) {
                events.add("finished");
            }
        }, SillyCore.getInstance());
    }

    static GameState state() {
        return SillyCore.getInstance().getCoreActions().getGameState();
    }

    static String phase() {
        // Null between games; the tests use this null as the sign that no phase is running.
        var phase = SillyCore.getInstance().getCoreActions().getGame().getCurrentPhaseSchedule();
        return phase == null ? null : phase.name();
    }

    /**
     * The size of the world border is its side length, which is twice the configured radius.
     */
    static WorldBorder border() {
        return server.getWorld("world").getWorldBorder();
    }

    @Test
    @Order(1)
    void automationCountsDownAbortsAndStartsTheGame() throws InterruptedException {
        // Two players start the ten-second countdown; when Bob leaves, the count drops below the
        // threshold and the countdown aborts.
        run("join Alice op", "join Bob", "tick");
        assertEquals("bossbar: Game starts in: 10s", last("Alice"));
        run("quit Bob");
        assertTrue(received("Alice", "Start aborted! Not enough players to begin."));

        // The third player reaches the fast threshold, whose delay is 0.
        run("join Bob", "join Carl");
        until(() -> state() == GameState.STARTED);
        assertTrue(received("Alice", "Game prepared!"));
        // Exactly one start so far, because this test runs first and the log began empty.
        assertEquals(List.of("start"), events);
        run("Alice break 3 60 3");
        assertEquals("broke the block", last("Alice"));
    }

    @Test
    @Order(2)
    void phasesRunInOrderMoveTheBorderAndEnd() throws InterruptedException {
        assertEquals("One", phase());
        // the phase's target is a radius of 50
        assertEquals(100, border().getSize());
        assertEquals(2, border().getTransitionSeconds());

        until(() -> "Two".equals(phase()));

        // Two ends when fewer than its 2 participants remain, and it is the last phase.
        run("quit Carl", "tick 40");
        // Carl leaving leaves Alice and Bob, which is two and so not fewer than 2, so phase Two
        // goes on.
        assertEquals("Two", phase());
        run("quit Bob", "tick 40");
        // Bob leaving leaves one player, so the last phase ends the game and no phase remains.
        assertNull(phase());
        assertEquals(GameState.WAITING, state());
    }

    @Test
    @Order(3)
    void theMainMenuPreparesStartsSkipsStopsAndReloads() throws IOException, InterruptedException {
        var folder = dataFolder.resolve("SillyCore");
        // Lobby settings with automation off and block breaking disallowed, plus a map whose
        // border radius is 80.
        Files.writeString(folder.resolve("Lobby-Settings.json"),
                "{\"spectate-enabled\":false,\"disallowed-events\":[\"TBlockBreakEvent\"],\"automation\":{\"enabled\":false}}");
        Files.writeString(folder.resolve("Map-Settings.json"), "{\"border-radius\":80,\"name\":\"world\"}");
        // Slot 13 followed by use 0 reloads the plugin, which reads both files; radius 80 gives a
        // border of 160.
        run("Alice /sic", "Alice click 13", "Alice use 0", "tick 2");
        assertTrue(received("Alice", "Plugin reloaded successfully"));
        assertEquals(160, border().getSize());

        run("join Bob", "join Carl", "tick 40");
        // With automation off, three players and 40 ticks start nothing.
        assertEquals(GameState.WAITING, state());
        // Slot 34 prepares and slot 43 then starts; later, in a running game, the same slots skip
        // a phase and stop the game.
        run("Alice /sic", "Alice click 34");
        until(() -> state() == GameState.PREPARED);
        run("Alice /sic", "Alice click 43");
        until(() -> state() == GameState.STARTED);
        assertEquals("One", phase());

        run("Alice /sic", "Alice click 34", "Alice use 0");
        assertEquals("Two", phase());
        run("Bob damage 1 by Alice");
        assertEquals("damage cancelled", last("Bob"));

        run("Alice /sic", "Alice click 43", "Alice use 0", "tick 20");
        assertEquals(GameState.WAITING, state());
        assertTrue(received("Alice", "Game stopped successfully"));
        // the phase and its actions end and the lobby restrictions are back; no answered prompt counts on
        assertNull(phase());
        run("Bob damage 1 by Alice", "Alice break 3 60 3");
        assertEquals("took 1.0 damage", last("Bob"));
        assertEquals("break cancelled", last("Alice"));
        assertFalse(received("Alice", "You have 29 seconds to respond"));
    }

    @Test
    @Order(4)
    void aDeathDisqualifiesAndTheLastOneStandingWins() throws InterruptedException {
        // Slot 43 starts a game straight from WAITING, with Alice, Bob and Carl online from the
        // previous test.
        run("Alice /sic", "Alice click 43");
        until(() -> state() == GameState.STARTED);
        run("Bob kill");
        assertEquals("death cancelled", last("Bob"));
        assertTrue(received("Bob", "title: DISQUALIFIED | Better luck next time!"));
        assertTrue(received("Alice", "Bob has been disqualified!"));
        assertEquals(GameMode.ADVENTURE, player("Bob").getGameMode());

        // Spectating is off: Bob is held, then kicked; he stays counted as disqualified.
        assertTrue(player("Bob").getVehicle() != null);
        run("tick 101");
        assertNull(player("Bob"));

        run("Carl kill by Alice");
        assertTrue(received("Alice", "Alice has disqualified Carl!"));
        assertTrue(received("Alice", "title: VICTORY! | You are the Champion"));
        // Carl, the last player disqualified, receives the ranking, which puts Alice first with
        // one kill.
        assertTrue(received("Carl", "1. Alice (1 kills)"));
        run("tick 201");
        // The finish event arrives within 201 ticks of the victory, and the lobby state returns
        // after 202 more.
        assertEquals("finished", events.getLast());
        run("tick 202");
        assertEquals(GameState.WAITING, state());
        // Carl was kicked too; Alice, the one online, is a participant again.
        assertEquals(List.of("Alice"), SillyCore.getInstance().getCoreActions().getParticipantManager().getAllParticipants()
                .stream().map(p -> p.getName()).toList());
    }

    @Test
    @Order(5)
    void aManualStartEndsTheAutomationCountdown() throws IOException, InterruptedException {
        // Two players now reach the slow threshold, whose start waits 2 seconds; the fast
        // threshold of 9 cannot be reached.
        Files.writeString(dataFolder.resolve("SillyCore/Lobby-Settings.json"), "{\"spectate-enabled\":false,\"automation\":{\"enabled\":true,"
                + "\"players-threshold-countdown-slow\":2,\"players-threshold-countdown-fast\":9,\"delay-slow-start\":2}}");
        run("Alice /sic", "Alice click 13", "Alice use 0", "tick 2", "join Bob", "tick");
        assertTrue(received("Alice", "bossbar: Game starts in: 2s"));
        run("Alice /sic", "Alice click 43");
        until(() -> state() == GameState.STARTED);
        // Counted after the manual start, so any prepare the countdown sends later would raise
        // this number.
        long prepared = player("Alice").getReceived().stream().filter(m -> m.contains("Game prepared!")).count();

        // the countdown runs on the wall clock
        Thread.sleep(2500);
        // After the 2.5 seconds, which pass the 2-second delay, 100 more ticks give any leftover
        // countdown every chance to fire.
        for (int i = 0; i < 100; i++) {
            server.tick(1);
            Thread.sleep(1);
        }
        // The game is still the manual one and no second prepare arrived, so the countdown ended
        // with the manual start.
        assertEquals(GameState.STARTED, state());
        assertEquals(prepared, player("Alice").getReceived().stream().filter(m -> m.contains("Game prepared!")).count());
    }
}

/*
 * Plays one game with Alice, Bob and Carl and checks the sidebar lines and the sillycore
 * PlaceholderAPI placeholders at each stage. The tests run in a fixed order because the second
 * continues the game the first started and uses its kill. board turns each sidebar line into plain
 * text, and papi resolves a text for one player.
 */
package de.galnono;

import static de.galnono.PhaseJobsTest.untilPhase;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * One game (test resources ScoreboardPlaceholderJobsTest/): phase "Deathmatch" has its own sidebar, phase "Quiet" a
 * disabled one; the sidebar refreshes every 40 ticks.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScoreboardPlaceholderJobsTest extends ServerTest {

    static List<String> board(String player) {
        return player(player).getScoreboard().sidebar().stream().map(PlainTextComponentSerializer.plainText()::serialize).toList();
    }

    static String papi(String player, String text) {
        return PlaceholderAPI.setPlaceholders(player(player), text);
    }

    @Test
    @Order(1)
    void sidebarShowsTheLinesOfTheLobbyOrOfThePhaseRefreshedOnItsInterval() throws InterruptedException {
        // The 40 ticks cover one refresh interval, so the lobby lines are already shown.
        run("join Alice op", "join Bob", "join Carl", "tick 40");
        assertEquals(List.of("Lobby", "Status: Waiting", "Players: 3"), board("Bob"));

        // Slot 43 of the /sic menu starts the game.
        run("Alice /sic", "Alice click 43");
        untilPhase("Deathmatch");
        assertEquals(List.of("Deathmatch", "Phase: Deathmatch", "Kills: 0", "State: Alive"), board("Alice"));
        run("Carl kill by Alice");
        // The kill is not shown until the next refresh.
        assertEquals(List.of("Deathmatch", "Phase: Deathmatch", "Kills: 0", "State: Alive"), board("Alice"));
        server.tick(40);
        assertEquals(List.of("Deathmatch", "Phase: Deathmatch", "Kills: 1", "State: Alive"), board("Alice"));
        assertEquals(List.of("Deathmatch", "Phase: Deathmatch", "Kills: 0", "State: Dead"), board("Carl"));

        untilPhase("Quiet"); // its own entry is disabled; Carl, disqualified, has been kicked
        // The disabled entry for Quiet falls back to the lobby lines, which now show Started and
        // two players.
        assertEquals(List.of("Lobby", "Status: Started", "Players: 2"), board("Alice"));
    }

    @Test
    @Order(2)
    void placeholdersResolveToTheGamesValues() throws InterruptedException {
        untilPhase("Quiet"); // Carl was killed by Alice in the test before, and has left
        // An indexed rule or name is 1-based, and an index past the end, such as rules_3 here,
        // resolves to n/a.
        assertEquals("Started Quiet 2 2 BlockBreakEvent n/a", papi("Bob", "%sillycore_game_status% %sillycore_game_phase_name% "
                + "%sillycore_game_phase_playersmin% %sillycore_game_phase_rules% %sillycore_game_phase_rules_1% %sillycore_game_phase_rules_3%"));
        assertEquals("2 2 Alice, Bob Bob n/a", papi("Bob", "%sillycore_game_participants_count% %sillycore_game_participants_alive% "
                + "%sillycore_game_participants_list% %sillycore_game_participants_list_2% %sillycore_game_participants_list_3%"));
        assertEquals("Alice Carl Alice Alice 1 n/a", papi("Bob", "%sillycore_game_participants_top_kills% "
                + "%sillycore_game_participants_last_death% %sillycore_game_participants_last_kill% "
                + "%sillycore_game_participants_rank_1_name% %sillycore_game_participants_rank_1_kills% %sillycore_game_participants_rank_2_kills%"));
        // Ranks follow kills: Alice, with 1 kill, is 1st, and Bob, with 0, is 2nd.
        assertEquals("1 1st Alive | 0 2nd Alive", papi("Alice", "%sillycore_player_kills% %sillycore_player_rank% %sillycore_player_alive%")
                + " | " + papi("Bob", "%sillycore_player_kills% %sillycore_player_rank% %sillycore_player_alive%"));
        // Unknown keys are left in the text unchanged.
        assertEquals("%sillycore_foo% %sillycore_player_bogus%", papi("Bob", "%sillycore_foo% %sillycore_player_bogus%"));

        int left = Integer.parseInt(papi("Bob", "%sillycore_game_phase_timeleft%"));
        // Twenty ticks make one second, so the time left drops by exactly 1.
        server.tick(20);
        assertEquals(left - 1, Integer.parseInt(papi("Bob", "%sillycore_game_phase_timeleft%")));

        // Once no phase is left, the game status returns to Waiting.
        untilPhase("n/a");
        assertEquals("Waiting", papi("Bob", "%sillycore_game_status%"));
    }
}

package de.galnono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galnono.api.game.GameState;
import de.galnono.api.game.players.IParticipant;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Teams of 2 (test resources TeamJobsTest/; the names file is not found, so the names are the bundled ones) with the
 * Parties stand-in.
 */
class TeamJobsTest extends ServerTest {

    /**
     * Collects the menu names in slots 0 to 53 that start with "Team - ", closing the menu
     * afterwards.
     */
    static List<String> teamsShown(String player) {
        run(player + " /team");
        List<String> teams = new ArrayList<>();
        for (int slot = 0; slot < 54; slot++) {
            String name = slotName(player, slot);
            if (name != null && name.startsWith("Team - ")) {
                teams.add(name);
            }
        }
        run(player + " close");
        return teams;
    }

    @Test
    void teamsFollowTheCountPartiesJoinTogetherAndATeamWins() throws InterruptedException {
        // Teams of 2: one team for 1 or 2 players, then max(ceil(n/2), floor(n/2)).
        run("join Alice op");
        assertEquals(List.of("Team - Red [0/2]"), teamsShown("Alice"));
        run("join Bob", "join Carl");
        // Three players give ceil(3/2) = 2 teams, and five give 3.
        assertEquals(2, teamsShown("Alice").size());
        run("join Dave", "join Eve");
        assertEquals(3, teamsShown("Alice").size());

        // Carl's party has three members, one more than a team holds.
        run("party Alice Bob", "party Carl Dave Eve");
        run("Bob /team", "Bob click 14");
        // Only a party's leader may choose a team for it.
        assertTrue(received("Bob", "You are not the leader of your party."));
        run("Alice /team", "Alice click 14");
        // The leader's click moves the whole party, Bob included.
        assertTrue(received("Bob", "You have joined the Team!"));
        assertEquals(player("Alice").getUniqueId(), teammateOf("Bob").getUuid());
        run("Carl /team", "Carl click 14");
        assertTrue(received("Carl", "Your group is too large for this team."));

        // The start puts everyone without a team into one, then the last team standing wins.
        run("Alice /sic", "Alice click 43");
        until(() -> SillyCore.getInstance().getCoreActions().getGameState() == GameState.STARTED);
        assertTrue(SillyCore.getInstance().getCoreActions().getParticipantManager().getAllParticipants().stream()
                .allMatch(p -> p.getTeam() != null));
        // a spectator sees the teams but can't join one
        run("join Fay", "Fay /team", "Fay click 14");
        assertEquals("SC »  You are not a participant in this game!", last("Fay"));
        // With Carl, Dave and Eve dead, only Alice and Bob's team is left.
        run("Carl kill by Alice", "Dave kill by Alice", "Eve kill by Bob");
        assertTrue(received("Bob", "title: VICTORY! | Your team won!"));
        assertTrue(received("Eve", "TEAM GAME ENDED"));
    }

    /**
     * First other member of the player's team; throws if the player is alone in it.
     */
    static IParticipant teammateOf(String player) {
        return SillyCore.getInstance().getCoreActions().getParticipantManager().getParticipant(player(player).getUniqueId())
                .getTeam().getTeamMembers().stream().filter(p -> !p.getName().equals(player)).findFirst().orElseThrow();
    }
}

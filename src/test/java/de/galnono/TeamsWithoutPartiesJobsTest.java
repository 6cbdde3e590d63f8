/*
 * Drives a server without the Parties plug-in through text commands: four players join, and Alice,
 * who joined with op, opens /sic and clicks menu slots to change the team setting and start the
 * game. The test then waits for STARTED and checks that the injector gives CustomTeamManagerImpl
 * as the team manager. Alice kills every participant outside her team, and the test expects her
 * victory title.
 */
package de.galnono;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galnono.api.game.GameState;
import de.galnono.api.game.players.IParticipant;
import de.galnono.game.player.TeamManager;
import de.galnono.game.player.team.CustomTeamManagerImpl;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * A server without Parties (test resources TeamsWithoutPartiesJobsTest/: teams of 2, switched off at the start).
 */
@Tag("without-parties")
class TeamsWithoutPartiesJobsTest extends ServerTest {

    @Test
    void teamsSwitchedOnWithPlayersOnlineAreFilledAtTheStartAndATeamWins() throws InterruptedException {
        run("join Alice op", "join Bob", "join Carl", "join Dave");
        run("Alice /sic", "Alice click 10", "Alice click 12", "Alice click 10", "Alice close");
        run("Alice /sic", "Alice click 43");
        until(() -> SillyCore.getInstance().getCoreActions().getGameState() == GameState.STARTED);
        assertInstanceOf(CustomTeamManagerImpl.class, SillyCore.getInjector().getInstance(TeamManager.class));

        IParticipant alice = SillyCore.getInstance().getCoreActions().getParticipantManager().getParticipant(player("Alice").getUniqueId());
        for (IParticipant participant : SillyCore.getInstance().getCoreActions().getParticipantManager().getAllParticipants()) {
            // Participants on Alice's team, Alice included, are skipped, so only the other teams
            // die.
            if (!participant.getTeam().equals(alice.getTeam())) {
                run(participant.getName() + " kill by Alice");
            }
        }
        assertTrue(received("Alice", "title: VICTORY! | Your team won!"));
    }
}

/*
 * Drives the /sic settings menus by slot number and checks the saved JSON files as text, searching
 * for key and value pairs in their pretty-printed form. Each test uses its own player. A refused
 * chat answer is checked to leave the file unchanged, and a later valid answer is checked to be
 * saved.
 */
package de.galnono;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The settings menus under /sic → Settings and the files they save to; refused chat answers change nothing.
 */
class SettingsMenuJobsTest extends ServerTest {

    /**
     * Reads the file afresh each time, so it reflects the latest save.
     */
    private static String file(String name) throws IOException {
        return Files.readString(dataFolder.resolve("SillyCore").resolve(name));
    }

    @Test
    void mapSettingsSaveTheCentreAndTheRadius() throws IOException {
        // Alice stands at (300, 64, 400) before the menus open; that position matters for the "me"
        // answer.
        run("join Alice op", "Alice move 300 64 400", "Alice /sic", "Alice click 10", "Alice click 11",
                "Alice click 10", "Alice chat abc");
        assertTrue(player("Alice").getReceived().contains("SC » Input is not valid!"));
        assertTrue(file("Map-Settings.json").contains("\"center-x\" : 0.0"));

        // a valid answer after a refused one still counts
        run("Alice chat 10 70 -20", "tick", "Alice click 11", "Alice chat me", "tick");
        // The centre is (10, -20), so dx = 290 and dz = 420, and √(290² + 420²) = √260500 ≈ 510.4,
        // which is stored as 510.
        String map = file("Map-Settings.json");
        assertTrue(map.contains("\"center-x\" : 10.0") && map.contains("\"center-y\" : 70.0") && map.contains("\"center-z\" : -20.0"), map);
        // "me": the distance from the centre (10, -20) to (300, 400)
        assertTrue(map.contains("\"border-radius\" : 510"), map);

        // the format the prompt shows, with commas
        run("Alice /sic", "Alice click 10", "Alice click 11", "Alice click 10", "Alice chat 5, 64, 5", "tick");
        assertTrue(file("Map-Settings.json").contains("\"center-x\" : 5.0"));
    }

    @Test
    void teamSettingsAreSavedWhenThePlayerClosesTheMenu() throws IOException {
        // "x" and "0" are refused, with 0 below the minimum team size of 1, and 4 is accepted. The
        // answer to slot 13 is cancelled, so that field is not changed.
        run("join Bea op", "Bea /sic", "Bea click 10", "Bea click 12", "Bea click 10",
                "Bea click 16", "Bea chat x", "Bea chat 0", "Bea chat 4", "tick", "Bea click 13", "Bea chat cancel", "tick");
        assertTrue(player("Bea").getReceived().contains("SC » The maximum team size must be at least 1"));
        // Nothing is written before the menu closes.
        assertTrue(file("Team-Settings.json").contains("\"enabled\" : false"));

        run("Bea close");
        String teams = file("Team-Settings.json");
        assertTrue(teams.contains("\"enabled\" : true") && teams.contains("\"players-max\" : 4"), teams);
        // The names file keeps its default value.
        assertTrue(teams.contains("\"team-names-file\" : \"default.teamnames.txt\""), teams);
    }

    @Test
    void playerAndAutomationSettingsAreSavedToTheLobbySettings() throws IOException {
        // Each refused answer ("ten", then 3) is followed by one that is accepted, and only the
        // accepted values (20 and 6) reach the file. The final prompt is cancelled.
        run("join Cid op", "Cid /sic", "Cid click 10", "Cid click 13", "Cid click 10", "Cid click 12",
                "Cid click 14", "Cid chat ten", "Cid chat 20", "tick", "Cid click 16", "tick",
                "Cid click 14", "Cid click 11", "Cid chat 3", "Cid chat 6", "tick", "Cid click 13", "Cid chat cancel", "tick");
        assertTrue(player("Cid").getReceived().contains("SC » Value must be between 5 and 500"));

        String lobby = file("Lobby-Settings.json");
        assertTrue(lobby.contains("\"spectate-enabled\" : true") && lobby.contains("\"maintenance-enabled\" : true"), lobby);
        assertTrue(lobby.contains("\"start-delay\" : 20"), lobby);
        assertTrue(lobby.contains("\"players-threshold-countdown-slow\" : 6") && lobby.contains("\"delay-slow-start\" : 60"), lobby);
    }
}

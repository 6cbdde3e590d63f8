/*
 * Drives the admin command through scripted steps from ServerTest: each string passed to run names
 * a player and an action (join, click a slot, use, move, close) or a server step (tick, setblock).
 * The tests then check chat and console lines, open inventory titles, slot names and blocks. They
 * rely on the shared server and data folder set up by ServerTest, whose folder starts with a
 * broken events.json.
 */
package de.galnono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

/**
 * /sic, its clean-chests subcommand and the setup wizard, on a fresh data folder but for a broken events.json (test
 * resources folder AdminCommandJobsTest).
 */
class AdminCommandJobsTest extends ServerTest {

    @Test
    void sicAnswersEachSenderAndItsMenusLeadBack() {
        // Bob joins without op, the console sends /sic, and Alice joins as op; only Alice gets the
        // configuration menu, while the other two get a reply in chat or on the console.
        run("join Bob", "Bob /sic", "/sic", "join Alice op", "Alice /sic");

        assertTrue(player("Bob").getReceived().contains("SC » This plugin was created in cooperation with Acme Network"));
        assertTrue(server.getConsoleMessages().contains("SC » You must be a player to use this command!"));
        assertEquals("SillyCore - Configuration", openTitle("Alice"));
        run("Alice click 10");
        assertEquals("Settings", openTitle("Alice"));
        // The tick is needed because going back to the main menu only takes effect on a later
        // tick, so the title would still read Settings without it.
        run("Alice click 16", "tick");
        assertEquals("SillyCore - Configuration", openTitle("Alice"));
        run("Alice click 37");
        assertEquals("Phases Overview", openTitle("Alice"));
        run("Alice click 22", "tick");
        assertEquals("SillyCore - Configuration", openTitle("Alice"));

        run("Alice /sic foo");
        List<String> received = player("Alice").getReceived();
        assertEquals("SC » Unknown subcommand. Usage: /sic [clean-chests <radius>]", received.getLast());
        // Bukkit's own usage line only when the command says it was not handled
        assertFalse(received.stream().anyMatch(m -> m.startsWith("Usage:")));
    }

    @Test
    void cleanChestsRemovesTheChestsInTheChunksAroundThePlayer() throws InterruptedException {
        // Radius 1 around chunk (0,0) covers chunks -1 to 1 on both axes, nine in all. The chests
        // at (1,1) and (-10,20) fall inside, but (40,40) lies in chunk 2 and stays. The trapped
        // chest shows that only plain chests count. Moving Carol away afterwards checks that the
        // area does not follow her.
        run("join Carol op", "setblock 1 64 1 chest", "setblock -10 64 20 chest", "setblock 40 64 40 chest",
                "setblock 2 64 2 trapped_chest", "Carol /sic clean-chests 1", "Carol move 40 64 40");
        String done = "SC » Progress: 9/9 Chunks | Removed 2 Chests";
        // the chunks are handed from an asynchronous loop to the main thread; the area stays where the command was given
        for (int i = 0; i < 200 && !player("Carol").getReceived().contains(done); i++) {
            run("tick");
            Thread.sleep(10);
        }

        // The loop above allows up to 200 ticks of about 10 ms each, so this fails if the progress
        // line never arrived.
        assertTrue(player("Carol").getReceived().contains(done));
        World world = server.getWorlds().getFirst();
        assertEquals(Material.AIR, world.getBlockAt(1, 64, 1).getType());
        assertEquals(Material.AIR, world.getBlockAt(-10, 64, 20).getType());
        assertEquals(Material.CHEST, world.getBlockAt(40, 64, 40).getType());
        assertEquals(Material.TRAPPED_CHEST, world.getBlockAt(2, 64, 2).getType());
    }

    @Test
    void aBrokenEventsFileFallsBackToEmptyEventCategories() throws IOException {
        Path backup = dataFolder.resolve("SillyCore").resolve("events.json.bak");
        // The backup keeps the broken content exactly as it was found.
        assertEquals("{ \"BlockEvents\": {\n", Files.readString(backup));
        // the defaults written in its place load on the next start, so the backup stays
        server.reload();
        assertEquals("{ \"BlockEvents\": {\n", Files.readString(backup));
        // Reaching Create Phase Rules through these clicks shows that the menus still open after
        // the fallback.
        run("join Erin op", "Erin /sic", "Erin click 37", "Erin click 21", "Erin click 10");
        assertEquals("Create Phase Rules", openTitle("Erin"));
    }

    @Test
    void setupWizardListsTheIncompleteSettingsAndOpensTheirMenus() throws IOException {
        run("join Dana op", "Dana /sic");
        // a fresh data folder has no phase, which blocks the start
        assertEquals("There are incomplete settings, click to view", slotName("Dana", 53));
        run("Dana click 43");
        assertEquals("SC » You need to set up missing settings before starting the game", player("Dana").getReceived().getLast());

        Path folder = dataFolder.resolve("SillyCore");
        // An empty team-names-file and a negative start-delay each trigger one of the entries
        // checked below, and the missing phase triggers the first one.
        Files.writeString(folder.resolve("Team-Settings.json"), "{\"players-min\":1,\"players-max\":2,\"team-names-file\":\"\"}");
        Files.writeString(folder.resolve("Lobby-Settings.json"), "{\"start-delay\":-1}");
        run("Dana click 13", "Dana use 0", "tick", "Dana /sic", "Dana click 53");

        assertEquals("Incomplete Settings", openTitle("Dana"));
        assertEquals("At least one Phase is required", slotName("Dana", 0));
        assertEquals("Start delay cannot be negative. Please set it to 0 or a positive integer.", slotName("Dana", 1));
        assertEquals("File for team names is not set", slotName("Dana", 2));
        run("Dana click 0");
        assertEquals("Phases Overview", openTitle("Dana"));
        // Closing a settings menu and ticking brings back the incomplete-settings list, and the
        // next click on slot 1 relies on that.
        run("Dana close", "tick", "Dana click 1");
        assertEquals("Player Settings", openTitle("Dana"));
        run("Dana close", "tick", "Dana click 2");
        assertEquals("Team Settings", openTitle("Dana"));
    }
}

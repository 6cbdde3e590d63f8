/*
 * Checks the plug-in's background services through their visible effects: console messages,
 * captured log lines, files in the data folder and filters on the Log4j root logger. An appender
 * added once before the tests copies every formatted log message into logs. The update-check tests
 * clear that list and poll it. Only the two legacy tests carry @Order; JUnit runs methods without
 * @Order after them, so these two see the files exactly as the start left them.
 */
package de.galnono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galnono.managers.ILootTableManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerCommandEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.UpdateServer;

/**
 * The services: update check, legacy data fixer, server exception report, console filter. The legacy data fixer
 * tests run first, on what the start did, before any other test reloads the plug-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServiceJobsTest extends ServerTest {
    /**
     * The list is thread-safe because log events can be added from other threads while await reads
     * it on the test thread.
     */
    private static final List<String> logs = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void captureLog() {
        // The appender has no filter and no layout, and ignoreExceptions is true; it keeps only
        // the formatted message text.
        AbstractAppender appender = new AbstractAppender("ServiceJobsTest", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                logs.add(event.getMessage().getFormattedMessage());
            }
        };
        // The appender is started before it is attached, so it is already running when events
        // reach it.
        appender.start();
        rootLogger().addAppender(appender);
    }

    @Test
    void updateCheckShowsTheBannerForANewerVersion() throws Exception {
        // Port 0 lets the system pick a free port. The version 1.5 that is served is newer than
        // the running 1.0, which brings up the banner.
        checkUpdatesAgainst(UpdateServer.start(0, "1.5", "unknown").getAddress().getPort());

        // await polls because the answer arrives on its own schedule after the reload.
        assertTrue(await(() -> server.getConsoleMessages().stream().anyMatch(m -> m.contains("BuiltByBit: [✖]"))));
        assertTrue(server.getConsoleMessages().stream().anyMatch(m -> m.contains("Your version: 1.0 | Latest version: 1.5")));
        assertTrue(server.getConsoleMessages().stream().anyMatch(m -> m.contains("Homepage: [✔]")));
    }

    @Test
    void updateCheckLogsSameVersionAndNoAnswer() throws Exception {
        checkUpdatesAgainst(UpdateServer.start(0, "1.0", "1.0").getAddress().getPort());
        assertTrue(await(() -> logs.contains("Your version is up to date.")));

        // Binding a free port and closing the socket again leaves a port where nothing listens, so
        // the update request fails.
        int unused;
        try (ServerSocket socket = new ServerSocket(0)) {
            unused = socket.getLocalPort();
        }
        checkUpdatesAgainst(unused);
        assertTrue(await(() -> logs.stream().anyMatch(l -> l.startsWith("Failed to check for updates: "))));
    }

    /**
     * The logs are cleared first so that messages from an earlier check cannot satisfy the next
     * await. The URL is set as a system property before the reload, which makes the plug-in read
     * it when it starts again. The 101 ticks move the scheduler on so the check can start.
     */
    private static void checkUpdatesAgainst(int port) {
        logs.clear();
        System.setProperty("sillycore.update-url", "http://127.0.0.1:" + port + "/");
        server.reload();
        server.tick(101);
    }

    /**
     * The old general.json, lootTables.json and phases.json come from the test resources folder ServiceJobsTest.
     */
    @Test
    @Order(1)
    void legacyDataFixerMigratesTheOldFilesAtStartIntoTheMenus() throws Exception {
        JsonNode team = json("Team-Settings.json");
        // These values come from the old general.json, now written into the new settings files.
        assertEquals(List.of(true, 2, 3), List.of(team.get("random").asBoolean(), team.get("players-min").asInt(), team.get("players-max").asInt()));
        assertEquals(List.of(250, 10.5), List.of(json("Map-Settings.json").get("border-radius").asInt(), json("Map-Settings.json").get("center-x").asDouble()));
        assertEquals("[\"TBlockBreakEvent\"]", json("Lobby-Settings.json").get("disallowed-events").toString());
        // Each old file is moved aside as a .bak file rather than deleted.
        for (String old : List.of("general.json", "lootTables.json", "phases.json")) {
            assertFalse(Files.exists(dataFolder.resolve("SillyCore").resolve(old)));
            assertTrue(Files.exists(dataFolder.resolve("SillyCore").resolve(old + ".bak")));
        }

        // Slot 40 of /sic opens the loot tables, where the migrated table comes first; slot 37
        // opens the phases.
        run("join Lena op", "Lena /sic", "Lena click 40");
        assertEquals("Legacy Chest", slotName("Lena", 0));
        run("Lena /sic", "Lena click 37");
        assertEquals("Legacy Warmup", slotName("Lena", 0));
    }

    private static JsonNode json(String file) throws IOException {
        return new ObjectMapper().readTree(dataFolder.resolve("SillyCore").resolve(file).toFile());
    }

    @Test
    @Order(2)
    void legacyDataFixerKeepsMigratedTablesAndAFileItCannotRead() throws Exception {
        Path folder = dataFolder.resolve("SillyCore");
        // the next save of the loot tables keeps the migrated one
        SillyCore.getInjector().getInstance(ILootTableManager.class).createLootTable("fresh", "Fresh", "new", "CHEST");
        String saved = Files.readString(folder.resolve("Loot-Table-Data.json"));
        assertTrue(saved.contains("legacy_chest") && saved.contains("fresh"));

        // a second legacy file gets a numbered backup; one that is no array stays for the next run
        Files.writeString(folder.resolve("lootTables.json"), "{}");
        server.reload();
        // lootTables.json.bak already exists from the start, so the second backup gets the suffix
        // _1.
        assertTrue(Files.exists(folder.resolve("lootTables_1.json.bak")));
        assertTrue(Files.exists(folder.resolve("lootTables.json")));
        // Deleting the file keeps later reloads in this class from finding it again.
        Files.delete(folder.resolve("lootTables.json"));
    }

    @Test
    void serverExceptionsAreReportedWithAtMostTwentyFrames() {
        server.getPluginManager().registerEvents(new Thrower(), SillyCore.getInstance());

        // The console command fires a ServerCommandEvent, and Thrower throws from its handler.
        run("deep");
        String[] deep = report().split("\n");
        assertEquals("IllegalArgumentException: deep failure", deep[1]);
        assertTrue(deep[2].startsWith("    at de.galnono.ServiceJobsTest.deep("));
        // More than 30 frames of deep are on the stack, but only 20 frame lines are printed,
        // followed by a count of the lines left out.
        assertEquals(20, Arrays.stream(deep).filter(l -> l.startsWith("    at ")).count());
        assertTrue(deep[deep.length - 1].matches("\\.\\.\\. \\d+ more lines"));

        run("short");
        String[] shortTrace = report().split("\n");
        // An exception without a message is reported as "No message"; the report then has three
        // lines: a header, the exception and its single frame.
        assertEquals("IllegalStateException: No message", shortTrace[1]);
        assertEquals(3, shortTrace.length);
    }

    /**
     * Returns the most recent report, so an earlier one does not satisfy the checks.
     */
    private static String report() {
        return server.getConsoleMessages().stream().filter(m -> m.contains("Server Exception:")).toList().getLast();
    }

    /**
     * Every command other than deep, such as short, throws the exception that has no message.
     */
    static final class Thrower implements Listener {
        @EventHandler
        public void onCommand(ServerCommandEvent event) {
            if (event.getCommand().equals("deep")) {
                throw deep(30);
            }
            RuntimeException noMessage = new IllegalStateException();
            // The trace is cut down to one frame, which gives the three-line report.
            noMessage.setStackTrace(Arrays.copyOf(noMessage.getStackTrace(), 1));
            throw noMessage;
        }
    }

    /**
     * Each call recurses until depth reaches 0. The exception is created there, so its trace
     * begins with depth + 1 frames of deep: 31 for depth 30.
     */
    private static RuntimeException deep(int depth) {
        return depth == 0 ? new IllegalArgumentException("deep failure") : deep(depth - 1);
    }

    @Test
    void consoleFilterIsOnTheRootLoggerAndAReloadStopsTheOldOne() {
        server.tick(4);
        // Exactly one ConsoleFilter is running at any time.
        assertEquals(1, Collections.frequency(consoleFilters(), false));
        // Earlier reloads in this JVM may have left stopped filters behind, so the check compares
        // counts before and after.
        int stopped = Collections.frequency(consoleFilters(), true);
        server.reload();
        server.tick(4);
        assertEquals(1, Collections.frequency(consoleFilters(), false));
        // The reload stops the old filter and adds a new running one, so the stopped count rises
        // by one.
        assertEquals(stopped + 1, Collections.frequency(consoleFilters(), true));
    }

    /**
     * Whether each ConsoleFilter on the root logger is stopped.
     */
    private static List<Boolean> consoleFilters() {
        List<Boolean> stopped = new ArrayList<>();
        rootLogger().getFilters().forEachRemaining(f -> {
            // The filter is matched by its simple class name.
            if (f.getClass().getSimpleName().equals("ConsoleFilter")) {
                stopped.add(f.isStopped());
            }
        });
        return stopped;
    }

    private static Logger rootLogger() {
        return (Logger) LogManager.getRootLogger();
    }

    /**
     * Sleeps up to 200 times for 50 ms, about ten seconds, without ticking the server, and returns
     * the final result instead of asserting.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}

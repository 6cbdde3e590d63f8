package de.galnono;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInfo;

import standin.Console;
import standin.StandInServer;

/**
 * Starts the stand-in server with the plug-in in-process, through the same loading path as the start command, in a
 * fresh data folder; a test class tagged "without-parties" starts without the Parties stand-in. Each test class runs in
 * its own JVM (see the pom), so statics start clean.
 */
public abstract class ServerTest {
    /**
     * Shared by all tests of a class; they keep state from test to test, and the class's own JVM
     * keeps other classes out.
     */
    protected static StandInServer server;
    protected static Console console;
    protected static Path dataFolder;

    @BeforeAll
    static void startServer(TestInfo info) throws IOException, URISyntaxException {
        // A new temporary folder, so no files from an earlier run reach the plug-in.
        dataFolder = Files.createTempDirectory("sillycore-test");
        // The plug-in's files a test class starts with, if any: test resources in a folder named after the class.
        URL files = ServerTest.class.getResource("/" + info.getTestClass().orElseThrow().getSimpleName());
        if (files != null) {
            Files.createDirectories(dataFolder.resolve("SillyCore"));
            // Only top-level files are copied; the stream from Files.list is closed by
            // try-with-resources.
            try (var paths = Files.list(Path.of(files.toURI()))) {
                for (Path file : paths.toList()) {
                    Files.copy(file, dataFolder.resolve("SillyCore").resolve(file.getFileName().toString()));
                }
            }
        }
        server = new StandInServer();
        ClassLoader loader = ServerTest.class.getClassLoader();
        // Parties is started unless the class carries the "without-parties" tag.
        Console.start(server, loader, List.of(loader.getResource("plugin.yml")), dataFolder.toFile(), !info.getTags().contains("without-parties"));
        console = new Console(server);
    }

    @AfterAll
    static void stopServer() {
        server.shutdown();
    }

    /**
     * Runs console lines, as typed on the start command's console.
     */
    protected static void run(String... lines) {
        for (String line : lines) {
            console.execute(line);
        }
    }

    /**
     * Loads and enables one more plug-in (a module) from a plugin.yml among the test resources, after the others.
     */
    protected static void loadPlugin(String yml) {
        ClassLoader loader = ServerTest.class.getClassLoader();
        server.enable(server.load(loader.getResource(yml), loader, dataFolder.toFile()));
    }

    protected static Player player(String name) {
        return server.getPlayer(name);
    }

    protected static String last(String player) {
        return player(player).getReceived().getLast();
    }

    protected static boolean received(String player, String text) {
        // Matches on contains, so a part of a message is enough.
        return player(player).getReceived().stream().anyMatch(m -> m.contains(text));
    }

    /**
     * Ticks until the condition holds; preparation runs off the main thread.
     */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 3000 ticks with a 1 ms pause each, giving off-thread work time to finish; the
        // test fails if the condition still does not hold.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            server.tick(1);
            Thread.sleep(1);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The display name of the item in a slot of the player's open inventory, or null when the slot is empty.
     */
    protected static String slotName(String player, int slot) {
        Inventory top = player(player).getOpenInventory().getTopInventory();
        ItemStack item = top.getItem(slot);
        // Null both for an empty slot and for an item without a display name.
        return item == null || item.getItemMeta().displayName() == null ? null
                : PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
    }

    protected static String openTitle(String player) {
        return PlainTextComponentSerializer.plainText().serialize(player(player).getOpenInventory().getTopInventory().getTitle());
    }
}

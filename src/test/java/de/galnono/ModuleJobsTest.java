/*
 * Loads the nested Module as a plug-in after SillyCore, and each of its callbacks, event handlers
 * and phase actions adds an entry to the shared calls list. The two tests run in order on one
 * server. The first turns the module off and on, then finds the game start blocked by the module's
 * incomplete setting. The second sets Module.ready so the start succeeds, then waits for the phase
 * actions' begin and end entries and for the module's reset. Plain and Configured are the two
 * actions the module registers, and Menu is the page it registers under "/test", which the
 * missing-settings list opens.
 */
package de.galnono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galnono.api.annotations.PhaseActionId;
import de.galnono.api.core.SillyCoreAPI;
import de.galnono.api.events.game.StartGameEvent;
import de.galnono.api.events.game.plugin.DisabledModuleGameEvent;
import de.galnono.api.events.game.plugin.EnabledModuleGameEvent;
import de.galnono.api.game.ThirdPartyGameSettingException;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.managers.ConfigurablePhaseAction;
import de.galnono.api.managers.PhaseAction;
import de.galnono.api.managers.PhaseActionBeginContext;
import de.galnono.api.managers.PhaseActionEndContext;
import de.galnono.api.modules.ISillyModule;
import de.galnono.api.modules.ModuleActions;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.constants.NamespacedKeys;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Modules and the API for them, through {@link Module}: a plug-in enabled after SillyCore (test resources
 * test-module.yml, and ModuleJobsTest/ for a game whose one phase holds the module's two actions).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModuleJobsTest extends ServerTest {
    /**
     * Entries can be added while until() polls the list from the test thread, hence the
     * copy-on-write list. The list is never cleared, so the tests check only for the presence of
     * entries with contains and containsAll, never their order or count.
     */
    static final List<String> calls = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void loadModule() {
        // Runs once before both tests, so the module is registered before Alice opens any menu.
        loadPlugin("test-module.yml");
    }

    @Test
    @Order(1)
    void listsTogglesAndBlocksStartUntilItsSettingsAreDone() throws IOException {
        run("join Alice op", "join Bob", "Alice /sic", "Alice click 16");
        assertEquals("Test Module", slotName("Alice", 0));
        run("Alice click 0", "Alice click 19");
        assertTrue(calls.containsAll(List.of("registered", "enable", "disable", "disabled event")));
        // A disabled module is written to Core-Settings.json, and enabling it again removes it, so
        // the file holds only the disabled ones.
        assertTrue(Files.readString(dataFolder.resolve("SillyCore/Core-Settings.json")).contains("TestModule"));
        run("Alice click 19");
        assertTrue(calls.containsAll(List.of("enable", "enabled event")));
        assertFalse(Files.readString(dataFolder.resolve("SillyCore/Core-Settings.json")).contains("TestModule"));

        // The close and tick let the menu state settle before /sic is opened again.
        run("Alice close", "tick", "Alice /sic", "Alice click 43");
        assertTrue(received("Alice", "You need to set up missing settings"));
        run("Alice click 53");
        // The list shows the message from the module's ThirdPartyGameSettingException, and
        // clicking it opens the exception's path, "/test", which is the Menu.
        assertEquals("Test module not ready", slotName("Alice", 0));
        run("Alice click 0");
        assertEquals("Test Menu", openTitle("Alice"));
    }

    @Test
    @Order(2)
    void runsItsActionsAndHooksWithTheGame() throws InterruptedException {
        // The static field is set directly because the server, not the test, creates the plug-in
        // instance. With it set, getIncompleteSettings returns an empty array and nothing blocks
        // the start.
        Module.ready = true;
        run("Alice close", "tick", "Alice /sic", "Alice click 43");
        until(() -> calls.contains("plain begin"));
        // "prepare 2" counts Alice and Bob. "configured begin 3" differs from the default
        // Config(1) given at registration, so the action got the value stored for the phase.
        assertTrue(calls.containsAll(List.of("prepare 2", "start event", "configured begin 3")));

        run("Alice /sic", "Alice click 16", "Alice click 0", "Alice click 19");
        // Toggling is refused while the game runs, so the module stays enabled.
        assertTrue(received("Alice", "Cannot enable/disable modules while a game is running!"));
        // The game is left to run on until the module's reset is called, by which time both
        // actions must have ended.
        until(() -> calls.contains("reset"));
        assertTrue(calls.containsAll(List.of("plain end", "configured end")));
    }

    /**
     * Listens for the game events, implements the module contract and returns itself as its
     * ModuleActions and JavaPlugin, so a single object answers every hook.
     */
    public static class Module extends JavaPlugin implements ISillyModule, ModuleActions, Listener {
        static boolean ready;

        @Override
        public void onEnable() {
            getServer().getPluginManager().registerEvents(this, this);
            ((SillyCoreAPI) getServer().getPluginManager().getPlugin("SillyCore")).getModuleManagerApi().registerModule(this);
        }

        @Override
        public void registerModule(SillyCoreAPI api) {
            NavigationRegistry registry = api.getNavigationRegistry();
            // The supplier builds a new Menu each time "/test" is opened.
            registry.register(this, "/test", () -> new Menu(registry, this));
            api.getPhaseActionManagerApi().register(this, Plain.class, Plain::new);
            // The last argument supplies the default configuration, Config(1), for new instances
            // of the action.
            api.getPhaseActionManagerApi().register(this, Configured.class, Configured::new, () -> new Configured.Config(1));
            calls.add("registered");
        }

        @Override
        public void disableModule() {
            calls.add("disable");
        }

        @Override
        public void enableModule() {
            calls.add("enable");
        }

        @Override
        public ItemStack getRepresentationItem() {
            return ItemStackBuilder.fromMaterial(Material.EMERALD).setDisplayName(Component.text("Test Module")).build();
        }

        @Override
        public IInventory getSettingsInventory() {
            return null;
        }

        @Override
        public ModuleActions getModuleActions() {
            return this;
        }

        @Override
        public JavaPlugin getJavaPlugin() {
            return this;
        }

        @Override
        public CompletableFuture<Void> preparePluginForGameStart(IParticipantManager participantManager) {
            calls.add("prepare " + participantManager.getAllParticipants().size());
            // The completed future lets the game start without waiting on the module, after
            // logging the participant count.
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public ThirdPartyGameSettingException[] getIncompleteSettings() {
            // While not ready, the module reports one missing setting, made of its message, the
            // menu path to fix it and the module itself.
            return ready ? new ThirdPartyGameSettingException[0]
                    : new ThirdPartyGameSettingException[]{new ThirdPartyGameSettingException("Test module not ready", "/test", this)};
        }

        @Override
        public void reload() {
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public void reset() {
            calls.add("reset");
        }

        @EventHandler
        public void on(StartGameEvent e) {
            calls.add("start event");
        }

        @EventHandler
        public void on(EnabledModuleGameEvent e) {
            calls.add("enabled event");
        }

        @EventHandler
        public void on(DisabledModuleGameEvent e) {
            calls.add("disabled event");
        }
    }

    /**
     * Made through Plain::new with no configuration, and records only when it begins and ends.
     */
    @PhaseActionId("test_plain")
    public static class Plain implements PhaseAction {
        @Override
        public void beginExecution(PhaseActionBeginContext context) {
            calls.add("plain begin");
        }

        @Override
        public void endExecution(PhaseActionEndContext context) {
            calls.add("plain end");
        }
    }

    @PhaseActionId("test_configured")
    public static class Configured extends ConfigurablePhaseAction<Configured.Config> {
        public Configured(Config config) {
            super(config);
        }

        @Override
        public void beginExecution(PhaseActionBeginContext context) {
            calls.add("configured begin " + getConfiguration().value());
        }

        @Override
        public void endExecution(PhaseActionEndContext context) {
            calls.add("configured end");
        }

        public record Config(int value) {
        }
    }

    static class Menu extends BasicNavigableInventory {
        /**
         * The menu itself is the inventory's holder, so an open inventory can be traced back to
         * this Menu.
         */
        private final Inventory inv = Bukkit.createInventory(this, 9, Component.text("Test Menu"));

        Menu(NavigationRegistry registry, Plugin plugin) {
            super(registry, plugin);
        }

        @Override
        public void handleSlotLeftClick(InventoryClickEvent e) {
            // Every left click is cancelled, so nothing can be taken out of the menu.
            e.setCancelled(true);
        }

        @Override
        public InventoryConfig getConfig(boolean force) {
            // Returns the same identifier-keyed config whatever force is.
            return new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
        }

        @Override
        public Inventory getInventory() {
            return inv;
        }

        @Override
        public String getInventoryPath() {
            // Must match the path registered in registerModule and named in the settings
            // exception.
            return "/test";
        }
    }
}

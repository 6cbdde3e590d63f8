/*
 * A SillyCore add-on that joins the core in either load order, then gives it a settings menu, a
 * loot-chest phase action and a readiness check. The ready flag is the state shared with
 * ExampleMenu: the menu toggles it, and getIncompleteSettings reports the module unfinished until
 * it is set. The lifecycle callbacks and all four event handlers do nothing but log, through log,
 * which LootChestAction uses as well.
 */
package de.galnono.example;

import de.galnono.api.core.SillyCoreAPI;
import de.galnono.api.events.game.StartGameEvent;
import de.galnono.api.events.game.phase.GamePhaseTransitionEvent;
import de.galnono.api.events.game.plugin.DisabledModuleGameEvent;
import de.galnono.api.events.game.plugin.EnabledModuleGameEvent;
import de.galnono.api.game.ThirdPartyGameSettingException;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.modules.ISillyModule;
import de.galnono.api.modules.ModuleActions;

import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * An example module: registers one phase action and one menu, tells SillyCore what it still needs and listens to the
 * game's events. Each step prints a console line.
 */
public class ExampleModule extends JavaPlugin implements ISillyModule, ModuleActions, Listener {
    private NavigationRegistry navigationRegistry;
    /**
     * Package-private so ExampleMenu can flip it; it starts false, so a fresh module reports one
     * incomplete setting.
     */
    boolean ready;

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        // Enabled after SillyCore: register with it. Enabled before: SillyCore registers this module when it starts.
        Plugin core = getServer().getPluginManager().getPlugin("SillyCore");
        // A missing plugin gives null, which fails the instanceof test, so an absent SillyCore is
        // skipped without a null check; one that is loaded but not yet enabled is skipped as well.
        if (core instanceof SillyCoreAPI api && core.isEnabled()) {
            api.getModuleManagerApi().registerModule(this);
        }
    }

    @Override
    public void registerModule(SillyCoreAPI api) {
        // Kept for getSettingsInventory, which builds menus outside the registry; until this
        // method runs the field stays null.
        navigationRegistry = api.getNavigationRegistry();
        // The registry gets a factory rather than an instance, so building the menu is left to the
        // registry.
        navigationRegistry.register(this, ExampleMenu.PATH, () -> new ExampleMenu(navigationRegistry, this));
        // The first lambda turns a stored LootChestConfig into an action bound to the core's loot
        // tables; the second supplies the default config, which names the loot table chest_loot.
        api.getPhaseActionManagerApi().register(this, LootChestAction.class,
                config -> new LootChestAction(config, api.getLootTableManagerApi()), () -> new LootChestAction.LootChestConfig("chest_loot"));
        log("registered");
    }

    @Override
    public void enableModule() {
        log("module enabled");
    }

    @Override
    public void disableModule() {
        log("module disabled");
    }

    @Override
    public ItemStack getRepresentationItem() {
        ItemStack item = new ItemStack(Material.EMERALD);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Silly Example"));
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public IInventory getSettingsInventory() {
        return new ExampleMenu(navigationRegistry, this);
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
        log("prepared for " + participantManager.getAllParticipants().size() + " participants");
        // The future is already complete, so this module does not hold up the game start.
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public ThirdPartyGameSettingException[] getIncompleteSettings() {
        // An empty array means nothing is missing; otherwise the one entry carries the menu path
        // along with its message.
        return ready ? new ThirdPartyGameSettingException[0]
                : new ThirdPartyGameSettingException[]{new ThirdPartyGameSettingException("Example is not ready", ExampleMenu.PATH, this)};
    }

    @Override
    public void reload() {
        log("reloaded");
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void reset() {
        log("reset");
    }

    @EventHandler
    public void onStart(StartGameEvent e) {
        log("game started");
    }

    @EventHandler
    public void onPhase(GamePhaseTransitionEvent e) {
        log("phase " + e.getPhase().name());
    }

    @EventHandler
    public void onEnabled(EnabledModuleGameEvent e) {
        log("enabled event for " + e.getPluginModule().getJavaPlugin().getName());
    }

    @EventHandler
    public void onDisabled(DisabledModuleGameEvent e) {
        log("disabled event for " + e.getPluginModule().getJavaPlugin().getName());
    }

    /**
     * Static, so LootChestAction can log without a module reference; every line gets the
     * SillyExample prefix.
     */
    static void log(String text) {
        Bukkit.getConsoleSender().sendMessage(Component.text("SillyExample: " + text));
    }
}

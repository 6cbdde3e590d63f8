/*
 * Acts as the plugin's entry point. On enable it builds a Guice injector, fills its own injected
 * fields from it, and then sets up the rest of the plugin in a fixed order: configuration, modules
 * that are already enabled, PlaceholderAPI detection, a console log filter, the sic and team
 * commands, event listeners, navigable menus, phase actions, and finally scoreboards. The instance
 * and the injector are kept in static fields so other code can reach them. The getters expose the
 * injected managers through the ISillyCore interface.
 */
package de.galnono;

import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import de.galnono.actions.ChatMessageBroadcaster;
import de.galnono.actions.DayTime;
import de.galnono.actions.EnhancedMeleeDamage;
import de.galnono.actions.GracePeriod;
import de.galnono.actions.NoFallDamage;
import de.galnono.actions.NoPvpPeriod;
import de.galnono.actions.NoSprinting;
import de.galnono.actions.OneHitMode;
import de.galnono.actions.PotionEffectAction;
import de.galnono.actions.RandomTeleport;
import de.galnono.actions.RangedOnly;
import de.galnono.actions.SillyPotionEffectType;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ICoreActions;
import de.galnono.api.core.IModuleManagerApi;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.managers.LootTableManagerAPI;
import de.galnono.api.managers.PhaseActionRegistryAPI;
import de.galnono.api.modules.ISillyModule;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.commands.SillyCoreCommand;
import de.galnono.commands.TeamCommand;
import de.galnono.config.LobbyConfiguration;
import de.galnono.constants.InventoryPath;
import de.galnono.game.scoreboard.IGameScoreboardManager;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.factories.ModuleActionsFactory;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.PlayerRetriever;
import de.galnono.handlers.AutomationHandler;
import de.galnono.handlers.CoreFallbackEventHandlers;
import de.galnono.handlers.GameLogicEventHandler;
import de.galnono.handlers.GameRequiredHandlers;
import de.galnono.handlers.PlayerActionPreventer;
import de.galnono.handlers.PlayerHandler;
import de.galnono.handlers.PlayerInventoryHandler;
import de.galnono.handlers.PlayerParticipationHandler;
import de.galnono.handlers.SystemHandlers;
import de.galnono.handlers.fallback.FallbackCheckerImpl;
import de.galnono.inventories.ActionVariationListInventory;
import de.galnono.inventories.EnumSelectorInventory;
import de.galnono.inventories.VariationObjectEditorInventory;
import de.galnono.inventories.loottables.LootItemConfigInventory;
import de.galnono.inventories.phases.PhaseRuleBuilderInventory;
import de.galnono.inventories.phases.actions.PhaseActionCategorySelectorInventory;
import de.galnono.inventories.phases.actions.PhaseActionSelectorInventory;
import de.galnono.inventories.phases.actions.PhaseActionVariationSelectorInventory;
import de.galnono.managers.ILootTableManager;
import de.galnono.modules.RegisterPluginHandler;
import de.galnono.util.ConsoleFilter;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Filter;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class SillyCore extends JavaPlugin implements ISillyCore {
    @Inject
    ICoreActions coreActions;
    @Inject
    IModuleManagerApi moduleManager;
    @Inject
    PlayerActionPreventer playerActionPreventer;
    @Inject
    IGameScoreboardManager gameScoreboardManager;
    @Inject
    BukkitScheduler scheduler;
    @Inject
    PlayerRetriever playerRetriever;
    @Inject
    Broadcaster broadcaster;
    @Inject
    CoreReloader coreReloader;
    @Inject
    NavigationRegistry navigationRegistry;
    @Inject
    InventoryFactory inventoryFactory;
    @Inject
    ILootTableManager lootTableManager;
    @Inject
    PhaseActionRegistryAPI phaseActionManager;
    @Inject
    ModuleActionsFactory moduleActionsFactory;
    @Inject
    UpdateChecker updateChecker;
    @Inject
    Provider<LobbyConfiguration> lobbyConfigurationProvider;

    /**
     * Both are set at the start of onEnable; getInstance and getInjector return null before that.
     */
    private static SillyCore instance;
    private static Injector injector;

    /**
     * Written only by loadPapi during enable and read through isPapiAvailable.
     */
    private static boolean papiAvailable = false;
    public static int countDown = 0;
    private final ConsoleCommandSender sender = Bukkit.getConsoleSender();

    public static SillyCore getInstance() {
        return instance;
    }

    public static Injector getInjector() {
        return injector;
    }

    @Override

    public void onEnable() {
        try {
            // instance is assigned first so that getInstance already works for anything called
            // later in this method.
            instance = this;
            injector = Guice.createInjector(new SillyCoreModule(this));
            // The plugin object is created by Bukkit, not by Guice, so its fields are filled by
            // member injection on the existing instance.
            injector.injectMembers(this);
            printStartupBanner();
            // The update check runs off the main thread after a 100-tick delay, which is five
            // seconds at the normal 20 ticks per second, so it does not hold up startup.
            scheduler.runTaskLaterAsynchronously(this, () -> updateChecker.checkForUpdates(), 100);
            // Configurations are reloaded before anything below reads them, including the lobby
            // configuration used further down.
            coreReloader.reloadConfigurations();
            registerAlreadyRegisteredPlugins();
            loadPapi();
            loadFilter();
            // requireNonNull turns a command the server does not know into a NullPointerException,
            // which the catch below rethrows, so the enable fails.
            Objects.requireNonNull(getServer().getPluginCommand("sic")).setExecutor(injector.getInstance(SillyCoreCommand.class));
            Objects.requireNonNull(getServer().getPluginCommand("team")).setExecutor(injector.getInstance(TeamCommand.class));
            registerPaperEvents();
            registerNavigableInventories();
            registerModuleActions();
            // Applied only after configuration has loaded, using the events that the lobby
            // configuration lists as disallowed.
            playerActionPreventer.applyListeners(lobbyConfigurationProvider.get().disallowedEvents());
            // Players already online when the plugin enables get a scoreboard here, before the
            // periodic update task starts.
            playerRetriever.retrieveOnlinePlayers().forEach(p -> gameScoreboardManager.showScoreboardToPlayer(p.getUniqueId()));
            gameScoreboardManager.startScoreboardUpdateTask();

        } catch (Exception e) {
            // Any failure in the sequence is wrapped and rethrown, so the steps after the failing
            // one do not run.
            throw new RuntimeException(e);
        }
    }

    /**
     * Each action is registered against this plugin in one of two ways. One form takes a factory
     * that builds the action from a config, plus a supplier of the default config. The other takes
     * only a supplier that gets a config-less instance straight from the injector. Default values
     * are passed as they stand; DayTime's 30 * 60 evaluates to 1800.
     */
    private void registerModuleActions() {
        phaseActionManager.register(this, GracePeriod.class,
                (config) -> moduleActionsFactory.createGracePeriod(config),
                () -> new GracePeriod.GracePeriodConfig(
                        List.of(EntityDamageEvent.DamageCause.values()),
                        true,
                        true));

        phaseActionManager.register(this, ChatMessageBroadcaster.class,
                (config) -> moduleActionsFactory.createChatMessageBroadcaster(config),
                () -> new ChatMessageBroadcaster.ChatMessageBroadcasterConfiguration(List.of("&aThe phase has started!", "&cGood luck!"), List.of("&aThe phase has ended!", "&cWell played!"), true));

        phaseActionManager.register(this, OneHitMode.class,
                () -> injector.getInstance(OneHitMode.class));

        phaseActionManager.register(this, NoPvpPeriod.class,
                () -> injector.getInstance(NoPvpPeriod.class));

        phaseActionManager.register(this, RangedOnly.class,
                () -> injector.getInstance(RangedOnly.class));

        phaseActionManager.register(this, NoFallDamage.class,
                () -> injector.getInstance(NoFallDamage.class));

        phaseActionManager.register(this, EnhancedMeleeDamage.class,
                (config) -> moduleActionsFactory.createEnhancedMeleeDamage(config),
                () -> new EnhancedMeleeDamage.EnhancedMeleeDamageConfig(2));

        phaseActionManager.register(this, PotionEffectAction.class,
                (config) -> moduleActionsFactory.createPotionEffect(config),
                () -> new PotionEffectAction.PotionEffectConfig(1, false, 60, 0, SillyPotionEffectType.LUCK));

        phaseActionManager.register(this, RandomTeleport.class,
                (config) -> moduleActionsFactory.createRandomTeleport(config),
                () -> new RandomTeleport.TeleportConfiguration(10, 100, 10, 500, 20));

        phaseActionManager.register(this, NoSprinting.class,
                (config) -> moduleActionsFactory.createNoSprinting(config),
                () -> new NoSprinting.NoSprintingConfig(false, 2));

        phaseActionManager.register(this, DayTime.class,
                (config) -> moduleActionsFactory.createDayTime(config),
                () -> new DayTime.DayTimeConfiguration(30 * 60));
    }

    /**
     * Each listener is taken from the injector so its own dependencies are filled, then registered
     * to this plugin; onDisable removes them all in one call.
     */
    private void registerPaperEvents() {
        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(injector.getInstance(PlayerParticipationHandler.class), this);
        pluginManager.registerEvents(injector.getInstance(FallbackCheckerImpl.class), this);
        pluginManager.registerEvents(injector.getInstance(CoreFallbackEventHandlers.class), this);
        pluginManager.registerEvents(injector.getInstance(PlayerInventoryHandler.class), this);
        pluginManager.registerEvents(injector.getInstance(GameLogicEventHandler.class), this);
        pluginManager.registerEvents(injector.getInstance(RegisterPluginHandler.class), this);
        pluginManager.registerEvents(injector.getInstance(GameRequiredHandlers.class), this);
        pluginManager.registerEvents(injector.getInstance(SystemHandlers.class), this);
        pluginManager.registerEvents(injector.getInstance(PlayerHandler.class), this);
        pluginManager.registerEvents(injector.getInstance(AutomationHandler.class), this);
    }

    /**
     * Maps each menu path to a factory method. The overloads that take a class also declare a
     * context type for that path, such as String for the loot table editor or Plugin for the
     * configurable action list. VARIATION_OBJECT_EDITOR and VARIATION_ARRAY_EDITOR share the same
     * context type but use different factories.
     */
    private void registerNavigableInventories() {
        navigationRegistry.register(this, InventoryPath.MAIN.getPath(), inventoryFactory::createMainMenu);
        navigationRegistry.register(this, InventoryPath.SETUP_WIZARD.getPath(), inventoryFactory::createSetupWizard);
        navigationRegistry.register(this, InventoryPath.SETTINGS.getPath(), inventoryFactory::createGameSettings);
        navigationRegistry.register(this, InventoryPath.ALLOWED_ACTIONS.getPath(), inventoryFactory::createAllowedActions);
        navigationRegistry.register(this, InventoryPath.MAP_SETTINGS.getPath(), inventoryFactory::createMapConfig);
        navigationRegistry.register(this, InventoryPath.TEAM_SETTINGS.getPath(), inventoryFactory::createTeamConfig);
        navigationRegistry.register(this, InventoryPath.PLAYER_SETTINGS.getPath(), inventoryFactory::createPlayerSettings);
        navigationRegistry.register(this, InventoryPath.AUTOMATION.getPath(), inventoryFactory::createAutomationConfig);
        navigationRegistry.register(this, InventoryPath.PHASE_LIST.getPath(), inventoryFactory::createPhaseList);
        navigationRegistry.register(this, InventoryPath.PHASE_EDITOR.getPath(), inventoryFactory::createPhaseEditor);
        navigationRegistry.register(this, InventoryPath.PHASE_RULES.getPath(), inventoryFactory::createRuleEventSelector);
        navigationRegistry.register(this, InventoryPath.PHASE_RULES_VIEWER.getPath(), inventoryFactory::createPhaseRulesViewer);
        navigationRegistry.register(this, InventoryPath.PHASE_RULE_BUILDER.getPath(), PhaseRuleBuilderInventory.CreatePhaseRulesInventoryContext.class, inventoryFactory::createPhaseRuleBuilder);
        navigationRegistry.register(this, InventoryPath.PHASE_ACTION_PLUGIN_SELECTOR.getPath(), inventoryFactory::createPhaseActionPluginSelector);
        navigationRegistry.register(this, InventoryPath.PHASE_ACTION_CATEGORY_SELECTOR.getPath(), PhaseActionCategorySelectorInventory.CategorySelectorContext.class, inventoryFactory::createPhaseActionCategorySelector);
        navigationRegistry.register(this, InventoryPath.PHASE_ACTION_SELECTOR.getPath(), PhaseActionSelectorInventory.ModuleProvidedActionsInventoryContext.class, inventoryFactory::createPhaseActionList);
        navigationRegistry.register(this, InventoryPath.PHASE_ACTION_VARIATION_SELECTOR.getPath(), PhaseActionVariationSelectorInventory.PluginProvidedActionsInventoryContext.class, inventoryFactory::createPhaseActionVariationEditor);
        navigationRegistry.register(this, InventoryPath.MODULE_LIST.getPath(), inventoryFactory::createModuleList);
        navigationRegistry.register(this, InventoryPath.MODULE_DETAILS.getPath(), ISillyModule.class, inventoryFactory::createModuleDetails);
        navigationRegistry.register(this, InventoryPath.LOOT_TABLE_LIST.getPath(), inventoryFactory::createLootTableList);
        navigationRegistry.register(this, InventoryPath.LOOT_TABLE_EDITOR.getPath(), String.class, inventoryFactory::createLootTableEditor);
        navigationRegistry.register(this, InventoryPath.LOOT_ITEM_CONFIG.getPath(), LootItemConfigInventory.LootTableItemInventoryContext.class, inventoryFactory::createLootItemConfig);
        navigationRegistry.register(this, InventoryPath.CONFIGURABLE_ACTION_MODULES.getPath(), inventoryFactory::createConfigurableActionModules);
        navigationRegistry.register(this, InventoryPath.CONFIGURABLE_ACTION_LIST.getPath(), Plugin.class, inventoryFactory::createConfigurableActionList);
        navigationRegistry.register(this, InventoryPath.ACTION_VARIATION_LIST.getPath(), ActionVariationListInventory.ConfigurableActionVariationsOverviewContext.class, inventoryFactory::createActionVariationList);
        navigationRegistry.register(this, InventoryPath.VARIATION_OBJECT_EDITOR.getPath(), VariationObjectEditorInventory.VariationConfigContext.class, inventoryFactory::createVariationObjectEditor);
        navigationRegistry.register(this, InventoryPath.VARIATION_ARRAY_EDITOR.getPath(), VariationObjectEditorInventory.VariationConfigContext.class, inventoryFactory::createVariationArrayEditor);
        navigationRegistry.register(this, InventoryPath.ENUM_SELECTOR.getPath(), EnumSelectorInventory.EnumSelectorContext.class, inventoryFactory::createEnumSelector);
    }

    /**
     * Scans every plugin the server has loaded and registers the ones that implement ISillyModule
     * and are enabled right now; a disabled module is skipped. The instanceof pattern checks and
     * casts in one step.
     */
    private void registerAlreadyRegisteredPlugins() {
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (plugin instanceof ISillyModule coreModule && plugin.isEnabled()) {
                moduleManager.registerModule(coreModule);
            }
        }
    }

    /**
     * StringUtils.center pads each text with spaces on both sides to 70 characters, matching the
     * 70-character rule lines. A text longer than 70 characters is returned unchanged.
     */
    private void printStartupBanner() {
        broadcaster.sendWithPrefix(ColorPalette.YELLOW + "=".repeat(70), sender);
        broadcaster.sendWithPrefix(ColorPalette.YELLOW + StringUtils.center("SillyCore", 70), sender);
        broadcaster.sendWithPrefix(ColorPalette.YELLOW + StringUtils.center("Author: ExampleAuthor", 70), sender);
        broadcaster.sendWithPrefix(ColorPalette.YELLOW + StringUtils.center("Website: " + getDescription().getWebsite(), 70), sender);
        broadcaster.sendWithPrefix(ColorPalette.YELLOW + StringUtils.center("Version: " + getDescription().getVersion(), 70), sender);
        broadcaster.sendWithPrefix(ColorPalette.YELLOW + "NOTE THAT THIS IS AN ALPHA RELEASE - EXPECT BUGS AND MISSING FEATURES!", sender);
        broadcaster.sendWithPrefix(ColorPalette.YELLOW + "=".repeat(70), sender);
    }

    private void loadPapi() {
        // Checks only that PlaceholderAPI is loaded, not whether it is enabled, and stores the
        // result in the static flag.
        papiAvailable = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
        broadcaster.sendWithPrefix(ColorPalette.YELLOW + "PAPI is " + (papiAvailable ? ColorPalette.GREEN + "available" : ColorPalette.RED + "not available"), sender);
    }

    private void loadFilter() {
        // The cast assumes the Log4j core implementation backs the root logger; if it does not,
        // this throws ClassCastException.
        final org.apache.logging.log4j.core.Logger logger = (org.apache.logging.log4j.core.Logger) LogManager.getRootLogger();
        Iterator<Filter> filters = logger.getFilters();
        // stop any console filter left over from a previous load before adding a fresh one
        while (filters.hasNext()) {
            Filter filter = filters.next();
            // Classes are compared by name rather than by identity, so a filter whose class came
            // from an earlier class loader still matches.
            if (filter == null || !filter.getClass().getName().equals(ConsoleFilter.class.getName())) {
                continue;
            }
            if (!filter.isStopped()) {
                filter.stop();
            }
        }
        // The new filter is added three ticks later on the main thread rather than at once.
        scheduler.runTaskLater(this, () -> logger.addFilter(new ConsoleFilter()), 3);
    }

    @Override
    public void onDisable() {
        // Removes every listener registered to this plugin, covering all those from
        // registerPaperEvents.
        HandlerList.unregisterAll(this);
    }

    /**
     * Reads the static flag, which stays false until loadPapi has run.
     */
    public boolean isPapiAvailable() {
        return papiAvailable;
    }

    @Override
    public IModuleManagerApi getModuleManagerApi() {
        return moduleManager;
    }

    @Override
    public NavigationRegistry getNavigationRegistry() {
        return navigationRegistry;
    }

    @Override
    public ICoreActions getCoreActions() {
        return coreActions;
    }

    /**
     * Returns the same manager through the LootTableManagerAPI type it is assignable to.
     */
    @Override
    public LootTableManagerAPI getLootTableManagerApi() {
        return lootTableManager;
    }

    @Override
    public PhaseActionRegistryAPI getPhaseActionManagerApi() {
        return phaseActionManager;
    }

    /**
     * Returns this object, which is both the Bukkit plugin and the ISillyCore handle.
     */
    @Override
    public Plugin getPlugin() {
        return this;
    }

    /**
     * Builds a mace item with attributes hidden and a bold red SillyCore display name each time it
     * is called.
     */
    @Override
    public ItemStackBuilder repesentationItem() {
        return ItemStackBuilder.fromMaterial(Material.MACE).hideAttributes().setDisplayName(
                Component.text("SillyCore", ColorPalette.COLOR_RED, TextDecoration.BOLD));
    }
}

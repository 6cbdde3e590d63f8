/*
 * Builds the Guice wiring for the plugin. The plugin object itself is exposed under several types,
 * and each service interface is mapped to its Bukkit-backed or custom implementation.
 * Assisted-inject factories are registered for objects that need runtime arguments. The module
 * also assembles two sets, IResettable and IReloadable, so a reset or reload can be applied to
 * every member at once. Configuration managers are provided as singletons that read their files
 * through the plugin. Their configuration values are provided unscoped, so each injection asks the
 * manager again and picks up reloaded data.
 */
package de.galnono;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.galnono.utils.AdventureUtil;
import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;

import de.galnono.api.IReloadable;
import de.galnono.api.IResettable;
import de.galnono.api.config.IReloadableConfig;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.core.ICoreActions;
import de.galnono.api.core.IModuleManagerApi;
import de.galnono.api.core.IPlayerChatResponseBuilder;
import de.galnono.api.core.IPlayerItemResponseBuilder;
import de.galnono.api.core.SillyCoreAPI;
import de.galnono.api.core.config.MapConfiguration;
import de.galnono.api.events.handling.IEventListenerManager;
import de.galnono.api.game.IGame;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.managers.ConfigurablePhaseActionDataManager;
import de.galnono.api.managers.PhaseActionRegistryAPI;
import de.galnono.bukkit.BukkitBroadcaster;
import de.galnono.bukkit.BukkitPlayerRetriever;
import de.galnono.bukkit.BukkitWorldRetriever;
import de.galnono.commands.AdminPlayerManager;
import de.galnono.commands.AdminPlayerProvider;
import de.galnono.config.CoreConfiguration;
import de.galnono.config.LobbyConfiguration;
import de.galnono.config.LootTableConfig;
import de.galnono.config.ScoreboardConfig;
import de.galnono.config.TeamConfiguration;
import de.galnono.config.events.EventConfig;
import de.galnono.config.events.EventData;
import de.galnono.config.phases.PhaseActionConfigManager;
import de.galnono.config.phases.PhaseActionConfigRootEntry;
import de.galnono.config.phases.PhaseConfigManager;
import de.galnono.datafixer.general.LegacyDataFixer;
import de.galnono.events.BukkitEventPublisher;
import de.galnono.game.BukkitGameLoop;
import de.galnono.game.Game;
import de.galnono.game.GamePreparer;
import de.galnono.game.PhaseLoader;
import de.galnono.game.PhaseTransitionNotifier;
import de.galnono.game.PhaseTransitionNotifierImpl;
import de.galnono.game.PhaseTransitioner;
import de.galnono.game.PhaseTransitionerImpl;
import de.galnono.game.player.Participant;
import de.galnono.game.player.ParticipantManager;
import de.galnono.game.player.TeamManager;
import de.galnono.game.player.team.CustomTeamManagerImpl;
import de.galnono.game.player.team.PartiesTeamManagerImpl;
import de.galnono.game.player.team.TeamNameService;
import de.galnono.game.player.team.TeamNameServiceImpl;
import de.galnono.game.player.team.stores.parties.PartiesTeamMapStore;
import de.galnono.game.player.team.stores.parties.PartiesTeamMapStoreImpl;
import de.galnono.game.player.team.stores.parties.TeamStore;
import de.galnono.game.player.team.stores.parties.TeamStoreImpl;
import de.galnono.game.scoreboard.BukkitGameScoreboardManager;
import de.galnono.game.scoreboard.GameScoreboard;
import de.galnono.game.scoreboard.IGameScoreboardManager;
import de.galnono.guice.factories.GameScoreboardFactory;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.factories.ModuleActionsFactory;
import de.galnono.guice.factories.ParticipantFactory;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.EventLoader;
import de.galnono.guice.interfaces.EventPublisher;
import de.galnono.guice.interfaces.EventRulesManager;
import de.galnono.guice.interfaces.IEventRulesManager;
import de.galnono.guice.interfaces.IGameLoop;
import de.galnono.guice.interfaces.IGamePreparer;
import de.galnono.guice.interfaces.IModuleManager;
import de.galnono.guice.interfaces.PlayerRetriever;
import de.galnono.guice.interfaces.WorldRetriever;
import de.galnono.handlers.AutomationHandler;
import de.galnono.handlers.EventListenerManager;
import de.galnono.handlers.PlayerChatResponseBuilder;
import de.galnono.handlers.PlayerItemResponseHandler;
import de.galnono.manager.CoreConfigurationManager;
import de.galnono.manager.LobbyConfigurationManager;
import de.galnono.manager.LootTableConfigurationManager;
import de.galnono.manager.MapConfigurationManager;
import de.galnono.manager.TeamConfigurationManager;
import de.galnono.manager.validator.ConfigurationValidator;
import de.galnono.manager.validator.CoreConfigurationValidator;
import de.galnono.manager.validator.LobbyConfigurationValidator;
import de.galnono.manager.validator.MapConfigurationValidator;
import de.galnono.manager.validator.TeamConfigurationValidator;
import de.galnono.managers.ConfigValidator;
import de.galnono.managers.ConfigurablePhaseActionDataManagerImpl;
import de.galnono.managers.ILootTableManager;
import de.galnono.managers.LootTableManager;
import de.galnono.managers.PhaseActionRegistry;
import de.galnono.managers.PhaseActionRegistryImpl;
import de.galnono.modules.ModuleManager;
import de.galnono.parties.PartiesApiService;
import de.galnono.parties.PartiesApiServiceImpl;
import de.galnono.registry.NavigationRegistryImpl;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.slf4j.Logger;

public class SillyCoreModule extends AbstractModule {
    private final SillyCore plugin;

    public SillyCoreModule(SillyCore plugin) {
        this.plugin = plugin;
    }

    @Override
    protected void configure() {
        // The single plugin instance answers injections of Plugin, JavaPlugin, SillyCore and both
        // API interfaces, so every consumer shares one object whichever type it asks for.
        bind(Plugin.class).toInstance(plugin);
        bind(ISillyCore.class).toInstance(plugin);
        bind(SillyCoreAPI.class).toInstance(plugin);
        bind(SillyCore.class).toInstance(plugin);
        bind(JavaPlugin.class).toInstance(plugin);
        // Code that injects an SLF4J Logger receives the plugin's component logger rather than a
        // logger named after its own class.
        bind(Logger.class).toInstance(plugin.getComponentLogger());

        bindModules();
        bindBukkit();
        bindReloadable();
        createInventoryFactory();

        // Guice generates the factory implementation, and each factory method builds the mapped
        // class with its @Assisted arguments filled from the call. Here a factory method returning
        // GameScoreboard builds GameScoreboard itself.
        install(new FactoryModuleBuilder()
                .implement(GameScoreboard.class, GameScoreboard.class)
                .build(GameScoreboardFactory.class));
        install(new FactoryModuleBuilder()
                .implement(IParticipant.class, Participant.class)
                .build(ParticipantFactory.class));
        // One factory maps two return types, so the chat and item builder methods each construct
        // their own implementation.
        install(new FactoryModuleBuilder()
                .implement(IPlayerChatResponseBuilder.class, PlayerChatResponseBuilder.class)
                .implement(IPlayerItemResponseBuilder.class, PlayerItemResponseHandler.class)
                .build(ActionResponseBuilderFactory.class));
        // With no implement calls, Guice constructs each factory method's declared return type
        // directly, so those types must be concrete classes.
        install(new FactoryModuleBuilder()
                .build(ModuleActionsFactory.class));
    }

    private void createInventoryFactory() {
        install(new FactoryModuleBuilder()
                .build(InventoryFactory.class));
    }

    private void bindModules() {
        bind(ConfigurablePhaseActionDataManager.class).to(ConfigurablePhaseActionDataManagerImpl.class);
        bind(IGameScoreboardManager.class).to(BukkitGameScoreboardManager.class);
        bind(PhaseActionRegistryAPI.class).to(PhaseActionRegistryImpl.class);
        bind(PhaseActionRegistry.class).to(PhaseActionRegistryImpl.class);
        bind(NavigationRegistry.class).to(NavigationRegistryImpl.class);
        bind(AdminPlayerProvider.class).to(AdminPlayerManager.class);
        bind(IEventListenerManager.class).to(EventListenerManager.class);
        bind(IParticipantManager.class).to(ParticipantManager.class);
        bind(IEventRulesManager.class).to(EventRulesManager.class);
        bind(ILootTableManager.class).to(LootTableManager.class);
        bind(IModuleManagerApi.class).to(ModuleManager.class);
        bind(IModuleManager.class).to(ModuleManager.class);
        bind(TeamNameService.class).to(TeamNameServiceImpl.class);
        bind(TeamStore.class).to(TeamStoreImpl.class);
        bind(PartiesTeamMapStore.class).to(PartiesTeamMapStoreImpl.class);
        bind(PartiesApiService.class).to(PartiesApiServiceImpl.class);
        bind(PhaseTransitionNotifier.class).to(PhaseTransitionNotifierImpl.class);
        bind(PhaseTransitioner.class).to(PhaseTransitionerImpl.class);
        bind(ICoreActions.class).to(SillyCoreActions.class);
        bind(IGamePreparer.class).to(GamePreparer.class);
        bind(IGameLoop.class).to(BukkitGameLoop.class);
        // IGame resolves through the Game binding below, so IGame injections and the Game entry in
        // the reset set both go through that one binding.
        bind(IGame.class).to(Key.get(Game.class));
        // A single ObjectMapper instance is shared by every class that injects one.
        bind(ObjectMapper.class).toInstance(new ObjectMapper());

        // Listing these concrete classes makes them explicit bindings, so the injector checks and
        // resolves their dependencies when it is created instead of on first use.
        bind(Game.class);
        bind(ConfigValidator.class);
        bind(PhaseActionStateService.class);
        bind(UpdateChecker.class);
        bind(PhaseDependencyChecker.class);
        bind(PhaseLoader.class);
        bind(CoreReloader.class);

        // Members of this set are gathered into one Set<IResettable>, so one pass over the set
        // resets each of them.
        Multibinder<IResettable> resetableMultibinder = Multibinder.newSetBinder(binder(), IResettable.class);
        resetableMultibinder.addBinding().to(ParticipantManager.class);
        resetableMultibinder.addBinding().to(TeamStoreImpl.class);
        // SillyCoreActions is annotated @Singleton, so this entry is the same instance bound to
        // ICoreActions, and resetting it clears the state other callers read.
        resetableMultibinder.addBinding().to(SillyCoreActions.class);
        resetableMultibinder.addBinding().to(PhaseTransitionerImpl.class);
        // GameConfigApplyManager also appears in the reloadable set, so it takes part in both
        // resets and reloads.
        resetableMultibinder.addBinding().to(GameConfigApplyManager.class);
        resetableMultibinder.addBinding().to(Key.get(Game.class));
    }

    private void bindBukkit() {
        bind(Broadcaster.class).to(BukkitBroadcaster.class);
        bind(EventPublisher.class).to(BukkitEventPublisher.class);
        bind(PlayerRetriever.class).to(BukkitPlayerRetriever.class);
        bind(WorldRetriever.class).to(BukkitWorldRetriever.class);
        bind(EventLoader.class).to(PluginEventLoader.class);
    }

    private void bindReloadable() {
        // Every class bound here is collected into one Set<IReloadable>, so a reload can reach
        // each configuration holder and handler together.
        Multibinder<IReloadable> reloadableBinder = Multibinder.newSetBinder(binder(), IReloadable.class);
        reloadableBinder.addBinding().to(PhaseConfigManager.class);
        reloadableBinder.addBinding().to(EventConfig.class);
        reloadableBinder.addBinding().to(ScoreboardConfig.class);
        reloadableBinder.addBinding().to(GameConfigApplyManager.class);
        reloadableBinder.addBinding().to(PhaseActionConfigManager.class);
        reloadableBinder.addBinding().to(ConfigurablePhaseActionDataManagerImpl.class);
        reloadableBinder.addBinding().to(PhaseDependencyChecker.class);
        reloadableBinder.addBinding().to(TeamNameServiceImpl.class);
        reloadableBinder.addBinding().to(LootTableConfigurationManager.class);
        reloadableBinder.addBinding().to(CoreConfigurationManager.class);
        reloadableBinder.addBinding().to(TeamConfigurationManager.class);
        reloadableBinder.addBinding().to(LobbyConfigurationManager.class);
        reloadableBinder.addBinding().to(MapConfigurationManager.class);
        reloadableBinder.addBinding().to(PhaseConfigManager.class);
        reloadableBinder.addBinding().to(AutomationHandler.class);
        reloadableBinder.addBinding().to(LegacyDataFixer.class);

        // The four validators form one set, so code that injects Set<ConfigurationValidator>
        // receives all of them and can check each configuration kind in a single pass.
        Multibinder<ConfigurationValidator> validatorBinder = Multibinder.newSetBinder(binder(), ConfigurationValidator.class);
        validatorBinder.addBinding().to(CoreConfigurationValidator.class);
        validatorBinder.addBinding().to(LobbyConfigurationValidator.class);
        validatorBinder.addBinding().to(MapConfigurationValidator.class);
        validatorBinder.addBinding().to(TeamConfigurationValidator.class);

        // The anonymous TypeLiteral subclass keeps the generic argument at runtime, so injecting
        // IReloadableConfig<EventData> is matched separately from the PhaseActionConfigRootEntry
        // binding below.
        bind(new TypeLiteral<IReloadableConfig<EventData>>() {
        }).to(EventConfig.class);

        bind(new TypeLiteral<IReloadableConfig<PhaseActionConfigRootEntry>>() {
        }).to(PhaseActionConfigManager.class);
    }

    /**
     * Each configuration manager is built once with the plugin, so every injection shares the
     * instance that holds the loaded data.
     */
    @Provides
    @Singleton
    public TeamConfigurationManager provideTeamConfigurationManager(Plugin plugin) {
        return new TeamConfigurationManager(plugin);
    }

    /**
     * Without a scope, this method runs for each injection and calls get() on the shared manager,
     * so a Provider<TeamConfiguration> returns the current configuration after a reload. The same
     * holds for the lobby, map, core and loot-table providers below.
     */
    @Provides
    public TeamConfiguration provideTeamConfiguration(TeamConfigurationManager configurationManager) {
        return configurationManager.get();
    }

    @Provides
    @Singleton
    public LobbyConfigurationManager provideLobbyConfigurationManager(Plugin plugin) {
        return new LobbyConfigurationManager(plugin);
    }

    @Provides
    public LobbyConfiguration provideLobbyConfiguration(LobbyConfigurationManager configurationManager) {
        return configurationManager.get();
    }

    @Provides
    @Singleton
    public MapConfigurationManager provideMapConfigurationManager(Plugin plugin) {
        return new MapConfigurationManager(plugin);
    }

    @Provides
    public MapConfiguration provideMapConfiguration(MapConfigurationManager configurationManager) {
        return configurationManager.get();
    }

    @Provides
    @Singleton
    public CoreConfigurationManager provideCoreConfigurationManager(Plugin plugin) {
        return new CoreConfigurationManager(plugin);
    }

    @Provides
    public CoreConfiguration provideCoreConfiguration(CoreConfigurationManager configurationManager) {
        return configurationManager.get();
    }

    /**
     * A singleton like the other managers, so the instance in the reload set is the one injected
     * elsewhere and reloads and migrated data reach it.
     */
    @Provides
    @Singleton
    public LootTableConfigurationManager provideLootTableConfigurationManager(Plugin plugin) {
        return new LootTableConfigurationManager(plugin);
    }

    @Provides
    public LootTableConfig provideLootTableConfiguration(LootTableConfigurationManager configurationManager) {
        return configurationManager.get();
    }

    @Provides
    @Singleton
    public AdventureUtil provideAdventureUtil() {
        // Builds the chat prefix used by AdventureUtil: the letters SC in bold orange, followed by
        // a cyan italic " » " separator.
        return new AdventureUtil(Component.text("SC", ColorPalette.COLOR_ORANGE, TextDecoration.BOLD)
                .append(Component.text(" » ", ColorPalette.COLOR_CYAN).decorate(TextDecoration.ITALIC))
        );
    }

    @Provides
    @Singleton
    public BukkitScheduler provideBukkitScheduler() {
        // The Bukkit server scheduler is looked up once and then reused, which lets classes such
        // as SillyCoreActions receive it by injection.
        return Bukkit.getScheduler();
    }

    @Provides
    @Singleton
    public TeamManager provideTeamManager(
            PartiesApiService statusService,
            Provider<PartiesTeamManagerImpl> partiesProvider,
            Provider<CustomTeamManagerImpl> customProvider) {
        // The choice between the two team managers is made once, on first injection, because the
        // result is a singleton. The provider that is not chosen is never called here, so that
        // implementation is not built through this method.
        if (statusService.isPartiesEnabled()) {
            return partiesProvider.get();
        }
        return customProvider.get();
    }
}

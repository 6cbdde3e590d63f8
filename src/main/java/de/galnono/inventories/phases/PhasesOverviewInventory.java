/*
 * Shows an admin player a 27-slot menu of the configured game phases, 18 per page, with buttons to
 * create a phase, continue one in progress, open rule setup and change pages. execute stores the
 * viewer and calls updateContent. updateContent rebuilds the button layout through getConfig and
 * then places the current page of phases into slots 0 to 17. Left clicks are routed by the
 * identifier stored on each item. A phase item gives the admin player a StateManager for that
 * phase and opens the phase editor, while creation first asks in chat for a name that is not yet
 * taken.
 */
package de.galnono.inventories.phases;

import com.google.inject.Inject;

import de.galnono.StateManager;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.core.IPlayerChatResponseBuilder;
import de.galnono.api.core.ISillyCore;
import de.galnono.api.core.config.ConfiguredGamePhase;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationManager;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.commands.AdminPlayerProvider;
import de.galnono.config.phases.GamePhaseConfig;
import de.galnono.constants.InventoryPath;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.interfaces.Broadcaster;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

import static net.kyori.adventure.text.Component.text;

public class PhasesOverviewInventory extends BasicNavigableInventory {
    private InventoryConfig config;
    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    private final AdminPlayerProvider adminProvider;
    private final List<ConfiguredGamePhase> phases;
    private final GamePhaseConfig phaseConfig;
    private final Broadcaster broadcaster;

    /**
     * This object is the holder of the menu. Slots 0-17 hold phases, 18 and 26 the page buttons,
     * and 21-23 the action buttons.
     */
    private final Inventory inv = Bukkit.createInventory(this, 27, text("Phases Overview"));
    private final ISillyCore sillyCore;
    /**
     * Set by execute. getConfig reads it to look up the admin player, so execute must run before
     * any rebuild.
     */
    private Player player;
    /**
     * Zero-based page index, changed only by the page buttons. execute does not reset it, so
     * reopening the menu shows the last page viewed.
     */
    private int page;
    private static final int SLOTS_PER_PAGE = 18;

    private static final String Create_Phase = "add-phase";
    private static final String EDIT_PHASE = "edit-phase";
    private static final String CONTINUE_PHASE = "continue-phase";
    private static final String CREATE_RULES = "create-rules";
    private static final String PREVIOUS_PAGE = "previous-page";
    private static final String NEXT_PAGE = "next-page";

    @Inject
    public PhasesOverviewInventory(InventoryFactory factory, NavigationManager navigationManager, ActionResponseBuilderFactory actionResponseBuilderFactory, GamePhaseConfig phaseConfig, Broadcaster broadcaster, AdminPlayerProvider adminProvider, ISillyCore sillyCore) {
        super(navigationManager, sillyCore.getPlugin());
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        // The phase list is captured once here and used for paging, while EDIT_PHASE looks names
        // up through a new phaseConfig.getGamePhases() call.
        this.phases = phaseConfig.getGamePhases();
        this.adminProvider = adminProvider;
        this.phaseConfig = phaseConfig;
        this.broadcaster = broadcaster;
        this.sillyCore = sillyCore;
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // The player must be stored before updateContent, because getConfig uses it to decide
        // whether the continue button appears.
        this.player = player;
        updateContent();
        return super.execute(player);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling stops the player from taking the clicked item out of the menu.
        e.setCancelled(true);
        String modelId = config.getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();
        // Identifiers that match no case below are ignored.
        switch (modelId) {
            case Create_Phase -> {
                // The menu is closed so the player can type the phase name in chat. The editor is
                // opened later, from the answer callback.
                inv.close();
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                selectTitle(player);
            }
            case EDIT_PHASE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // Square brackets are removed from the plain-text display name so it can be
                // compared with phase names, which updateContent uses as display names.
                String text = PlainTextComponentSerializer.plainText().serialize(e.getCurrentItem().displayName())
                        .replaceAll("\\[", "").replaceAll("]", "");
                // findFirst().get() needs a phase whose name equals the text exactly. Creation
                // rejects names that containsName already reports, and if several match, the first
                // one wins.
                ConfiguredGamePhase phase = phaseConfig.getGamePhases().stream().filter(p -> p.name().equals(text)).findFirst().get();
                // The chosen phase is wrapped in a new StateManager and given to the admin player
                // before the editor is opened.
                StateManager<ConfiguredGamePhase> changeManager = new StateManager<>(phase);
                adminProvider.getAdminPlayer(player).setGamePhaseState(changeManager);
                navigationManager.navigate(sillyCore.getPlugin(), InventoryPath.PHASE_EDITOR.getPath(), player);
            }
            case CONTINUE_PHASE -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                // No new state is set here. This button only appears when the admin player already
                // has a phase state manager.
                navigationManager.navigate(sillyCore.getPlugin(), InventoryPath.PHASE_EDITOR.getPath(), player);
            }
            case CREATE_RULES -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                navigationManager.navigate(sillyCore.getPlugin(), InventoryPath.RULE_EVENT_LISTENERS_OVERVIEW.getPath(), player);
            }
            case PREVIOUS_PAGE -> {
                // The page buttons only appear when the target page exists, so page stays between
                // 0 and the last page index.
                page--;
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                updateContent();
            }
            case NEXT_PAGE -> {
                page++;
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                updateContent();
            }
        }
    }

    /**
     * Asks the player for a name in chat. The predicate rejects any name phaseConfig already
     * contains, playing a refusal sound and sending two messages.
     */
    private void selectTitle(Player player) {
        IPlayerChatResponseBuilder builder = actionResponseBuilderFactory.createChatResponseBuilder();
        CompletableFuture<String> future = builder
                .withPlayer(player)
                .withTimeToRespond(30)
                .withQuestionLine("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Enter the name for the phase")
                .withPredicate(text -> {
                    if (phaseConfig.containsName(text)) {
                        playSound(player, Sound.ENTITY_VILLAGER_NO, 0.6f, 1.3f);
                        broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">This name is already taken", player);
                        broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Please try again", player);
                        return false;
                    }
                    return true;
                })
                .ask();

        // thenAccept runs only when the future completes normally. It then creates the phase on
        // the admin player and opens the editor, and any exception is printed rather than passed
        // on.
        future.thenAccept(text -> {
            try {
                playSound(player, Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.3f);
                broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Creating phase with name: " + text, player);
                adminProvider.getAdminPlayer(player).createPhase(text);
                navigationManager.navigate(sillyCore.getPlugin(), InventoryPath.PHASE_EDITOR.getPath(), player);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    private void updateContent() {
        // The config is forcibly rebuilt so the page buttons and their labels match the current
        // page before the phase items are placed.
        getConfig(true).applyTo(inv);
        // Example with 40 phases: page 0 covers indices 0-17, page 1 covers 18-35, and page 2 has
        // offset 36 and max 40, filling slots 0-3.
        int max = Math.min(phases.size(), page * SLOTS_PER_PAGE + SLOTS_PER_PAGE);
        int offset = page * SLOTS_PER_PAGE;
        for (int idx = offset; idx < max; idx++) {
            ConfiguredGamePhase phase = phases.get(idx);
            // Each phase item carries the EDIT_PHASE identifier in persistent data, which is what
            // handleSlotLeftClick switches on.
            inv.setItem(idx - offset,
                ItemStackBuilder.fromMaterial(Material.getMaterial(phase.material()))
                    .setDisplayName(text(phase.name(), ColorPalette.COLOR_GREEN))
                    .setLore(text("Click to edit", ColorPalette.COLOR_YELLOW))
                    .setPersistentData(NamespacedKeys.INVENTORY_IDENTIFIER, PersistentDataType.STRING, EDIT_PHASE)
                    .build()
            );
        }
    }

    @Override
    public InventoryConfig getConfig(boolean force) {
        // The layout is cached. updateContent passes force so the layout reflects the current
        // player and page.
        if (config == null || force) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER);
            config.addContent(
                HeadsLibrary.PLUS_GREEN.getStack().setDisplayName(text("Create Phase", ColorPalette.COLOR_GREEN)),
                Create_Phase,
                22
            );
            // The continue button appears only when the admin player has a phase state manager,
            // such as the one EDIT_PHASE sets.
            if (adminProvider.getAdminPlayer(player).getPhaseStateManager() != null) {
                config.addContent(
                    HeadsLibrary.BLACK_TRAFFIC_LIGHT_YELLOW_ON.getStack().setDisplayName(text("Continue Phase Creation", ColorPalette.COLOR_GREEN)),
                    CONTINUE_PHASE,
                    23
                );
            }
            config.addContent(
                HeadsLibrary.PLUS_RED.getStack().setDisplayName(text("Create Rules for a Game Phase", ColorPalette.COLOR_GREEN)),
                CREATE_RULES,
                21
            );
            if (page > 0) {
                config.addContent(
                    HeadsLibrary.BLACK_TRAFFIC_LIGHT_YELLOW_ON.getStack().setDisplayName(text("Previous Page (" + page + ")", ColorPalette.COLOR_RED)),
                    PREVIOUS_PAGE,
                    18
                );
            }
            // Next appears only when another page exists. With 40 phases, ceil(40/18) is 3, so it
            // shows on page indices 0 and 1 but not on 2. With no phases it never shows.
            if (page + 1 < Math.ceil((double) phases.size() / SLOTS_PER_PAGE)) {
                config.addContent(
                    HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack().setDisplayName(text("Next Page (" + (page + 2) + ")", ColorPalette.COLOR_GREEN)),
                    NEXT_PAGE,
                    26
                );
            }
        }
        return config;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASES_OVERVIEW.getPath();
    }
}

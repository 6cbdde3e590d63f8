/*
 * Builds a 27-slot chest menu that lists the game's phases 18 per page in the top two rows, puts
 * control buttons in the bottom row, and routes clicks on it. execute stores the viewing player
 * before it rebuilds the contents, and that order matters because getConfig looks up that player's
 * admin state to decide whether to show the continue button. Clicks are matched by the identifier
 * stored on each item. Phase items put the chosen phase into the admin's state and open the phase
 * editor, and the paging buttons move the page and rebuild. The create button asks for a name in
 * chat, then creates the phase and opens the editor.
 */
package de.galnono.inventories.phases;

import com.google.inject.Inject;

import de.galnono.ISillyCore;
import de.galnono.StateManager;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.core.ActionResponseBuilderFactory;
import de.galnono.api.core.config.Phase;
import de.galnono.api.inventory.BasicNavigableInventory;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.commands.AdminPlayerProvider;
import de.galnono.config.phases.PhaseConfigManager;
import de.galnono.constants.InventoryPath;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.interfaces.Broadcaster;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

import static de.galnono.api.util.SoundLibrary.INVENTORY_CLICK;
import static de.galnono.constants.NamespacedKeys.INVENTORY_IDENTIFIER;
import static net.kyori.adventure.text.Component.text;
import static org.bukkit.persistence.PersistentDataType.STRING;

public class PhaseListInventory extends BasicNavigableInventory {

    /**
     * Rebuilt on every updateContent call; handleSlotLeftClick reads identifiers through it, so
     * execute must have run before any click arrives.
     */
    private InventoryConfig config;
    private final ActionResponseBuilderFactory actionResponseBuilderFactory;
    private final AdminPlayerProvider adminProvider;
    /**
     * Snapshot of the configured phases, refreshed from the config manager each time the content
     * is rebuilt.
     */
    private List<Phase> phases;
    private final PhaseConfigManager phaseConfigManager;
    private final Broadcaster broadcaster;
    /**
     * Three rows: slots 0 to 17 hold phases, and slots 18 to 26 hold the buttons placed by
     * getConfig.
     */
    private final Inventory inv = Bukkit.createInventory(this, 9 * 3, Component.text("Phases Overview"));
    private final ISillyCore sillyCore;
    private Player player;
    /**
     * Zero-based page index that starts at 0; only the paging buttons change it, and they are
     * shown only when the target page exists.
     */
    private int page;
    private static final int SLOTS_PER_PAGE = 18;
    private static final String Create_Phase = "add-phase";
    private static final String EDIT_PHASE = "edit-phase";
    private static final String CONTINUE_PHASE = "continue-phase";
    private static final String CREATE_RULES = "create-rules";
    private static final String PREVIOUS_PAGE = "previous-page";
    private static final String NEXT_PAGE = "next-page";
    private static final String ACTION_VARIATIONS = "action-variations";
    private static final String BACK = "back";

    @Inject
    public PhaseListInventory(InventoryFactory factory, NavigationRegistry navigationRegistry, ActionResponseBuilderFactory actionResponseBuilderFactory, PhaseConfigManager phaseConfigManager, Broadcaster broadcaster, AdminPlayerProvider adminProvider, ISillyCore sillyCore) {
        super(navigationRegistry, sillyCore.getPlugin());
        this.actionResponseBuilderFactory = actionResponseBuilderFactory;
        this.phases = phaseConfigManager.getGamePhases();
        this.adminProvider = adminProvider;
        this.phaseConfigManager = phaseConfigManager;
        this.broadcaster = broadcaster;
        this.sillyCore = sillyCore;
    }

    @Override
    public IInventory.WrappedNavigationFuture execute(Player player) {
        // Stored first because updateContent, through getConfig, needs the player to check the
        // admin's phase state.
        this.player = player;
        updateContent();
        return super.execute(player);
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelling keeps the clicked item from being taken out of the menu.
        e.setCancelled(true);
        String modelId = config.getIdentifier(e.getCurrentItem());
        Player player = (Player) e.getWhoClicked();
        switch (modelId) {
            case Create_Phase -> {
                // Closing the menu lets the player answer the name prompt in chat.
                inv.close();
                INVENTORY_CLICK.playSound(player);
                selectTitle(player);
            }
            case EDIT_PHASE -> {
                INVENTORY_CLICK.playSound(player);
                // the phase is looked up by the clicked item's display name without brackets
                String text = PlainTextComponentSerializer.plainText().serialize(e.getCurrentItem().displayName()).replaceAll("\\[", "").replaceAll("]", "");
                // Matches against the name that updateContent wrote from phase.name(); get()
                // throws if no current phase has that name.
                Phase phase = phaseConfigManager.getGamePhases().stream().filter(p -> p.name().equals(text)).findFirst().get();
                // Puts the chosen phase into a fresh StateManager on the admin player before the
                // phase editor is opened.
                adminProvider.getAdminPlayer(player).setGamePhaseState(new StateManager<>(phase));
                navigationRegistry.navigate(sillyCore.getPlugin(), InventoryPath.PHASE_EDITOR.getPath(), player);
            }
            case CONTINUE_PHASE -> {
                INVENTORY_CLICK.playSound(player);
                // Opens the editor without setting new state, so it uses whatever phase state the
                // admin already holds; the button appears only when that state is non-null.
                navigationRegistry.navigate(sillyCore.getPlugin(), InventoryPath.PHASE_EDITOR.getPath(), player);
            }
            case CREATE_RULES -> {
                INVENTORY_CLICK.playSound(player);
                navigationRegistry.navigate(sillyCore.getPlugin(), InventoryPath.PHASE_RULES.getPath(), player);
            }
            case PREVIOUS_PAGE -> {
                // The button is shown only when page is above 0, so the index stays non-negative.
                page--;
                INVENTORY_CLICK.playSound(player);
                updateContent();
            }
            case NEXT_PAGE -> {
                page++;
                INVENTORY_CLICK.playSound(player);
                updateContent();
            }
            case BACK -> {
                INVENTORY_CLICK.playSound(player);
                // Completes this opening's navigation future with no value instead of navigating
                // to a fixed path.
                navigationFuture.complete(null);
            }
            case ACTION_VARIATIONS ->
                    navigationRegistry.navigate(sillyCore.getPlugin(), InventoryPath.CONFIGURABLE_ACTION_MODULES.getPath(), player);
        }
    }

    private void selectTitle(Player player) {
        // Asks the player in chat for a phase name; the predicate rejects any name the config
        // manager already holds, plays a refusal sound and tells the player to try again.
        CompletableFuture<String> future = actionResponseBuilderFactory.createChatResponseBuilder().withPlayer(player).withTimeToRespond(30).withQuestionLine("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Enter the name for the phase").withPredicate(text -> {
            if (phaseConfigManager.containsName(text)) {
                playSound(player, Sound.ENTITY_VILLAGER_NO, .6F, 1.3F);
                broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">This name is already taken", player);
                broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">Please try again", player);
                return false;
            }
            return true;
        }).ask();
        future.thenAccept(text -> {
            // Exceptions are caught and printed here because otherwise they would only fail the
            // future returned by thenAccept, which nothing reads.
            try {
                playSound(player, Sound.ENTITY_PLAYER_LEVELUP, .6F, 1.3F);
                broadcaster.sendWithPrefix("<" + ColorPalette.COLOR_GREEN.asHexString() + ">Creating phase with name: " + text, player);
                adminProvider.getAdminPlayer(player).createPhase(text);
                navigationRegistry.navigate(sillyCore.getPlugin(), InventoryPath.PHASE_EDITOR.getPath(), player);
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
        // Reloaded each time so phases created or edited elsewhere show up and the paging bounds
        // use the current count.
        phases = phaseConfigManager.getGamePhases();
        getConfig(true).applyTo(inv);
        // Upper bound of the page: with 25 phases on page 1, max is min(25, 36) = 25, so indexes
        // 18 to 24 land in slots 0 to 6.
        int max = Math.min(phases.size(), page * SLOTS_PER_PAGE + SLOTS_PER_PAGE);
        int offset = page * SLOTS_PER_PAGE;
        // Items are placed at the list index minus offset, so every page fills the two rows meant
        // for phases starting at slot 0.
        for (int idx = offset; idx < max; idx++) {
            Phase phase = phases.get(idx);
            // Every phase item carries the same EDIT_PHASE identifier, so the click handler tells
            // phases apart by display name.
            inv.setItem(idx - offset, ItemStackBuilder.fromMaterial(Material.getMaterial(phase.material())).setDisplayName(text(phase.name(), ColorPalette.COLOR_GREEN)).setLore(
                    text("Click to edit", ColorPalette.COLOR_YELLOW)
            ).setPersistentData(INVENTORY_IDENTIFIER, STRING, EDIT_PHASE).build());
        }
    }

    @Override
    public InventoryConfig getConfig(boolean force) {
        // With force false a cached config is reused; updateContent always forces a rebuild so the
        // paging and continue buttons follow the current page and admin state.
        if (config == null || force) {
            config = new InventoryConfig(INVENTORY_IDENTIFIER);
            config.addContent(HeadsLibrary.YELLOW_CROSS.getStack().setDisplayName(text("Back", ColorPalette.COLOR_YELLOW)), BACK, 22
            );
            config.addContent(HeadsLibrary.PLUS_GREEN.getStack().setDisplayName(text("Create Phase", ColorPalette.COLOR_GREEN)), Create_Phase, 23
            );
            // Needs the player field set by execute; the continue button appears only while the
            // admin's phase state manager is non-null.
            if (adminProvider.getAdminPlayer(player).getPhaseStateManager() != null) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_YELLOW_ON.getStack().setDisplayName(text("Continue Phase Creation", ColorPalette.COLOR_GREEN)), CONTINUE_PHASE, 24
                );
            }
            config.addContent(HeadsLibrary.BOOK_SHELF.getStack().setDisplayName(text("Edit Action Variations", ColorPalette.COLOR_GREEN)), ACTION_VARIATIONS, 20
            );
            config.addContent(HeadsLibrary.PLUS_RED.getStack().setDisplayName(text("Create Rules for a Game Phase", ColorPalette.COLOR_GREEN)), CREATE_RULES, 21
            );
            if (page > 0) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_YELLOW_ON.getStack().setDisplayName(text("Previous Page (" + page + ")", ColorPalette.COLOR_RED)), PREVIOUS_PAGE, 18
                );
            }
            // Shown only while a later page holds phases: with 18 phases, ceil gives 1, so page 0
            // has no next button.
            if (page + 1 < Math.ceil((double) phases.size() / SLOTS_PER_PAGE)) {
                config.addContent(HeadsLibrary.BLACK_TRAFFIC_LIGHT_RIGHT_YELLOW_ON.getStack().setDisplayName(text("Next Page (" + (page + 2) + ")", ColorPalette.COLOR_GREEN)), NEXT_PAGE, 26
                );
            }
        }
        return config;
    }

    @Override
    public String getInventoryPath() {
        return InventoryPath.PHASE_LIST.getPath();
    }
}

/*
 * Runs a 54-slot chest menu in which a player builds up to six rows of comparisons, each row held
 * as a triple of variable, operator symbol and literal value. Clicking a row's green, yellow or
 * red placeholder selects that row and either swaps the palette shown in the player's own
 * inventory between variable heads and operator heads, or closes the menu to read a value from
 * chat. Palette clicks write into the selected row through ensureExpressionLine and then call
 * refreshInventory, which rebuilds the whole InventoryConfig from the expressions list and applies
 * it to both inventories. Finish prints every complete row joined with " || ", and closing the
 * menu restores the player's inventory.
 */
package de.galnono.inventories;

import com.google.inject.Inject;

import de.galnono.SillyCore;
import de.galnono.api.constants.ColorPalette;
import de.galnono.api.inventory.IInventory;
import de.galnono.api.inventory.InventoryConfig;
import de.galnono.api.inventory.NavigationRegistry;
import de.galnono.api.util.HeadsLibrary;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.api.util.SoundLibrary;
import de.galnono.api.util.parser.StringParser;
import de.galnono.constants.NamespacedKeys;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.handlers.PlayerChatResponseHandler;
import de.galnono.util.Triple;
import de.galnono.util.expressions.LiteralExpr;
import de.galnono.util.expressions.VariableExpr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class ConditionBuilderInventory extends InventoryFactoryable {
    /**
     * These identifiers are stored on items by config.addContent and read back by
     * config.getIdentifier, so the click switches below match on exactly these strings.
     */
    private static final String VALUE_PLACEHOLDER = "value-placeholder";
    private static final String CONDITION_PLACEHOLDER = "condition-placeholder";

    private static final String ACTION_ABORT = "abort-action";

    private static final String ACTION_FINISH = "finish-action";

    private static final String VARIABLE_PLACEHOLDER = "variable-placeholder";
    private static final String VARIABLE_PARTICIPANT_COUNT = "participant-count";
    private static final String VARIABLE_DISQUALIFIED_COUNT = "disqualified-count";

    /**
     * Each operator constant is both the click identifier of its palette head and the operator
     * text that finishCondition writes between variable and value, so changing one changes the
     * printed condition.
     */
    private static final String CONDITION_LESS_OR_EQUAL_THAN = "\u2264";
    private static final String CONDITION_LESS_THAN = "<";
    private static final String CONDITION_EQUAL = "==";
    private static final String CONDITION_NOT_EQUAL = "\u2260";
    private static final String CONDITION_GREATER_THAN = ">";
    private static final String CONDITION_GREATER_OR_EQUAL_THAN = "\u2265";
    /**
     * The two status identifiers mark the column-8 heads; neither click handler has a case for
     * them, so clicking a status head does nothing.
     */
    private static final String CONDITION_INVALID = "condition-invalid";
    private static final String CONDITION_VALID = "condition-valid";
    /**
     * The index is the row number. Rows never touched are null padding from ensureExpressionLine,
     * and each triple part stays null until the player sets it.
     */
    private final List<Triple<VariableExpr, String, LiteralExpr>> expressions = new ArrayList<>();
    private final PlayerChatResponseHandler responseHandler;
    private final Broadcaster broadcaster;
    private final Inventory inv;
    /**
     * Selects which palette setPlayerConfig places in the player's storage slots from 9 upward.
     */
    private PlayerInventoryTab currentTab = PlayerInventoryTab.VARIABLES;
    /**
     * The selected row, 0 to 5, taken as slot / 9 from the last placeholder click. It starts at
     * row 0.
     */
    private int currentLine;
    /**
     * Stays null until the first refreshInventory, and the click and close handlers dereference
     * it. showPlayer must therefore run before any event reaches this menu.
     */
    private InventoryConfig config;
    private Player player;

    @Inject
    public ConditionBuilderInventory(InventoryFactory inventoryFactory, NavigationRegistry navigationRegistry, PlayerChatResponseHandler responseHandler, Broadcaster broadcaster, SillyCore sillyCore) {
        super(inventoryFactory, navigationRegistry, sillyCore.getPlugin());
        // 54 slots form six rows of nine, which the slot / 9 row arithmetic and the placeholder
        // slot lists depend on.
        this.inv = Bukkit.createInventory(this, 54, Component.text("Condition Builder"));
        this.responseHandler = responseHandler;
        this.broadcaster = broadcaster;
    }

    @Override
    public IInventory.WrappedNavigationFuture showPlayer(Player player) {
        // Stored before refreshing because refreshInventory writes the palette into this player's
        // inventory and reads their items.
        this.player = player;
        refreshInventory();
        return super.showPlayer(player);
    }

    @Override
    public void handleClose(InventoryCloseEvent e) {
        // The palette had replaced the player's items through applyToPlayerInventory. Closing for
        // chat input also runs this, and showPlayer reapplies the palette afterwards.
        config.restorePlayerInventory((Player) e.getPlayer());
    }

    @Override
    public String getInventoryPath() {
        return "/experimental";
    }

    @Override
    public void handleSlotLeftClick(InventoryClickEvent e) {
        // Cancelled first so no item can be taken out of the menu, whichever branch follows.
        e.setCancelled(true);
        ItemStack item = e.getCurrentItem();
        if (item == null) return;
        String modelId = config.getIdentifier(item);
        if (modelId == null) return;
        switch (modelId) {
            case VARIABLE_PLACEHOLDER -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                currentTab = PlayerInventoryTab.VARIABLES;
                // For example, slot 21 / 9 = 2, so the third row becomes current and the palette
                // switches to variables.
                currentLine = e.getSlot() / 9;
                refreshInventory();
            }
            case CONDITION_PLACEHOLDER -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                currentTab = PlayerInventoryTab.CONDITIONS;
                currentLine = e.getSlot() / 9;
                refreshInventory();
            }
            // The row is fixed before closing, so the chat answer lands in the row whose value
            // slot was clicked.
            case VALUE_PLACEHOLDER -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                currentLine = e.getSlot() / 9;
                player.closeInventory();
                // Input "12" parses and is stored as Integer 12, while "abc" throws
                // NumberFormatException and is stored as the String "abc". The callback returns
                // true after each attempt.
                responseHandler.timedResponse(player, null, 30L, text -> {
                    try {
                        setValue(Integer.parseInt(text));
                    } catch (NumberFormatException ex) {
                        setValue(text);
                    }
                    broadcaster.sendWithPrefix("Value set to: " + text, player);
                    SoundLibrary.INPUT_ACCEPTED.playSound(player);
                    return true;
                }).thenAccept(ignored -> showPlayer(player));
            }
        }
    }

    @Override
    public void handleOutsideClick(InventoryClickEvent e) {
        // Handles clicks in the player's own inventory, where the palette and the Abort and Finish
        // heads sit. Cancelling keeps those items in place.
        e.setCancelled(true);
        ItemStack item = e.getCurrentItem();
        if (item == null) return;
        String modelId = config.getIdentifier(item);
        if (modelId == null) return;
        switch (modelId) {
            case ACTION_FINISH -> {
                SoundLibrary.CREATED.playSound(player);
                finishCondition();
            }
            case ACTION_ABORT -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                player.closeInventory();
            }
            // Writes the clicked identifier into the current row's variable, whichever tab is
            // open.
            case VARIABLE_PARTICIPANT_COUNT, VARIABLE_DISQUALIFIED_COUNT -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                setVariable(modelId);
            }
            case CONDITION_LESS_THAN, CONDITION_LESS_OR_EQUAL_THAN, CONDITION_EQUAL, CONDITION_GREATER_OR_EQUAL_THAN, CONDITION_GREATER_THAN, CONDITION_NOT_EQUAL -> {
                SoundLibrary.INVENTORY_CLICK.playSound(player);
                setCondition(modelId);
            }
        }
    }

    /**
     * Only rows with all three parts set are printed. Each row is formatted as the variable's
     * name(), the operator and the literal's string form, so two complete rows print as "(A ||
     * B)".
     */
    private void finishCondition() {
        List<String> expressions = new ArrayList<>();
        this.expressions.stream().filter(Objects::nonNull).filter(ConditionBuilderInventory::isExpressionValid).forEach(
                trip -> expressions.add(
                        String.format("%s %s %s", trip.getFirst().name(), trip.getSecond(), trip.getThird())
                )
        );
        // reduce joins the rows pairwise with " || ". With no complete row, orElse gives "" and
        // the message reads "()".
        String stringExpr = "(" + expressions.stream().reduce((a, b) -> a + " || " + b).orElse("") + ")";
        player.sendMessage(Component.text("Condition: " + stringExpr, ColorPalette.COLOR_GREEN));
    }

    /**
     * The order matters. getConfig(true) rebuilds from currentTab and expressions before both
     * inventories are written, and the highlight runs last so it touches the freshly applied
     * items.
     */
    void refreshInventory() {
        getConfig(true).applyTo(inv);
        getConfig().applyToPlayerInventory(player);
        highlightCurrentLine();
        if (currentTab != PlayerInventoryTab.CONDITIONS) return;
        // The early returns cover a row beyond the list, a null padding row and a row with no
        // operator yet. In each case there is no operator head to mark.
        if (expressions.size() <= currentLine) return;
        Triple<VariableExpr, String, LiteralExpr> expr = expressions.get(currentLine);
        if (expr == null) return;
        if (expr.getSecond() == null) return;
        // highlight the selected condition
        ItemStack item = player.getInventory().getItem(config.getPlayerInventoryConfig().getByIdentifier(expr.getSecond()).getSlots()[0]);
        ItemStackBuilder builder = ItemStackBuilder.raw(item);
        builder.setDisplayName(builder.getDisplayName().append(Component.text("(SELECTED)")));
    }

    /**
     * Each head is registered under the same placeholder identifier as the pane in its slot, so
     * clicking a filled cell still selects that row and field.
     */
    private void setHeads() {
        for (int i = 0; i < expressions.size(); i++) {
            Triple<VariableExpr, String, LiteralExpr> triple = expressions.get(i);
            if (triple == null) continue;
            VariableExpr variable = triple.getFirst();
            if (variable != null) {
                // head() throws IllegalArgumentException for a name that has no HEAD_SUPPLIERS
                // entry. Only the two variable identifiers can reach here through setVariable.
                setColumnHead(3, i, head(variable.name()), VARIABLE_PLACEHOLDER);
            }
            String condition = triple.getSecond();
            if (condition != null) {
                setColumnHead(4, i, head(condition), CONDITION_PLACEHOLDER);
            }
            LiteralExpr value = triple.getThird();
            if (value != null) {
                setColumnHead(5, i,
                        ItemStackBuilder.fromMaterial(Material.NAME_TAG)
                                .setDisplayName(StringParser.parse("<#ff8800>Value: " + value)),
                        VALUE_PLACEHOLDER);
            }
        }
    }

    private void setColumnHead(int column, int line, ItemStackBuilder builder, String placeholder) {
        // For example, column 4 on row 2 gives 4 + 18 = 22, which is the condition placeholder
        // slot of that row.
        int slot = column + line * 9;
        config.addContent(builder, placeholder, new int[]{slot});
    }

    /**
     * Enchants every non-empty item across the nine slots of the current row. Row 1 covers slots 9
     * to 17.
     */
    private void highlightCurrentLine() {
        int base = currentLine * 9;
        IntStream.range(base, base + 9).forEach(s -> {
            ItemStack item = inv.getItem(s);
            if (item == null) return;
            ItemStackBuilder builder = ItemStackBuilder.raw(item);
            builder.enchant();
        });
    }

    /**
     * The three setters share one pattern: create the row if needed, mutate its triple in place,
     * then rebuild the display.
     */
    private void setCondition(String condition) {
        ensureExpressionLine(currentLine);
        Triple<VariableExpr, String, LiteralExpr> expression = expressions.get(currentLine);
        expression.setSecond(condition);
        refreshInventory();
    }

    private void setVariable(String variableName) {
        ensureExpressionLine(currentLine);
        Triple<VariableExpr, String, LiteralExpr> expression = expressions.get(currentLine);
        expression.setFirst(new VariableExpr(variableName));
        refreshInventory();
    }

    private void setValue(Object text) {
        ensureExpressionLine(currentLine);
        Triple<VariableExpr, String, LiteralExpr> expression = expressions.get(currentLine);
        expression.setThird(new LiteralExpr(text));
        refreshInventory();
    }

    private void ensureExpressionLine(int line) {
        while (expressions.size() <= line) {
            expressions.add(null);
        }
        if (expressions.get(line) == null) {
            expressions.set(line, new Triple<>(null, null, null));
        }
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    /**
     * Returns the cached config unless force is set. refreshInventory always forces a rebuild, so
     * the current tab and rows are reflected each time.
     */
    @Override
    public InventoryConfig getConfig(boolean force) {
        if (config == null || force) {
            config = new InventoryConfig(NamespacedKeys.INVENTORY_IDENTIFIER, true);
            // The three placeholder columns are 3, 4 and 5 of each of the six rows. Rows without
            // data keep these panes.
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.GREEN_STAINED_GLASS_PANE)
                            .setDisplayName(Component.text("Variable-Placeholder", ColorPalette.COLOR_GREEN)),
                    VARIABLE_PLACEHOLDER, new int[]{3, 12, 21, 30, 39, 48});
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.YELLOW_STAINED_GLASS_PANE)
                            .setDisplayName(Component.text("Condition-Placeholder", ColorPalette.COLOR_YELLOW)),
                    CONDITION_PLACEHOLDER, new int[]{4, 13, 22, 31, 40, 49});
            config.addContent(
                    ItemStackBuilder.fromMaterial(Material.RED_STAINED_GLASS_PANE)
                            .setDisplayName(Component.text("Value-Placeholder", ColorPalette.COLOR_RED)),
                    VALUE_PLACEHOLDER, new int[]{5, 14, 23, 32, 41, 50});
            // Runs after the placeholders so the palette, the row heads and the status heads are
            // registered on top of them.
            setPlayerConfig();
            setHeads();
            evaluateAndDisplayInvalidConditions();
        }
        return config;
    }

    /**
     * Every non-null row gets a status head in column 8: a yellow cross while any part is missing,
     * or a green check whose lore spells out the condition.
     */
    private void evaluateAndDisplayInvalidConditions() {
        for (int i = 0; i < expressions.size(); i++) {
            Triple<VariableExpr, String, LiteralExpr> expression = expressions.get(i);
            if (expression == null) continue;
            if (isExpressionNotValid(expression)) {
                setColumnHead(8, i, HeadsLibrary.YELLOW_CROSS.getStack().setDisplayName(Component.text("Invalid Condition", TextColor.color(0xffaa00))), CONDITION_INVALID);
            } else {
                // getFirst().name() is reached only after isExpressionNotValid returned false, so
                // the variable is non-null here.
                setColumnHead(8, i, HeadsLibrary.GREEN_CHECK_MARK.getStack().setDisplayName(Component.text("Valid Condition", ColorPalette.COLOR_GREEN)).setLore(
                        StringParser.parse("<#ff8800>Condition: <" + ColorPalette.COLOR_WHITEISH.asHexString() + ">" + expression.getFirst().name() + " <" + ColorPalette.COLOR_YELLOW.asHexString() + ">" + expression.getSecond() + " <" + ColorPalette.COLOR_WHITEISH.asHexString() + ">" + expression.getThird())), CONDITION_VALID);
            }
        }
    }

    /**
     * The two checks are exact negations of each other. isExpressionValid is the one used as the
     * stream filter in finishCondition.
     */
    private static boolean isExpressionNotValid(Triple<VariableExpr, String, LiteralExpr> expression) {
        return expression.getFirst() == null || expression.getSecond() == null || expression.getThird() == null;
    }

    private static boolean isExpressionValid(Triple<VariableExpr, String, LiteralExpr> trip) {
        return trip.getFirst() != null && trip.getSecond() != null && trip.getThird() != null;
    }

    /**
     * Hotbar slots 0 and 8 always hold Abort and Finish. The storage slots from 9 upward show two
     * variable heads or six operator heads, depending on currentTab.
     */
    private void setPlayerConfig() {
        InventoryConfig playerConfig = config.getPlayerInventoryConfig();
        playerConfig.addContent(HeadsLibrary.RED_CROSS.getStack().setDisplayName(Component.text("Abort", ColorPalette.COLOR_RED)), ACTION_ABORT, new int[]{0});
        playerConfig.addContent(HeadsLibrary.GREEN_CHECK_MARK.getStack().setDisplayName(Component.text("Finish", ColorPalette.COLOR_GREEN)), ACTION_FINISH, new int[]{8});
        if (currentTab == PlayerInventoryTab.VARIABLES) {
            playerConfig.addContent(head(VARIABLE_PARTICIPANT_COUNT), VARIABLE_PARTICIPANT_COUNT, new int[]{9});
            playerConfig.addContent(head(VARIABLE_DISQUALIFIED_COUNT), VARIABLE_DISQUALIFIED_COUNT, new int[]{10});
        } else {
            playerConfig.addContent(head(CONDITION_LESS_THAN), CONDITION_LESS_THAN, new int[]{9});
            playerConfig.addContent(head(CONDITION_LESS_OR_EQUAL_THAN), CONDITION_LESS_OR_EQUAL_THAN, new int[]{10});
            playerConfig.addContent(head(CONDITION_EQUAL), CONDITION_EQUAL, new int[]{11});
            playerConfig.addContent(head(CONDITION_GREATER_OR_EQUAL_THAN), CONDITION_GREATER_OR_EQUAL_THAN, new int[]{12});
            playerConfig.addContent(head(CONDITION_GREATER_THAN), CONDITION_GREATER_THAN, new int[]{13});
            playerConfig.addContent(head(CONDITION_NOT_EQUAL), CONDITION_NOT_EQUAL, new int[]{14});
        }
    }

    private enum PlayerInventoryTab {
        VARIABLES,
        CONDITIONS
    }

    /**
     * The suppliers run on every head() call, so each caller receives the builder returned by that
     * call. The keys are the same identifiers the click handlers switch on.
     */
    private static final Map<String, Supplier<ItemStackBuilder>> HEAD_SUPPLIERS = new HashMap<>() {{
        put(CONDITION_LESS_THAN, () -> HeadsLibrary.INVENTORY_CONDITION_LT.getStack().setDisplayName(StringParser.parse("<#00ff99>Less than (<" + ColorPalette.COLOR_YELLOW.asHexString() + ">\u2264<#00ff99>)")));
        put(CONDITION_LESS_OR_EQUAL_THAN, () -> HeadsLibrary.INVENTORY_CONDITION_LTE.getStack().setDisplayName(StringParser.parse("<#00ff99>Less or equal than (<" + ColorPalette.COLOR_YELLOW.asHexString() + ">\u2264<#00ff99>)")));
        put(CONDITION_EQUAL, () -> HeadsLibrary.INVENTORY_CONDITION_EQ.getStack().setDisplayName(StringParser.parse("<#00ff99>Equal (<" + ColorPalette.COLOR_YELLOW.asHexString() + ">==<#00ff99>)")));
        put(CONDITION_NOT_EQUAL, () -> HeadsLibrary.INVENTORY_CONDITION_NE.getStack().setDisplayName(StringParser.parse("<" + ColorPalette.COLOR_RED.asHexString() + ">Not equal (<" + ColorPalette.COLOR_YELLOW.asHexString() + ">\u2260<" + ColorPalette.COLOR_RED.asHexString() + ">)")));
        put(CONDITION_GREATER_THAN, () -> HeadsLibrary.INVENTORY_CONDITION_GT.getStack().setDisplayName(StringParser.parse("<" + ColorPalette.COLOR_RED.asHexString() + ">Greater than (<" + ColorPalette.COLOR_YELLOW.asHexString() + ">><" + ColorPalette.COLOR_RED.asHexString() + ">)")));
        put(CONDITION_GREATER_OR_EQUAL_THAN, () -> HeadsLibrary.INVENTORY_CONDITION_GTE.getStack().setDisplayName(StringParser.parse("<" + ColorPalette.COLOR_RED.asHexString() + ">Greater or equal than (<" + ColorPalette.COLOR_YELLOW.asHexString() + ">\u2265<" + ColorPalette.COLOR_RED.asHexString() + ">)")));
        put(VARIABLE_PARTICIPANT_COUNT, () -> HeadsLibrary.GREEN_PLAYER_HEAD.getStack().setDisplayName(Component.text("Participant Count", TextColor.color(0xff99)))
                .setLore(StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">The amount of players that are not disqualified")));
        put(VARIABLE_DISQUALIFIED_COUNT, () -> HeadsLibrary.RED_PLAYER_HEAD.getStack().setDisplayName(Component.text("Disqualified Count", TextColor.color(0xff9900)))
                .setLore(StringParser.parse("<" + ColorPalette.COLOR_YELLOW.asHexString() + ">The amount of players that are disqualified")));
    }};

    /**
     * Rejects any key that has no supplier, which turns a misspelt identifier into an immediate
     * exception instead of a missing head.
     */
    private ItemStackBuilder head(String key) {
        Supplier<ItemStackBuilder> supplier = HEAD_SUPPLIERS.get(key);
        if (supplier == null) {
            throw new IllegalArgumentException("Unknown head key: " + key);
        }
        return supplier.get();
    }
}

/*
 * Drives the admin menus as the op player Alice by sending console lines, and finds slots by the
 * display name of their item so the tests do not depend on slot numbers where a name exists. A
 * module built from a dynamic proxy is registered once before the tests and adds two actions,
 * which lets the tests reach the module branch of the action menus. Every test opens /sic afresh
 * through openPhases. Results are checked by reading Phases-Data.json and phase-actions.json back
 * from the data folder, and by counting chat lines that start with a prefix.
 */
package de.galnono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galnono.api.annotations.PhaseActionId;
import de.galnono.api.core.SillyCoreAPI;
import de.galnono.api.core.config.Phase;
import de.galnono.api.managers.PhaseAction;
import de.galnono.api.managers.PhaseActionBeginContext;
import de.galnono.api.managers.PhaseActionEndContext;
import de.galnono.api.modules.ISillyModule;
import de.galnono.api.util.ItemStackBuilder;
import de.galnono.config.phases.PhaseConfigManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.IntStream;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The admin menus for phases, phase actions, action variations and event rules, driven from /sic. Starts with the
 * phase "Seeded" and the variations old (no_sprinting), gp1 and gp2 (grace_period) (test resources PhaseMenuJobsTest/),
 * and a module "TestModule" that registers the actions test_action and test_other, neither with a name.
 */
class PhaseMenuJobsTest extends ServerTest {

    /**
     * The action does nothing when run; these tests only use its id and its registration.
     */
    @PhaseActionId("test_action")
    static class TestAction implements PhaseAction {
        public void beginExecution(PhaseActionBeginContext context) {
        }

        public void endExecution(PhaseActionEndContext context) {
        }
    }

    // a second action without a name: the module's list sorts unnamed actions by their ids
    @PhaseActionId("test_other")
    static class OtherAction extends TestAction {
    }

    /**
     * JUnit runs ServerTest's startServer before this subclass method, so server and dataFolder
     * are already set here.
     */
    @BeforeAll
    static void joinAndRegisterModule() {
        // The returned plugin owns both registrations, and its name is what a saved
        // phaseActionInfo records as pluginName.
        JavaPlugin plugin = server.loadBare("TestModule", "1.0", dataFolder.toFile());
        // The proxy answers each interface call by method name, and every method not listed
        // returns null. hashCode and equals go by identity, so the module can be stored in
        // hash-based collections and compared.
        ISillyModule module = (ISillyModule) Proxy.newProxyInstance(ISillyModule.class.getClassLoader(), new Class[]{ISillyModule.class},
                (self, method, args) -> switch (method.getName()) {
                    case "getJavaPlugin" -> plugin;
                    case "getRepresentationItem" -> ItemStackBuilder.fromMaterial(Material.EMERALD).setDisplayName(Component.text("Test Module")).build();
                    // The core passes its API as the first argument, and both action classes are
                    // registered under the plugin. The call is void, so the case yields null.
                    case "registerModule" -> {
                        ((SillyCoreAPI) args[0]).getPhaseActionManagerApi().register(plugin, TestAction.class, TestAction::new);
                        ((SillyCoreAPI) args[0]).getPhaseActionManagerApi().register(plugin, OtherAction.class, OtherAction::new);
                        yield null;
                    }
                    case "hashCode" -> System.identityHashCode(self);
                    case "equals" -> self == args[0];
                    default -> null;
                });
        // Registering the module with the core leads to the proxy's registerModule, which adds
        // test_action and test_other.
        server.run(() -> SillyCore.getInstance().getModuleManagerApi().registerModule(module));
        // Alice joins as an operator, which the /sic menus need.
        run("join Alice op");
    }

    /**
     * Scans every slot of the open top inventory and returns the first slot whose plain display
     * name equals name, or -1. Empty or unnamed slots give null, and name.equals(null) is false,
     * so they never match.
     */
    static int slotOf(String name) {
        return IntStream.range(0, player("Alice").getOpenInventory().getTopInventory().getSize())
                .filter(slot -> name.equals(slotName("Alice", slot))).findFirst().orElse(-1);
    }

    /**
     * Only how[0] is passed on, for example "shift" or "right"; any further elements are ignored.
     * A missing name fails with the title of the inventory that was open.
     */
    static void click(String name, String... how) {
        int slot = slotOf(name);
        assertTrue(slot >= 0, name + " is not shown in " + openTitle("Alice"));
        run("Alice click " + slot + (how.length > 0 ? " " + how[0] : ""));
    }

    static void openPhases() {
        run("Alice /sic");
        click("Game Phases");
        assertEquals("Phases Overview", openTitle("Alice"));
    }

    /**
     * Reads the file from disk on every call, so each assertion sees what was last saved.
     */
    static JsonNode file(String name) throws IOException {
        return new ObjectMapper().readTree(dataFolder.resolve("SillyCore").resolve(name).toFile());
    }

    /**
     * Returns the first phase with that name, or null when there is none; the deletion check
     * relies on that null.
     */
    static JsonNode phase(String name) throws IOException {
        for (JsonNode phase : file("Phases-Data.json").get("phases")) {
            if (phase.get("name").asText().equals(name)) {
                return phase;
            }
        }
        return null;
    }

    static JsonNode json(String text) throws IOException {
        return new ObjectMapper().readTree(text);
    }

    /**
     * Looks only at hotbar slots 0 to 8 and throws NoSuchElementException when none of them holds
     * the material.
     */
    static int hotbarSlot(Material material) {
        return IntStream.range(0, 9).filter(i -> {
            ItemStack item = player("Alice").getInventory().getItem(i);
            return item != null && item.getType() == material;
        }).findFirst().orElseThrow();
    }

    /**
     * Counts over everything Alice has received since she joined, so the total builds up across
     * tests; compare differences where an earlier test may have sent the same line.
     */
    static long count(String line) {
        return player("Alice").getReceived().stream().filter(l -> l.startsWith(line)).count();
    }

    @Test
    void phaseEditorSavesAPhaseTheListShowsAndDeletesIt() throws IOException {
        openPhases();
        click("Create Phase");
        // The two ticks let the editor open after the chat answer.
        run("Alice chat Alpha", "tick 2");
        assertEquals("Edit Phase - \"Alpha\"", openTitle("Alice"));
        // The diamond, used from the hotbar after clicking slot 10, becomes the phase material, as
        // the saved material DIAMOND shows.
        run("Alice give DIAMOND", "Alice click 10");
        run("Alice use " + hotbarSlot(Material.DIAMOND), "tick 5");
        // "abc" is refused for the field on slot 12; the next answer, 90, is the one saved as
        // duration.
        run("Alice click 12", "Alice chat abc");
        assertEquals(1, count("SC » Your input does not match the required format!"));
        // Three fields are filled in turn: slot 12 gets duration 90, slot 13 gets minPlayers 3 and
        // slot 19 gets targetBorderSize 50.
        run("Alice chat 90", "tick 2", "Alice click 13", "Alice chat 3", "tick 2", "Alice click 19", "Alice chat 50", "tick 2");
        // Slot 26 saves the phase and returns to the list.
        run("Alice click 26", "tick 2");

        // the list the editor returns to shows the saved phase
        assertEquals("Phases Overview", openTitle("Alice"));
        assertTrue(slotOf("Alpha") >= 0);
        JsonNode alpha = phase("Alpha");
        assertEquals("DIAMOND", alpha.get("material").asText());
        assertEquals(90, alpha.get("duration").asInt());
        assertEquals(3, alpha.get("minPlayers").asInt());
        assertEquals(50, alpha.get("targetBorderSize").asInt());

        click("Alpha");
        // Slot 35 starts the deletion, and using hotbar slot 0 confirms it.
        run("Alice click 35", "tick 2", "Alice use 0", "tick 3");
        assertNull(phase("Alpha"));
        assertEquals(-1, slotOf("Alpha"));
        // No unfinished draft is offered after the deletion.
        assertEquals(-1, slotOf("Continue Phase Creation"));
    }

    @Test
    void theListPagesPastEighteenPhases() {
        PhaseConfigManager manager = SillyCore.getInjector().getInstance(PhaseConfigManager.class);
        // replacePhase(null, phase) adds each of P1 to P18 as a new phase.
        List<Phase> added = IntStream.rangeClosed(1, 18).mapToObj(i -> new Phase("STONE", "P" + i, 60, 0, 0, List.of(), List.of())).toList();
        added.forEach(phase -> manager.replacePhase(null, phase));
        // The name at index 18, the nineteenth phase, is read from the manager because phases
        // saved by other tests of this class may come before it. The first page holds 18 phases,
        // so this one appears at slot 0 of page 2.
        String nineteenth = manager.getGamePhases().get(18).name();
        openPhases();
        assertEquals(-1, slotOf(nineteenth));
        click("Next Page (2)");
        assertEquals(0, slotOf(nineteenth));
        assertTrue(slotOf("Previous Page (1)") >= 0);
        assertEquals(-1, slotOf("Next Page (3)"));
        // Removing the added phases leaves the list as it was for the other tests.
        added.forEach(manager::removePhase);
    }

    @Test
    void moduleActionsAndVariationsAreAddedToThePhase() throws IOException {
        openPhases();
        click("Create Phase");
        // Slot 15 of the new phase's editor leads to the selection of the module whose actions are
        // added.
        run("Alice chat Beta", "tick 2", "Alice click 15");
        // a module's actions are reached through the core's menu path
        click("Test Module");
        assertEquals("Select Category", openTitle("Alice"));
        click("All Categories");
        click("test_action");
        assertEquals(1, count("SC » Action added"));
        // The two clicks on slot 22 lead back up to the module selection, where SillyCore is then
        // chosen.
        run("Alice click 22", "tick 2", "Alice click 22", "tick 2");

        click("SillyCore");
        click("All Categories");
        click("Grace Period");
        click("Grace Period (Variation: 'gp1')");
        // grace_period is single-instance: choosing gp2 asks before replacing gp1
        click("Grace Period (Variation: 'gp2')");
        // Using hotbar slot 0 confirms that gp2 replaces gp1.
        run("tick 2", "Alice use 0", "tick 3");
        for (int i = 0; i < 3; i++) {
            run("Alice click 22", "tick 2");
        }
        // Closing the menu and clicking slot 26 saves the phase, and hotbar slot 0 confirms.
        // test_action was added without a variation, so its actionVariation is saved as "".
        run("Alice close", "tick 2", "Alice click 26", "tick 2", "Alice use 0", "tick 3");

        assertEquals("[{\"pluginName\":\"TestModule\",\"actionId\":\"test_action\",\"actionVariation\":\"\"},"
                        + "{\"pluginName\":\"SillyCore\",\"actionId\":\"grace_period\",\"actionVariation\":\"gp2\"}]",
                phase("Beta").get("phaseActionInfos").toString());
    }

    @Test
    void variationsAreCreatedEditedWithinBoundsAndDeletedFromPhases() throws IOException {
        openPhases();
        click("Edit Action Variations");
        click("SillyCore");
        click("No Sprinting");
        click("Create New Variation");
        // A new variation gets default values: hungerCost 2 and completelyDisabled false.
        run("Alice chat fresh", "tick 2");
        assertEquals(json("{\"completelyDisabled\":false,\"hungerCost\":2,\"type\":\"no_sprinting\"}"),
                file("phase-actions.json").at("/data/SillyCore/fresh"));

        click("fresh");
        click("Hunger Cost");
        // hungerCost is @Range(0, 10): text and numbers out of range are refused with a message
        long refused = count("SC » Your input is not valid!");
        // "abc" and "11" each add one refusal message, and 3 is accepted.
        run("Alice chat abc", "Alice chat 11", "Alice chat 3", "tick 2");
        assertEquals(refused + 2, count("SC » Your input is not valid!"));
        // Clicking the boolean field flips it, and the file is written at once.
        click("Completely Disabled");
        assertEquals(json("{\"completelyDisabled\":true,\"hungerCost\":3,\"type\":\"no_sprinting\"}"),
                file("phase-actions.json").at("/data/SillyCore/fresh"));

        // Slot 22 goes back to the list of variations, where a shift-click on old starts its
        // deletion and hotbar slot 0 confirms it.
        run("Alice click 22", "tick 2");
        click("old", "shift");
        run("tick 2", "Alice use 0", "tick 3");
        assertTrue(file("phase-actions.json").at("/data/SillyCore/old").isMissingNode());
        // Seeded referred to old, so deleting the variation also empties that phase's action list.
        assertEquals("[]", phase("Seeded").get("phaseActionInfos").toString());
    }

    @Test
    void listAndEnumFieldsAreEditedInTheirSelectors() throws IOException {
        openPhases();
        click("Edit Action Variations");
        click("SillyCore");
        click("Grace Period");
        click("gp1");
        click("Prevented Damage Causes");
        click("Add Element");
        click("VOID");
        run("tick 2");
        click("Element 0", "shift");
        // The saved list holds exactly the one element chosen in the enum selector.
        assertEquals("[\"VOID\"]", file("phase-actions.json").at("/data/SillyCore/gp1/preventedCauses").toString());
    }

    @Test
    void ruleBookIsBuiltAttachedToAPhaseAndToggledInTheViewer() throws IOException {
        openPhases();
        click("Create Rules for a Game Phase");
        click("Block Events");
        click("Block-Break-Event");
        run("Alice close", "tick 2");
        click("Finish events");
        // "ab" is too short and "has space" contains a space; each gives one message, and NoBreak
        // is accepted as the name.
        run("Alice chat ab", "Alice chat has space", "Alice chat NoBreak", "tick 2");
        assertEquals(1, count("SC » The name must be between 3 and 20 characters long"));
        assertEquals(1, count("SC » The name must not contain spaces"));

        click("Seeded");
        // The written book is found by material, so its hotbar slot does not have to be known.
        run("Alice click 14 right", "Alice use " + hotbarSlot(Material.WRITTEN_BOOK), "tick 3", "Alice click 14");
        assertEquals("View Phase Rules - Phase 'Seeded'", openTitle("Alice"));
        click("Block-Break-Event");
        run("Alice close", "tick 2", "Alice click 26", "tick 2");
        // The event is stored under its class name, BlockBreakEvent, although the menu shows
        // Block-Break-Event; clicking it in the viewer turned it off.
        assertEquals("[{\"name\":\"BlockBreakEvent\",\"enabled\":false}]", phase("Seeded").get("eventRules").toString());
    }
}

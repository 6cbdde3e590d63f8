/*
 * Starts one game before all tests with Alice as op plus Bob and Carl, then follows its phases in
 * order. Each test waits for its phase with untilPhase, acts through run scripts (damage, food,
 * sprint, milk, break, move) and reads the last lines the mock players received. The phase name
 * from the PlaceholderAPI placeholder is the only clock, so the test order must follow the phase
 * order. Most tests end by waiting for the next phase, which leaves the server there for the test
 * that follows. The last test depends on there being three participants.
 */
package de.galnono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * One game (test resources PhaseJobsTest/) whose phases each run one built-in action, or rules: each test waits for
 * its phase, checks the action while it runs, then waits for the next phase and checks that it stopped.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PhaseJobsTest extends ServerTest {

    @BeforeAll
    static void startGame() {
        run("join Alice op", "join Bob", "join Carl", "Alice /sic", "Alice click 43");
    }

    /**
     * Ticks until the named phase runs ("n/a": none); the preparation before the first phase runs off the main thread.
     */
    static void untilPhase(String name) throws InterruptedException {
        // Gives up after 3000 single ticks. The sleep of at least 1 ms after each tick gives the
        // off-thread preparation time, so a timeout takes at least about 3 seconds.
        for (int i = 0; i < 3000 && !name.equals(phaseName()); i++) {
            server.tick(1);
            Thread.sleep(1);
        }
        // After a timeout this fails, showing the phase that was actually reached.
        assertEquals(name, phaseName());
    }

    static String phaseName() {
        // The placeholder is expanded for Alice and reads "n/a" when no phase runs.
        return PlaceholderAPI.setPlaceholders(player("Alice"), "%sillycore_game_phase_name%");
    }

    static List<String> last(String player, int n) {
        List<String> received = player(player).getReceived();
        // Returns the last n messages in the order received, copied so later messages do not
        // change the result. Asking for more messages than there are throws an exception.
        return List.copyOf(received.subList(received.size() - n, received.size()));
    }

    static List<String> effects(String player) {
        // The effect names are sorted so that comparisons ignore the order of the effects.
        return player(player).getActivePotionEffects().stream().map(e -> e.getType().getName()).sorted().toList();
    }

    @Test
    @Order(1)
    void gracePeriodCancelsConfiguredCausesHoldsHungerAndStopsPvp() throws InterruptedException {
        untilPhase("grace");
        run("Bob damage 3 fall");
        assertEquals("damage cancelled", last("Bob"));
        run("Bob damage 3 drowning", "Bob damage 3 by Alice", "Bob food 10");
        // Drowning passes for 3.0, while fall damage and the player hit are cancelled. Food set to
        // 10 reads back as 20, because hunger is held full.
        assertEquals(List.of("took 3.0 damage", "damage cancelled", "food 20"), last("Bob", 3));
        assertTrue(player("Bob").getReceived().contains("actionbar: Be glad! This damage cause is disabled for now!"));

        untilPhase("chat");
        run("Bob damage 1 fall", "Bob damage 1 by Alice", "Bob food 10");
        // In the next phase the same inputs all pass through, and food stays at 10.
        assertEquals(List.of("took 1.0 damage", "took 1.0 damage", "food 10"), last("Bob", 3));
    }

    @Test
    @Order(2)
    void chatMessageBroadcasterSendsStartAndEndMessagesToParticipants() throws InterruptedException {
        untilPhase("chat");
        assertEquals(1, Collections.frequency(player("Carl").getReceived(), "Phase chat started"));
        // Carl got the start message exactly once, and no end message while the phase still runs.
        assertFalse(player("Carl").getReceived().contains("Phase chat ended"));

        untilPhase("pvp-off");
        assertEquals(1, Collections.frequency(player("Carl").getReceived(), "Phase chat ended"));
    }

    @Test
    @Order(3)
    void noPvpPeriodCancelsHitsBetweenPlayersButNotArrows() throws InterruptedException {
        untilPhase("pvp-off");
        run("Bob damage 1 by Alice");
        assertEquals("damage cancelled", last("Bob"));
        // The cancelled hit is reported to Alice, the attacker, in her action bar.
        assertEquals("actionbar: PvP is currently disabled!", last("Alice"));
        run("Bob damage 1 shot Alice");
        // A shot from Alice is a projectile and still deals its 1.0.
        assertEquals("took 1.0 damage", last("Bob"));

        untilPhase("no-fall");
        run("Bob damage 1 by Alice");
        assertEquals("took 1.0 damage", last("Bob"));
    }

    @Test
    @Order(4)
    void noFallDamageCancelsFallDamageOnly() throws InterruptedException {
        untilPhase("no-fall");
        run("Bob damage 1 fall", "Bob damage 1 lava");
        // Fall damage is cancelled, while lava in the same phase deals its 1.0.
        assertEquals(List.of("damage cancelled", "took 1.0 damage"), last("Bob", 2));

        untilPhase("ranged");
        run("Bob damage 1 fall");
        assertEquals("took 1.0 damage", last("Bob"));
    }

    @Test
    @Order(5)
    void rangedOnlyLetsOnlyProjectilesHurt() throws InterruptedException {
        untilPhase("ranged");
        run("Bob damage 1 by Alice");
        assertEquals("damage cancelled", last("Bob"));
        assertEquals("actionbar: Only ranged attacks deal damage!", last("Alice"));
        run("Bob damage 1 shot Alice");
        // Only the projectile gets through here, the reverse of the pvp-off phase.
        assertEquals("took 1.0 damage", last("Bob"));

        untilPhase("melee");
        run("Bob damage 1 by Alice");
        assertEquals("took 1.0 damage", last("Bob"));
    }

    @Test
    @Order(6)
    void enhancedMeleeDamageMultipliesWeaponHits() throws InterruptedException {
        untilPhase("melee");
        run("Alice give diamond_sword", "Bob damage 1 by Alice", "Bob damage 1 shot Alice");
        // With the sword in hand, Alice's hit of 1 becomes 3.0, while her shot stays at 1.0.
        assertEquals(List.of("took 3.0 damage", "took 1.0 damage"), last("Bob", 2));

        untilPhase("potion");
        run("Bob damage 1 by Alice");
        assertEquals("took 1.0 damage", last("Bob"));
    }

    @Test
    @Order(7)
    void potionEffectIsAppliedReappliedMilkProofAndRemovedAtTheEnd() throws InterruptedException {
        untilPhase("potion");
        for (String name : List.of("Alice", "Bob", "Carl")) {
            assertEquals(List.of("LUCK", "SPEED"), effects(name));
        }
        run("Bob milk");
        // Milk leaves only LUCK, and after 25 ticks SPEED is back, so the phase reapplies it.
        assertEquals("drank milk, effects [LUCK]", last("Bob"));
        server.tick(25);
        assertEquals(List.of("LUCK", "SPEED"), effects("Bob"));

        untilPhase("teleport");
        for (String name : List.of("Alice", "Bob", "Carl")) {
            // All three players lose both effects when the phase ends.
            assertEquals(List.of(), effects(name));
        }
    }

    @Test
    @Order(8)
    void randomTeleportPutsEveryoneOnSafeGroundWithinTheRadius() throws InterruptedException {
        untilPhase("teleport");
        for (Player player : server.getOnlinePlayers()) {
            Location at = player.getLocation();
            // The horizontal distance is measured from x 100.5, z 100.5, the centre of block 100,
            // 100.
            assertTrue(Math.hypot(at.getX() - 100.5, at.getZ() - 100.5) <= 21, at.toString());
            assertTrue(at.clone().add(0, -1, 0).getBlock().getType().isSolid(), at.toString());
            // The block below must be solid, and the feet and head blocks must be passable.
            assertTrue(at.getBlock().isPassable() && at.clone().add(0, 1, 0).getBlock().isPassable(), at.toString());
        }
    }

    @Test
    @Order(9)
    void noSprintingCostsFoodOrCancelsSprints() throws InterruptedException {
        untilPhase("teleport");
        // Bob starts sprinting before the phase begins, so the check after it shows that the phase
        // stops an ongoing sprint.
        run("Bob sprint");
        untilPhase("sprint");
        assertFalse(player("Bob").isSprinting());
        run("Bob food 20", "Bob sprint", "Bob food 4", "Bob sprint");
        // At food 20 the sprint is allowed and leaves food at 15, which is 5 less. At food 4 the
        // sprint is cancelled, and food still ends at 0.
        assertEquals(List.of("sprinting (food 15)", "food 4", "sprint cancelled"), last("Bob", 3));
        assertEquals(0, player("Bob").getFoodLevel());

        untilPhase("no-sprint");
        run("Bob food 20", "Bob sprint");
        // In no-sprint the sprint is cancelled even at full food, and food is left at 20.
        assertEquals(List.of("food 20", "sprint cancelled"), last("Bob", 2));

        untilPhase("night");
        run("Bob sprint");
        // The night phase has no sprint action, so the sprint goes through with food untouched.
        assertEquals("sprinting (food 20)", last("Bob"));
    }

    @Test
    @Order(10)
    void nightModeFreezesTheConfiguredTimeUntilThePhaseEnds() throws InterruptedException {
        World world = server.getWorlds().getFirst();
        untilPhase("night");
        // The time is held at 18000 with the daylight cycle off, and the next phase turns the
        // cycle back on.
        assertEquals(18000, world.getTime());
        assertEquals(false, world.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));

        untilPhase("rules");
        assertEquals(true, world.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
    }

    @Test
    @Order(11)
    void phaseRulesCancelDisallowedEventsWhileThePhaseRunsAndLeaveTheActionsListening() throws InterruptedException {
        untilPhase("rules");
        run("Bob break 5 63 5", "Bob move 3 64 3", "Bob damage 1 drowning");
        // The break and the drowning are cancelled, while the move to 3 64 3 goes through.
        assertEquals(List.of("break cancelled", "at world 3.0 64.0 3.0", "damage cancelled"), last("Bob", 3));
        // the rule book allows sprinting, the phase's action still cancels it
        run("Bob sprint");
        assertEquals("sprint cancelled", last("Bob"));

        untilPhase("one-hit");
        run("Bob break 5 63 5");
        // Once the rules phase is over, the same block can be broken.
        assertEquals("broke the block", last("Bob"));
    }

    @Test
    @Order(12)
    void oneHitModeMakesAnyHitLethalAndThePhaseEndsBelowItsMinimumOfPlayersLeft() throws InterruptedException {
        // the rules phase's damage rule was removed after this phase's action began listening
        untilPhase("one-hit");
        run("Carl damage 1 drowning");
        // A hit of 1 arrives as 20.0 damage.
        assertTrue(player("Carl").getReceived().contains("took 20.0 damage"));

        // Carl is disqualified: 2 of the 3 participants are left, below the phase's minimum of 3
        run("tick 20");
        // After 20 ticks no phase is running any more.
        assertEquals("n/a", phaseName());
        run("Bob damage 1 drowning");
        // With the one-hit phase gone, damage is back to its normal amount.
        assertEquals("took 1.0 damage", last("Bob"));
    }
}

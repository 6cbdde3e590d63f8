/*
 * Checks the lobby configuration's start delay, its disallowed events list and its automation
 * timing settings, reading the current configuration from the provider on each call. Every check
 * runs on its own, so one call can return several warnings and errors together. Checks on single
 * values come first, and the two checks that compare one setting with another come last.
 */
package de.galnono.manager.validator;

import com.google.inject.Inject;
import com.google.inject.Provider;

import de.galnono.config.AutomationData;
import de.galnono.config.LobbyConfiguration;
import de.galnono.constants.InventoryPath;

import java.util.ArrayList;
import java.util.List;

public class LobbyConfigurationValidator implements ConfigurationValidator {
    private final Provider<LobbyConfiguration> configProvider;

    @Inject
    public LobbyConfigurationValidator(Provider<LobbyConfiguration> configProvider) {
        this.configProvider = configProvider;
    }

    @Override
    public List<ValidationResult> validate() {
        List<ValidationResult> results = new ArrayList<>();
        LobbyConfiguration config = configProvider.get();
        // A negative delay is an error and exactly zero is only a warning; any positive delay adds
        // nothing here.
        if (config.startDelay() < 0) {
            results.add(new ValidationResult(ValidationSeverity.ERROR,
                    "Start delay cannot be negative. Please set it to 0 or a positive integer.", InventoryPath.PLAYER_SETTINGS.getPath()));
        } else if (config.startDelay() == 0) {
            results.add(new ValidationResult(ValidationSeverity.WARNING,
                    "Start delay is 0. The game will start instantly without giving players time to prepare.", "start-delay"));
        }
        // Only a null list is flagged; an empty list is the accepted way to allow every event.
        if (config.disallowedEvents() == null) {
            results.add(new ValidationResult(ValidationSeverity.ERROR,
                    "Missing 'disallowed-events' list. If you want to allow all events, use an empty list [].",
                    "disallowed-events"));
        }
        AutomationData automationData = config.automationData();
        // These bounds are inclusive: a fast delay of 6 or a slow delay of 30 still warns, while 7
        // and 31 do not.
        if (automationData.startDelayOnReachedMax() <= 6) {
            results.add(new ValidationResult(ValidationSeverity.WARNING,
                    "Fast start delay (<= 6s) is very short. Players might not have enough time to react before the game starts.",
                    InventoryPath.AUTOMATION.getPath()));
        }
        if (automationData.startDelayOnReachedMin() <= 30) {
            results.add(new ValidationResult(ValidationSeverity.WARNING,
                    "Slow start delay (<= 30s) is quite short. This might not leave enough time for other players to join the lobby.",
                    InventoryPath.AUTOMATION.getPath()));
        }
        // A slow threshold of 2 warns while 3 does not; the fast threshold warns from 80 upward,
        // and timer resets warn only above 20, so 20 itself passes.
        if (automationData.slowCountdownPlayerThreshold() <= 2) {
            results.add(new ValidationResult(ValidationSeverity.WARNING,
                    "Slow countdown threshold is <= 2. Unless this is a 1v1 mode, consider requiring more players to start.",
                    InventoryPath.AUTOMATION.getPath()));
        }
        if (automationData.fastCountdownPlayerThreshold() >= 80) {
            results.add(new ValidationResult(ValidationSeverity.WARNING,
                    "High player threshold (80+). Be aware that starting games with this many players simultaneously may cause server lag.",
                    InventoryPath.AUTOMATION.getPath()));
        }
        if (automationData.maxTimerResets() > 20) {
            results.add(new ValidationResult(ValidationSeverity.WARNING,
                    "Max timer resets (> 20) is very high. The lobby could stall indefinitely if players keep joining and leaving.",
                    InventoryPath.AUTOMATION.getPath()));
        }
        // Equal values pass both comparisons; only a strictly larger fast delay (e.g. 40 against
        // 30) or a strictly larger slow threshold (e.g. 10 against 8) is an error, unlike the
        // single-value checks above, which only warn.
        if (automationData.startDelayOnReachedMax() > automationData.startDelayOnReachedMin()) {
            results.add(new ValidationResult(ValidationSeverity.ERROR,
                    "Logical error: Fast start delay is longer than the slow start delay. Please adjust the times so the fast start is actually faster.",
                    InventoryPath.AUTOMATION.getPath()));
        }
        if (automationData.slowCountdownPlayerThreshold() > automationData.fastCountdownPlayerThreshold()) {
            results.add(new ValidationResult(ValidationSeverity.ERROR,
                    "Logical error: Slow countdown threshold requires more players than the fast countdown. The fast threshold should be the higher number.",
                    InventoryPath.AUTOMATION.getPath()));
        }
        return results;
    }
}

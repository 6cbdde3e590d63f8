/*
 * Holds the runtime state of one phase: its name, its actions, the Phase configuration it was
 * built from and a countdown that starts at the configured duration. tick lowers the countdown,
 * and remainingTime exposes it to the phase transitioner.
 */
package de.galnono.game.phases;

import de.galnono.api.core.config.Phase;
import de.galnono.api.game.phases.IGamePhase;
import de.galnono.api.managers.PhaseAction;

import java.util.Collections;
import java.util.List;

public class GamePhase implements IGamePhase {

  private final String name;
  private final List<PhaseAction> phaseActions;
  private final int minimumPlayers;
  private final Phase phase;
  /**
   * Starts at the configured duration and is only lowered by tick.
   */
  private long timeLeft;

  public GamePhase(String name, List<PhaseAction> phaseActions, Phase phase) {
    this.name = name;
    this.phaseActions = phaseActions;
    this.timeLeft = phase.duration();
    this.minimumPlayers = phase.minPlayers();
    this.phase = phase;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public long remainingTime() {
    return timeLeft;
  }

  @Override
  public void tick() {
    // Clamped at zero: a duration of 3 gives 2, 1, 0, 0 on successive ticks, and a negative
    // starting value becomes 0 on the first tick.
    timeLeft = Math.max(0, timeLeft - 1);
  }

  @Override
  public int minimumPlayers() {
    return minimumPlayers;
  }

  @Override
  public List<PhaseAction> actions() {
    // A read-only view of the list passed to the constructor, not a copy.
    return Collections.unmodifiableList(phaseActions);
  }

  @Override
  public Phase getPhaseDto() {
    return phase;
  }
}

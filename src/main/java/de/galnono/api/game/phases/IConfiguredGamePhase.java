/*
 * Mutable settings for one game phase: material, name, duration, minimum players and border target
 * size, its phase actions with add, remove and lookup by id, stored action infos, and event rules.
 */
package de.galnono.api.game.phases;

import de.galnono.api.modules.PhaseAction;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IConfiguredGamePhase {
    @NotNull String getMaterial();

    void setMaterial(@NotNull String material);

    @NotNull String getName();

    void setName(@NotNull String name);

    int getDuration();

    void setDuration(int duration);

    int getMinPlayers();

    void setMinPlayers(int minPlayers);

    List<PhaseActionInfo> getPhaseActionInfos();

    void setPhaseActionInfos(@Nullable List<PhaseActionInfo> phaseActionInfos);

    @NotNull List<PhaseAction> getActions();

    void addAction(@NotNull PhaseAction action);

    void removeAction(@NotNull PhaseAction action);

    boolean hasAction(@NotNull String actionId);

    @NotNull List<IEventRule> getEventRules();

    void setBorderTargetSize(int targetSize);

    int getBorderTargetSize();
}

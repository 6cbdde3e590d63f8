/*
 * Declares the contract for a game team: adding and removing participants, reading its members,
 * size, id and name, disbanding it, and reporting disqualification.
 */
package de.galnono.api.game.players.team;

import de.galnono.api.game.players.IParticipant;

import java.util.List;
import java.util.UUID;

public interface IGameTeam {

    void addParticipant(IParticipant player);

    void removeParticipant(IParticipant player);

    List<IParticipant> getTeamMembers();

    int getTeamSize();

    UUID teamId();

    String teamName();

    void disband();

    boolean isTeamDisqualified();
}

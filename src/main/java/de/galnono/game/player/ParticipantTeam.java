/*
 * Groups participants under a name and a random UUID generated per instance. Adding or removing a
 * member also sets or clears that participant's team, which keeps both sides linked. The team
 * counts as disqualified once all its members are.
 */
package de.galnono.game.player;

import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.team.IGameTeam;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ParticipantTeam implements IGameTeam {
    private final List<IParticipant> members = new ArrayList<>();
    private final UUID teamId = UUID.randomUUID();
    private final String teamName;

    public ParticipantTeam(String teamName) {
        this.teamName = teamName;
    }

    @Override
    public void addParticipant(IParticipant participant) {
        // Duplicates are detected with equals and ignored, and their team is not reset.
        if (!members.contains(participant)) {
            members.add(participant);
            participant.setTeam(this);
        }
    }

    @Override
    public void removeParticipant(IParticipant participant) {
        members.remove(participant);
        // The participant's team is cleared even if it was not a member of this team.
        participant.setTeam(null);
    }

    @Override
    public List<IParticipant> getTeamMembers() {
        return List.copyOf(members);
    }

    @Override
    public int getTeamSize() {
        return members.size();
    }

    @Override
    public UUID teamId() {
        return teamId;
    }

    @Override
    public void disband() {
        for (IParticipant member : members) {
            member.setTeam(null);
        }
        // Cleared after the loop, because removing entries while iterating would throw a
        // ConcurrentModificationException.
        members.clear();
    }

    @Override
    public boolean isTeamDisqualified() {
        // allMatch is true on an empty list, so a team with no members counts as disqualified.
        return members.stream().allMatch(IParticipant::isDisqualified);
    }

    @Override
    public String teamName() {
        return this.teamName;
    }
}

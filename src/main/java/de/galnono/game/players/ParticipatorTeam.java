/*
 * Holds a numbered team's member list and points each added member's team reference back at this
 * team. The team counts as disqualified once every member is disqualified.
 */
package de.galnono.game.players;

import de.galnono.api.game.players.IParticipator;
import de.galnono.api.game.players.team.IGameTeam;

import java.util.ArrayList;
import java.util.List;

public class ParticipatorTeam implements IGameTeam {
    private final List<IParticipator> members = new ArrayList<>();
    private final int teamId;

    public ParticipatorTeam(int teamId) {
        this.teamId = teamId;
    }

    @Override
    public void addParticipator(IParticipator participator) {
        // Duplicates are skipped, so setTeam is not called again for a member who is already
        // present.
        if (!members.contains(participator)) {
            members.add(participator);
            participator.setTeam(this);
        }
    }

    @Override
    public void removeParticipator(IParticipator participator) {
        members.remove(participator);
    }

    @Override
    public List<IParticipator> getTeamMembers() {
        return List.copyOf(members);
    }

    @Override
    public int getTeamSize() {
        return members.size();
    }

    @Override
    public int teamId() {
        return teamId;
    }

    @Override
    public void disband() {
        for (IParticipator member : members) {
            member.setTeam(null);
        }
    }

    @Override
    public boolean isTeamDisqualified() {
        // An empty team is reported as disqualified, since allMatch over no members is true.
        return members.stream().allMatch(IParticipator::isDisqualified);
    }
}

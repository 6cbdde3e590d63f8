// Stand-in for the Parties API, which no registry here serves: only the members the plug-in calls.
package com.alessiodp.parties.api;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alessiodp.parties.api.interfaces.PartiesAPI;
import com.alessiodp.parties.api.interfaces.Party;
import com.alessiodp.parties.api.interfaces.PartyPlayer;

import org.bukkit.Bukkit;

/**
 * The entry to the parties held in memory; {@link #createParty} makes one of a leader and members.
 */
public final class Parties {
    private static final List<Party> PARTIES = new CopyOnWriteArrayList<>();
    private static final PartiesAPI API = new PartiesAPI() {
        @Override
        public Party getParty(UUID id) {
            return PARTIES.stream().filter(p -> p.getId().equals(id)).findFirst().orElse(null);
        }

        @Override
        public Party getPartyOfPlayer(UUID player) {
            return PARTIES.stream().filter(p -> ((MemoryParty) p).members.contains(player)).findFirst().orElse(null);
        }
    };

    private Parties() {
    }

    public static PartiesAPI getApi() {
        return API;
    }

    /**
     * Makes a party of the leader and the members, each leaving the party they were in.
     */
    public static Party createParty(UUID leader, List<UUID> members) {
        List<UUID> all = new ArrayList<>();
        all.add(leader);
        members.stream().filter(m -> !m.equals(leader)).forEach(all::add);
        PARTIES.forEach(p -> ((MemoryParty) p).members.removeAll(all));
        PARTIES.removeIf(p -> ((MemoryParty) p).members.isEmpty());
        MemoryParty party = new MemoryParty(UUID.randomUUID(), leader, new LinkedHashSet<>(all));
        PARTIES.add(party);
        return party;
    }

    private record MemoryParty(UUID id, UUID leader, Set<UUID> members) implements Party {
        @Override
        public UUID getId() {
            return id;
        }

        @Override
        public UUID getLeader() {
            return leader;
        }

        @Override
        public Set<PartyPlayer> getOnlineMembers() {
            Set<PartyPlayer> online = new LinkedHashSet<>();
            members.stream().filter(m -> Bukkit.getPlayer(m) != null).forEach(m -> online.add(() -> m));
            return online;
        }
    }
}

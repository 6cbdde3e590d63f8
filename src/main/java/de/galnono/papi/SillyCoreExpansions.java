/*
 * Answers PlaceholderAPI requests under the identifier sillycore by splitting the parameter on
 * underscores and routing on the leading tokens: game placeholders cover the current phase,
 * participants and game state, while player placeholders describe the requesting player's
 * participant. Data comes from the injected participant manager and phase transitioner plus the
 * static core instance, so the expansion is obtained from the Guice injector rather than
 * constructed directly. Indexed lists share handleIndexedRequest and parseIndex, which give a
 * summary when no index is given, a 1-based entry, or an entry rotating over time for an
 * n-prefixed offset.
 */
package de.galnono.papi;

import com.google.inject.Inject;

import de.galnono.SillyCore;
import de.galnono.api.core.config.EventRule;
import de.galnono.api.game.IGame;
import de.galnono.api.game.phases.IGamePhase;
import de.galnono.api.game.players.IParticipant;
import de.galnono.api.game.players.IParticipantManager;
import de.galnono.game.PhaseTransitioner;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * NOT_AVAILABLE is returned for a known placeholder that has no value right now
 * (missing participants, an invalid index, no data).
 * null is returned for a placeholder that is not defined.
 */
public class SillyCoreExpansions extends PlaceholderExpansion {

    private static final String NOT_AVAILABLE = "n/a";

    /**
     * Filled by Guice field injection after construction; both fields stay null on an instance
     * created with new.
     */
    @Inject
    private IParticipantManager participantManager;

    @Inject
    private PhaseTransitioner transitioner;

    @NotNull
    @Override
    public String getIdentifier() {
        return "sillycore";
    }

    @NotNull
    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @NotNull
    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Nullable
    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // Example: game_phase_rules_2 becomes game, phase, rules, 2, so values containing
        // underscores cannot be passed as arguments.
        String[] args = params.split("_");
        // split drops trailing empty strings, so a parameter made only of underscores yields an
        // empty array.
        if (args.length < 1) return null;

        // Keywords are matched case-insensitively; an unknown first token returns null, marking
        // the placeholder as undefined.
        return switch (args[0].toLowerCase()) {
            case "game" -> handleGame(args);
            case "player" -> handlePlayer(player, args);
            default -> null;
        };
    }

    private String handleGame(String[] args) {
        if (args.length < 2) return null;

        return switch (args[1].toLowerCase()) {
            case "phase" -> handlePhase(args);
            case "participants" -> handleParticipants(args);
            case "status" -> SillyCore.getInstance().getCoreActions().getGameState().getName();
            // A countdown of 0 is shown as the infinity sign and any other value as its number,
            // e.g. 15 as 15.
            case "time-til-start" -> SillyCore.countDown == 0 ? "∞" : String.valueOf(SillyCore.countDown);
            default -> null;
        };
    }

    private String handlePhase(String[] args) {
        if (args.length < 3) return null;

        IGamePhase phase = getCurrentPhase();
        // Checked before the subcommand, so without a phase even an unknown phase subcommand
        // yields n/a instead of null.
        if (phase == null) return NOT_AVAILABLE;

        return switch (args[2].toLowerCase()) {
            // Reads the transitioner's schedule, not the phase resolved above from the game.
            case "timeleft" -> formatTimeLeft();
            case "playersmin" -> String.valueOf(phase.getPhaseDto().minPlayers());
            // Tokens after rules go to the indexed handler: game_phase_rules gives the rule count,
            // game_phase_rules_2 the second rule's name.
            case "rules" -> handlePhaseRules(phase, getSubArgs(args, 3));
            case "name" -> phase.getPhaseDto().name();
            default -> null;
        };
    }

    private String formatTimeLeft() {
        IGamePhase phase = transitioner.getCurrentPhaseSchedule();
        if (phase == null) return NOT_AVAILABLE;
        // A remaining time of 0 is shown as the infinity sign.
        return phase.remainingTime() != 0 ? String.valueOf(phase.remainingTime()) : "∞";
    }

    private String handlePhaseRules(IGamePhase phase, String[] args) {
        List<EventRule> rules = phase.getPhaseDto().eventRules();
        // With no rules even the count request returns n/a rather than 0.
        if (rules.isEmpty()) return NOT_AVAILABLE;

        return handleIndexedRequest(
                args,
                rules.size(),
                index -> rules.get(index).getName(),
                () -> String.valueOf(rules.size())
        );
    }

    private String handleParticipants(String[] args) {
        if (args.length < 3) return null;

        return switch (args[2].toLowerCase()) {
            case "count" -> String.valueOf(participantManager.getAllParticipants().size());
            case "alive" -> String.valueOf(getAliveCount());
            case "top" -> handleTopParticipants(getSubArgs(args, 3));
            case "list" -> handleParticipantsList(getSubArgs(args, 3));
            case "last" -> handleLastParticipants(getSubArgs(args, 3));
            case "rank" -> handleRankedParticipant(getSubArgs(args, 3));
            default -> null;
        };
    }

    private List<IParticipant> getRankedParticipants() {
        // Rank -1 marks an unranked participant and is excluded; sorting is ascending, so rank 1
        // comes first.
        return participantManager.getAllParticipants().stream()
                .filter(p -> participantManager.getParticipantRank(p) != -1)
                .sorted(Comparator.comparingInt(participantManager::getParticipantRank))
                .toList();
    }

    private String handleRankedParticipant(String[] args) {
        // Expects a position and a field, e.g. game_participants_rank_1_name gives the
        // sub-arguments 1 and name.
        if (args.length < 2) return NOT_AVAILABLE;

        try {
            // The position is 1-based into the sorted list, not a rank value: with ranks 2 and 5
            // present, position 1 selects the rank 2 participant.
            int rankPosition = Integer.parseInt(args[0]) - 1;
            List<IParticipant> ranked = getRankedParticipants();

            if (rankPosition < 0 || rankPosition >= ranked.size()) return NOT_AVAILABLE;

            IParticipant participant = ranked.get(rankPosition);
            if (participant == null) return NOT_AVAILABLE;

            return switch (args[1].toLowerCase()) {
                // Zero kills shows n/a here, whereas player_kills prints 0.
                case "kills" -> String.valueOf(getKillCount(participant) == 0 ? NOT_AVAILABLE : getKillCount(participant));
                case "rank" -> formatRank(participantManager.getParticipantRank(participant));
                // Reports Disqualified where the player branch reports Dead.
                case "alive" -> participant.isDisqualified() ? "Disqualified" : "Alive";
                case "name" -> participant.getName();
                default -> null;
            };
        } catch (NumberFormatException e) {
            return NOT_AVAILABLE;
        }
    }

    private int getAliveCount() {
        // Disqualified participants who left stay in the disqualified list, so this is not a
        // difference of the two list sizes.
        return participantManager.getRemainingParticipants().size();
    }

    private String handleParticipantsList(String[] args) {
        List<IParticipant> participants = participantManager.getAllParticipants();
        if (participants.isEmpty()) return NOT_AVAILABLE;

        // Without an index this joins all participant names with a comma and space.
        return handleIndexedRequest(
                args,
                participants.size(),
                index -> participants.get(index).getName(),
                () -> participants.stream()
                        .map(IParticipant::getName)
                        .collect(Collectors.joining(", "))
        );
    }

    private String handleTopParticipants(String[] args) {
        if (args.length < 1) return null;

        return switch (args[0].toLowerCase()) {
            case "kills" -> getTopKiller();
            case "rank" -> getTopRank();
            default -> null;
        };
    }

    private String getTopKiller() {
        // Participants with no victims are filtered out, so a game without kills yields n/a.
        return participantManager.getAllParticipants().stream()
                .filter(p -> !p.getVictims().isEmpty())
                .max(Comparator.comparingInt(p -> p.getVictims().size()))
                .map(IParticipant::getName)
                .orElse(NOT_AVAILABLE);
    }

    private String getTopRank() {
        // The smallest rank value counts as top, with unranked participants (-1) ignored.
        return participantManager.getAllParticipants().stream()
                .filter(p -> participantManager.getParticipantRank(p) != -1)
                .min(Comparator.comparingInt(participantManager::getParticipantRank))
                .map(IParticipant::getName)
                .orElse(NOT_AVAILABLE);
    }

    private String handleLastParticipants(String[] args) {
        if (args.length < 1) return null;

        return switch (args[0].toLowerCase()) {
            case "death" -> getLastDeath();
            case "kill" -> getLastKill();
            default -> null;
        };
    }

    private String handlePlayer(Player player, String[] args) {
        // args[0] is the word player, so args[1] is the field, e.g. kills in player_kills.
        if (args.length < 2 || player == null) return null;

        IParticipant participant = participantManager.getParticipant(player.getUniqueId());
        if (participant == null) return NOT_AVAILABLE;

        return switch (args[1].toLowerCase()) {
            case "kills" -> String.valueOf(getKillCount(participant));
            // An unranked participant (-1) is shown as n/a by formatRank.
            case "rank" -> formatRank(getRank(participant));
            case "alive" -> participant.isDisqualified() ? "Dead" : "Alive";
            default -> null;
        };
    }

    private String[] getSubArgs(String[] args, int start) {
        // Callers pass start 3 only after checking for at least three tokens, so the range is
        // valid and may be empty.
        return Arrays.copyOfRange(args, start, args.length);
    }

    private String handleIndexedRequest(String[] args, int collectionSize,
                                        IndexedValueProvider valueProvider,
                                        DefaultValueProvider defaultValue) {
        // An empty index list selects the default, such as a count or the full name list.
        if (args.length == 0) return defaultValue.get();

        try {
            int index = parseIndex(args[0], collectionSize);
            if (index == -1) return NOT_AVAILABLE;
            return valueProvider.get(index);
        } catch (NumberFormatException e) {
            return NOT_AVAILABLE;
        }
    }

    // "n<offset>" rotates through the entries every two seconds; a plain number is a 1-based index
    private int parseIndex(String input, int maxSize) {
        try {
            // A bare n parses an empty string and fails, giving -1. Example: with 4 entries and
            // offset 1 at 2,000,000 ms, 2,000,000 / 2000 is 1000 and (1000 + 1) % 4 picks index 1,
            // moving one entry every two seconds.
            if (input.startsWith("n")) {
                int n = Integer.parseInt(input.substring(1));
                if (n >= maxSize) return -1;
                long millis = System.currentTimeMillis();
                return (int) ((millis / 2000 + n) % maxSize);
            } else {
                // Example: 2 becomes index 1, while 0 or a value beyond the size gives -1.
                int idx = Integer.parseInt(input) - 1;
                return (idx >= 0 && idx < maxSize) ? idx : -1;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String formatRank(int rank) {
        // Ranks other than 1 to 3 get a th suffix, e.g. 4 gives 4th and 12 gives 12th.
        if (rank == -1) return NOT_AVAILABLE;
        return switch (rank) {
            case 1 -> "1st";
            case 2 -> "2nd";
            case 3 -> "3rd";
            default -> rank + "th";
        };
    }

    private IGamePhase getCurrentPhase() {
        // Optional absorbs a null game, so callers only have to handle a null phase.
        return Optional.ofNullable(SillyCore.getInstance().getCoreActions().getGame())
                .map(IGame::getCurrentPhaseSchedule)
                .orElse(null);
    }

    private String getLastDeath() {
        // The last entry of the disqualified list is reported as the latest death.
        return getLastParticipantName(participantManager.getDisqualifiedParticipants());
    }

    private String getLastKill() {
        List<IParticipant> deads = participantManager.getDisqualifiedParticipants();
        // Walks backwards so the most recent entry wins, skipping entries without a disqualifier;
        // if none has one, the result is n/a.
        for (int i = deads.size()-1; i >= 0; i--) {
            IParticipant p = deads.get(i);
            if (p.getDisqualifier() != null) {
                return p.getDisqualifier().getName();
            }
        }
        return NOT_AVAILABLE;
    }

    private String getLastParticipantName(List<IParticipant> list) {
        if (list.isEmpty()) return NOT_AVAILABLE;
        return list.get(list.size()-1).getName();
    }

    private int getKillCount(@NotNull IParticipant p) {
        return p.getVictims().size();
    }

    private int getRank(@NotNull IParticipant p) {
        return participantManager.getParticipantRank(p);
    }

    /**
     * Lets index lookups be passed as lambdas; handleIndexedRequest calls get only with a 0-based
     * index that parseIndex has already validated.
     */
    @FunctionalInterface
    interface IndexedValueProvider {
        String get(int index);
    }

    @FunctionalInterface
    interface DefaultValueProvider {
        String get();
    }
}

/*
 * Draws one player's sidebar: a title and up to 15 lines of text. When PlaceholderAPI is
 * available, each is filled in for that player before StringParser turns it into a component.
 * update and updateTitle read the lines and title stored by setPhaseSettings, so that call has to
 * come first.
 */
package de.galnono.game.scoreboard;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import de.galnono.SillyCore;
import de.galnono.api.util.parser.StringParser;
import de.galnono.api.util.scoreboard.ScoreboardUI;
import de.galnono.config.ScoreboardConfig;
import de.galnono.guice.interfaces.PlayerRetriever;

import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Criteria;
import org.jetbrains.annotations.NotNull;

public class GameScoreboard extends ScoreboardUI {

    private final PlayerRetriever playerRetriever;
    private final SillyCore sillyCore;
    /**
     * UUID of the player this board belongs to, used to resolve placeholders for that player.
     */
    private final UUID uuid;
    private String[] lines;
    private String title;

    @Inject
    public GameScoreboard(
            JavaPlugin plugin,
            PlayerRetriever playerRetriever,
            SillyCore sillyCore,
            @Assisted String name,
            @Assisted Criteria type,
            @Assisted Component displayName,
            @Assisted UUID uuid
    ) {
        super(plugin, name, type, displayName);
        this.playerRetriever = playerRetriever;
        this.sillyCore = sillyCore;
        this.uuid = uuid;
    }

    public void setPhaseSettings(ScoreboardConfig.ScoreboardSettings settings) {
        title = settings.title();
        // Copies the configured list into an array, so later changes to that list do not reach
        // this board.
        lines = settings.lines().toArray(new String[0]);
        updateTitle();
        update();
    }

    public void updateTitle() {
        String nText;
        // Title placeholders resolve the player through Bukkit.getPlayer, while lines use the
        // PlayerRetriever.
        if (sillyCore.isPapiAvailable())
            nText = PlaceholderAPI.setPlaceholders(Bukkit.getPlayer(uuid), title);
        else {
            nText = title;
        }
        getScoreboardStore().objective().displayName(StringParser.parse(nText));
    }

    @Override
    public void update() {
        String[] lines = fillPlaceholdersIfAvailable(this.lines);
        // Scoreboard rows are capped at 15. With placeholders the array always has 15 slots, so 3
        // configured lines set rows 0 to 2 and pass null for rows 3 to 14. Without placeholders,
        // only rows 0 to 2 are touched.
        for (int i = 0; i < Math.min(15, lines.length); i++) {
            setScore(i, lines[i] == null ? null : StringParser.parse(lines[i]));
        }
    }

    private String[] fillPlaceholdersIfAvailable(@NotNull String... texts) {
        if (sillyCore.isPapiAvailable()) {
            Player player = playerRetriever.retrievePlayerByUuid(uuid);
            // The fixed size of 15 matches the row cap in update, and slots past texts.length stay
            // null.
            String[] strings = new String[15];
            for (int i = 0; i < Math.min(texts.length, strings.length); i++) {
                strings[i] = PlaceholderAPI.setPlaceholders(player, texts[i]);
            }
            return strings;
        } else {
            // Returns the stored array itself, not a copy.
            return texts;
        }
    }
}

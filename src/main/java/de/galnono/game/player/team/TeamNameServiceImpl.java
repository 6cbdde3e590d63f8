/*
 * Hands out team names from a FIFO pool and accepts them back for reuse. reload fills the pool
 * from the file named in the team configuration when it exists, and otherwise from the plugin's
 * bundled default resource. Until reload has run, the pool is empty.
 */
package de.galnono.game.player.team;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.ISillyCore;
import de.galnono.config.TeamConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;

/**
 * Implementation of the {@link TeamNameService} that provides team names
 * based on a configurable source file, falling back to a bundled default list.
 */
@Singleton
public class TeamNameServiceImpl implements TeamNameService {

    private final Provider<TeamConfiguration> teamConfigurationProvider;
    /**
     * Plain FIFO queue: names are handed out in the order loaded, and returned names go to the
     * end.
     */
    private final Queue<String> queue = new LinkedList<>();
    private final ISillyCore sillyCore;
    private final Logger logger;

    @Inject
    public TeamNameServiceImpl(Provider<TeamConfiguration> teamConfigurationProvider, ISillyCore sillyCore, Logger logger) {
        this.teamConfigurationProvider = teamConfigurationProvider;
        this.sillyCore = sillyCore;
        this.logger = logger;
    }


    @Override
    public String takeName() {
        // Queue.poll returns null once the pool is empty, so callers can receive a null name.
        return queue.poll();
    }

    @Override
    public void offerName(String name) {
        // Names are appended without a duplicate check, so offering the same name twice puts it in
        // the pool twice.
        queue.offer(name);
    }

    @Override
    public void reload() {
        // Clearing first means names taken before the reload are not tracked any more; the pool is
        // rebuilt from the source alone.
        queue.clear();
        String fileName = teamConfigurationProvider.get().teamNamesFile();
        // A configured file that does not exist falls back to the bundled list instead of failing.
        if (fileName != null && new File(fileName).exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
                // Blank lines are skipped; other lines are kept exactly as read, including
                // surrounding spaces. FileReader decodes with the platform default charset.
                reader.lines()
                        .filter(line -> !line.isBlank())
                        .forEach(queue::offer);
            } catch (IOException e) {
                // A read failure is rethrown unchecked, and any names already read stay in the
                // pool.
                throw new RuntimeException("Error while loading team names from file: " + fileName, e);
            }
            return;
        }
        InputStream sillyResource = sillyCore.getPlugin().getResource("default.teamnames.txt");
        if (sillyResource == null) {
            // With no bundled resource the pool stays empty and every takeName call returns null.
            logger.error("Default team names resource not found, no team names will be loaded!");
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(sillyResource))) {
            reader.lines()
                    .filter(line -> !line.isBlank())
                    .forEach(queue::offer);
        } catch (IOException e) {
            throw new RuntimeException("Error while loading default team names", e);
        }
    }

    @Override
    public int getPriority() {
        return 0;
    }
}

/*
 * Checks a remote JSON endpoint for newer releases and, when one is found, prints a framed notice
 * to the server console. The constructor reads the running version once. checkForUpdates then
 * fetches the document and compares both listed versions against it. It either draws the banner
 * through the Broadcaster, with lines padded by centerText, or logs that the version is current.
 * Any Exception raised during the check ends as a single error log line.
 */
package de.galnono;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.constants.ColorPalette;
import de.galnono.api.util.VersionComparator;
import de.galnono.guice.interfaces.Broadcaster;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.slf4j.Logger;

/**
 * Guice shares one instance, so the version read at construction stays fixed for that instance's
 * life.
 */
@Singleton
public class UpdateChecker {

    /**
     * The endpoint can be replaced at launch with the system property sillycore.update-url;
     * otherwise the built-in default is used.
     */
    private final String updateUrl = System.getProperty("sillycore.update-url", "https://updates.example/api/sillycore/latest");
    private final String currentVersion;
    private final Logger logger;
    private final Broadcaster broadcaster;

    @Inject
    public UpdateChecker(ISillyCore sillyCore, Broadcaster broadcaster, Logger logger) {
        // The version compared against comes from the plugin description, never from the remote
        // document.
        this.currentVersion = sillyCore.getPlugin().getDescription().getVersion();
        this.logger = logger;
        this.broadcaster = broadcaster;
    }

    public void checkForUpdates() {
        try {
            URL url = new URL(updateUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            // try-with-resources closes the reader. The response must carry objects named server
            // and bbb, each with a version string. A missing one raises an exception that the
            // outer catch turns into an error log.
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream())) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject serverObj = json.getAsJsonObject("server");
                JsonObject bbbObj = json.getAsJsonObject("bbb");

                String serverVersion = serverObj.get("version").getAsString();
                String bbbVersion = bbbObj.get("version").getAsString();

                // The literal unknown marks a source with no published version and is skipped
                // before comparing. Otherwise isNewer receives the running version first and the
                // remote one second.
                boolean updateOnServer = !serverVersion.equals("unknown") && VersionComparator.isNewer(currentVersion, serverVersion);
                boolean updateOnBBB = !bbbVersion.equals("unknown") && VersionComparator.isNewer(currentVersion, bbbVersion);

                if (updateOnServer || updateOnBBB) {
                    ConsoleCommandSender console = Bukkit.getConsoleSender();
                    String checkmark = ColorPalette.GREEN + "✔";
                    String cross = ColorPalette.RED + "✖";

                    String serverStatus = updateOnServer ? checkmark : cross;
                    String bbbStatus = updateOnBBB ? checkmark : cross;

                    // When the bbb entry is newer it is the one shown, even if the server entry is
                    // newer too. The server version is shown only when it alone is newer.
                    String displayVersion = updateOnBBB ? bbbVersion : serverVersion;

                    // The rule lines are 70 characters wide, the same width centerText centers
                    // against.
                    broadcaster.sendWithPrefix(ColorPalette.YELLOW + "=".repeat(70), console);
                    broadcaster.sendWithPrefix(ColorPalette.YELLOW + centerText("There is a new update available!"), console);
                    broadcaster.sendWithPrefix(ColorPalette.YELLOW + centerText("Your version: " + currentVersion + " | Latest version: " + ColorPalette.RED + displayVersion), console);
                    broadcaster.sendWithPrefix("", console);
                    broadcaster.sendWithPrefix(ColorPalette.YELLOW + centerText("Available on:"), console);
                    broadcaster.sendWithPrefix(ColorPalette.YELLOW + centerText("Homepage: [" + serverStatus + ColorPalette.YELLOW +  "] https://updates.example/ "), console);
                    broadcaster.sendWithPrefix(ColorPalette.YELLOW + centerText("BuiltByBit: [" + bbbStatus + ColorPalette.YELLOW +  "] https://store.example/"), console);
                    broadcaster.sendWithPrefix(ColorPalette.YELLOW + "=".repeat(70), console);
                } else {
                    logger.info("Your version is up to date.");
                }
            }
        } catch (Exception e) {
            logger.error("Failed to check for updates: {}", e.getMessage());
        }
    }

    /**
     * Only left padding is added. For example, "There is a new update available!" is 32
     * characters, leaving 38, so 19 spaces are prepended. Odd remainders round down, and text with
     * 70 or more visible characters is returned unchanged.
     */
    private String centerText(String text) {
        // Tags like <#ffaaff> and <reset> take no space on screen, so they are removed only for
        // measuring; the returned string still contains them.
        String strippedText = text.replaceAll("(<#[0-9a-fA-F]{6}>)|(<reset>)", "");
        int spaceNeeded = 70 - strippedText.length();
        if (spaceNeeded <= 0) return text;
        int leftPadding = spaceNeeded / 2;
        return " ".repeat(leftPadding) + text;
    }
}

// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * A plug-in as other plug-ins see it.
 */
public interface Plugin {
    String getName();

    File getDataFolder();

    Logger getLogger();

    InputStream getResource(String filename);

    boolean isEnabled();

    PluginDescriptionFile getDescription();
}

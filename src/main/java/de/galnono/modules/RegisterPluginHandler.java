/*
 * A Bukkit listener with no handler methods, so registering it receives no events.
 */
package de.galnono.modules;

import org.bukkit.event.Listener;

public class RegisterPluginHandler implements Listener {

}

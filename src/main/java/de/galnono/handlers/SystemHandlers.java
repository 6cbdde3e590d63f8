/*
 * Server-level listener with two jobs. It turns each server exception into a colored stack trace,
 * truncated after MAX_LINES frames, and sends it to the console. It also reacts to plugin enables,
 * registering ISillyModule plugins with the module manager and registering the placeholder
 * expansion when PlaceholderAPI enables.
 */
package de.galnono.handlers;

import com.destroystokyo.paper.event.server.ServerExceptionEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.api.constants.ColorPalette;
import de.galnono.api.modules.ISillyModule;
import de.galnono.guice.interfaces.Broadcaster;
import de.galnono.guice.interfaces.IModuleManager;
import de.galnono.papi.PlaceholderAPIHandler;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;

@Singleton
public class SystemHandlers implements Listener {
    /**
     * Guice fills these fields after construction, so they are still null inside a constructor.
     */
    @Inject
    Broadcaster broadcaster;
    /**
     * Substring match on frame class names marks frames from this codebase for highlighting.
     */
    private static final String MY_PACKAGE = "de.galnono";
    /**
     * Maximum number of stack frames printed; the rest are summarized as a count.
     */
    private static final int MAX_LINES = 20;

    @Inject
    IModuleManager moduleManager;

    @EventHandler
    public void onServerException(ServerExceptionEvent event) {
        // Uses the direct cause when one exists, unwrapping only one level, and otherwise the
        // reported exception itself.
        Throwable error = event.getException().getCause() != null ? event.getException().getCause() : event.getException();

        TextComponent.Builder builder = Component.text()
                .append(Component.text("Server Exception: ", ColorPalette.COLOR_YELLOW, TextDecoration.BOLD))
                .appendNewline()
                .append(Component.text(error.getClass().getSimpleName(), ColorPalette.COLOR_RED))
                .append(Component.text(": " + (error.getMessage() != null ? error.getMessage() : "No message"), ColorPalette.COLOR_GREY))
                .appendNewline();

        StackTraceElement[] trace = error.getStackTrace();
        // Example: with 25 frames, frames 0 to 19 are printed, and at i = 20 the loop appends "...
        // 5 more lines" and stops.
        for (int i = 0; i < trace.length; i++) {
            if (i >= MAX_LINES) {
                builder.append(Component.text("... " + (trace.length - i) + " more lines", ColorPalette.COLOR_GREY, TextDecoration.ITALIC));
                break;
            }
            // Own frames are red and bold, all others grey.
            boolean mine = trace[i].getClassName().contains(MY_PACKAGE);
            builder.append(Component.text("    at " + trace[i], mine ? Style.style(ColorPalette.COLOR_RED, TextDecoration.BOLD) : Style.style(ColorPalette.COLOR_GREY)))
                    .appendNewline();
        }

        broadcaster.sendWithPrefix(builder.build(), Bukkit.getConsoleSender());
    }

    @EventHandler
    public void onPluginEnable(PluginEnableEvent event) {
        // The module check comes first, so a plugin that is an ISillyModule is never treated as
        // PlaceholderAPI, even if it has that name.
        if (event.getPlugin() instanceof ISillyModule module) {
            moduleManager.registerModule(module);
        } else if (event.getPlugin().getName().equals("PlaceholderAPI")) {
            registerPlaceholderExpansion();
        }
    }

    private void registerPlaceholderExpansion() {
        // Class.forName probes for the PlaceholderAPI class, so register() is only called when
        // that class can be loaded; a missing class is ignored and nothing is registered.
        try {
            Class.forName("me.clip.placeholderapi.expansion.PlaceholderExpansion");
            PlaceholderAPIHandler.register();
        } catch (ClassNotFoundException ignored) {
            // PlaceholderAPI classes not available, skip registration
        }
    }
}

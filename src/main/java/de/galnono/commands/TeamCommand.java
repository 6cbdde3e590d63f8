/*
 * Opens the team selector for a player who runs the command, but only when teams are enabled and
 * not assigned at random. Non-players and blocked cases get a red message. Every path returns
 * true, so Bukkit never prints the command's usage text.
 */
package de.galnono.commands;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import de.galnono.api.constants.ColorPalette;
import de.galnono.config.TeamConfiguration;
import de.galnono.guice.factories.InventoryFactory;
import de.galnono.guice.interfaces.Broadcaster;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@Singleton
public class TeamCommand implements CommandExecutor {

    @Inject
    private Provider<TeamConfiguration> teamConfigurationProvider;
    @Inject
    private Broadcaster broadcaster;
    @Inject
    private InventoryFactory inventoryFactory;

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NotNull [] args) {
        if (sender instanceof Player player) {
            // The configuration is fetched from the provider on each invocation rather than held
            // from injection time, so the checks below use what the provider supplies now.
            TeamConfiguration teamConfig = teamConfigurationProvider.get();
            // The disabled check comes before the random check, so when teams are off, that is the
            // only message shown.
            if (!teamConfig.teamsEnabled()) {
                broadcaster.sendWithPrefix(Component.text("Teams are currently disabled!", ColorPalette.COLOR_RED), sender);
                return true;
            }
            if (teamConfig.randomEnabled()) {
                broadcaster.sendWithPrefix(Component.text("Teams are set to random, you cannot choose a team!", ColorPalette.COLOR_RED), sender);
                return true;
            }
            // A new selector inventory is built for this player on every use.
            inventoryFactory.createTeamSelector(player).showPlayer(player);
            return true;
        }
        broadcaster.sendWithPrefix(Component.text("Only players can use this command!", ColorPalette.COLOR_RED), sender);
        return true;
    }
}

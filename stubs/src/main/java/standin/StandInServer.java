// Stand-in host for the plug-in (not a rebuilt server): loads it and does the server's part so that its code runs.
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The server: one world, the online players, the loaded plug-ins and their commands. Everything runs on one
 * main thread; {@link #call(Callable)} runs work there and waits for it.
 */
public class StandInServer implements Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    /**
     * Only one world, named "world", exists here; a default Bukkit server also loads a nether and
     * an end world.
     */
    private final List<World> worlds = new ArrayList<>(List.of(new World("world")));
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new ConsoleSender();
    private final ExecutorService mainThread;
    private volatile Thread mainThreadInstance;

    public StandInServer() {
        mainThread = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "Server thread");
            thread.setDaemon(true);
            mainThreadInstance = thread;
            return thread;
        });
        Bukkit.setServer(this);
    }

    /**
     * Runs the work on the main thread and waits for its result; an exception it throws is rethrown.
     */
    public <T> T call(Callable<T> work) {
        if (isPrimaryThread()) {
            try {
                return work.call();
            } catch (Exception e) {
                throw e instanceof RuntimeException r ? r : new IllegalStateException(e);
            }
        }
        try {
            return mainThread.submit(work).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        }
    }

    public void run(Runnable work) {
        call(() -> {
            work.run();
            return null;
        });
    }

    /**
     * Advances the given number of ticks.
     */
    public void tick(int ticks) {
        run(() -> {
            for (int i = 0; i < ticks; i++) {
                scheduler.tick();
            }
        });
    }

    /**
     * Reads plugin.yml, creates the main class from the class loader, gives it its description and its data folder
     * (named after it in the plug-ins folder) and registers its commands. The plug-in is enabled by {@link #enable(Plugin)}.
     */
    public JavaPlugin load(URL pluginYml, ClassLoader loader, File pluginsFolder) {
        return call(() -> {
            PluginDescriptionFile description;
            try (InputStream in = pluginYml.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = loader.loadClass(description.getMain()).asSubclass(JavaPlugin.class).getConstructor().newInstance();
            plugin.init(description, new File(pluginsFolder, description.getName()));
            // Commands are registered only under their own lower-cased names, so the aliases
            // listed in plugin.yml and the "plugin:command" form that Bukkit's command map also
            // registers do not resolve in this stub.
            description.getCommands().forEach((name, values) -> commands.put(name.toLowerCase(), new PluginCommand(name,
                    values == null ? null : (String) values.get("usage"), values == null ? null : (String) values.get("permission"), plugin)));
            pluginManager.addPlugin(plugin);
            return plugin;
        });
    }

    /**
     * A plug-in made of a description alone, such as the stand-ins for PlaceholderAPI and Parties.
     */
    public JavaPlugin loadBare(String name, String version, File pluginsFolder) {
        return call(() -> {
            String yml = "name: " + name + "\nmain: " + BarePlugin.class.getName() + "\nversion: " + version + "\n";
            JavaPlugin plugin = new BarePlugin();
            plugin.init(new PluginDescriptionFile(new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8))), new File(pluginsFolder, name));
            pluginManager.addPlugin(plugin);
            return plugin;
        });
    }

    public void enable(Plugin plugin) {
        run(() -> {
            Thread.currentThread().setContextClassLoader(plugin.getClass().getClassLoader());
            System.out.println("[Server] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            pluginManager.enablePlugin(plugin);
        });
    }

    /**
     * A server reload: disables every plug-in, last loaded first, then enables them again in load order.
     */
    public void reload() {
        List<Plugin> loaded = List.of(pluginManager.getPlugins());
        // The same plug-in objects are disabled and enabled again, so their fields survive. A
        // Bukkit reload instead clears the plug-ins, commands and scheduled tasks, then loads
        // fresh instances from the jars.
        run(() -> loaded.reversed().forEach(pluginManager::disablePlugin));
        loaded.forEach(this::enable);
    }

    /**
     * Disables every plug-in, last loaded first.
     */
    public void shutdown() {
        run(() -> {
            List<Plugin> loaded = new ArrayList<>(List.of(pluginManager.getPlugins()));
            java.util.Collections.reverse(loaded);
            for (Player player : List.copyOf(players.values())) {
                disconnect(player);
            }
            loaded.forEach(pluginManager::disablePlugin);
        });
        mainThread.shutdown();
    }

    /**
     * A player joins: PlayerJoinEvent, and its join message goes to everyone.
     */
    public Player join(String name, boolean op) {
        return call(() -> {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            Player player = new Player(uuid, name, worlds.getFirst().getSpawnLocation(), op);
            player.setScoreboard(scoreboardManager.getMainScoreboard());
            players.put(uuid, player);
            entities.put(uuid, player);
            PlayerJoinEvent event = new PlayerJoinEvent(player, Component.text(name + " joined the game"));
            pluginManager.callEvent(event);
            if (event.joinMessage() != null) {
                broadcast(event.joinMessage());
            }
            return player;
        });
    }

    @Override
    public void disconnect(Player player) {
        run(() -> {
            if (!players.containsKey(player.getUniqueId())) {
                return;
            }
            player.closeInventory(InventoryCloseEvent.Reason.DISCONNECT);
            PlayerQuitEvent event = new PlayerQuitEvent(player, Component.text(player.getName() + " left the game"));
            pluginManager.callEvent(event);
            players.remove(player.getUniqueId());
            entities.remove(player.getUniqueId());
            player.setOnline(false);
            if (event.quitMessage() != null) {
                broadcast(event.quitMessage());
            }
        });
    }

    /**
     * Runs a command line ("sic reload", without the slash) as the sender, as the server's command map does.
     */
    public boolean dispatch(CommandSender sender, String line) {
        return call(() -> {
            String commandLine = line;
            if (sender instanceof Player player) {
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + line);
                pluginManager.callEvent(event);
                if (event.isCancelled()) {
                    return true;
                }
                commandLine = event.getMessage().substring(1);
            } else {
                ServerCommandEvent event = new ServerCommandEvent(sender, line);
                pluginManager.callEvent(event);
                if (event.isCancelled()) {
                    return true;
                }
                commandLine = event.getCommand();
            }
            String[] parts = commandLine.trim().split("\\s+");
            Command command = commands.get(parts[0].toLowerCase());
            if (command == null) {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
                return false;
            }
            String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
            return command.execute(sender, parts[0], args);
        });
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // This returns a snapshot of the players online at the moment of the call. Bukkit returns
        // an unmodifiable live view that reflects later joins and quits.
        return List.copyOf(players.values());
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact, case-insensitive name match is found here. Bukkit's getPlayer(String)
        // also falls back to the online player whose name starts with the given text.
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    @Override
    public void addEntity(Entity entity) {
        entities.put(entity.getUniqueId(), entity);
    }

    @Override
    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public World getWorld(UUID uuid) {
        return worlds.stream().filter(w -> w.getUID().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        if (size <= 0 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (" + size + ")");
        }
        return new Inventory(holder, size, title);
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    @Override
    public int broadcast(Component message) {
        Collection<? extends Player> online = getOnlinePlayers();
        online.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThreadInstance;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * A copy of what the console was sent so far.
     */
    public List<String> getConsoleMessages() {
        List<String> received = ((ConsoleSender) console).received;
        synchronized (received) {
            return List.copyOf(received);
        }
    }

    /**
     * The console: it has every permission and prints what it is sent.
     */
    private static final class ConsoleSender implements ConsoleCommandSender {
        private final List<String> received = java.util.Collections.synchronizedList(new ArrayList<>());

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            // Colour and formatting are dropped when the message is flattened to plain text. The
            // real console keeps colours.
            String text = PlainTextComponentSerializer.plainText().serialize(message);
            received.add(text);
            System.out.println("[console] " + text);
        }
    }

    /**
     * A plug-in with no code of its own.
     */
    public static final class BarePlugin extends JavaPlugin {
    }

    static File defaultDataFolder() throws IOException {
        return new File("target/server/plugins").getCanonicalFile();
    }
}

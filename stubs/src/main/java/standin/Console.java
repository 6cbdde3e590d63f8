// Stand-in host for the plug-in (not a rebuilt server): loads it and does the server's part so that its code runs.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.alessiodp.parties.api.Parties;

import io.papermc.paper.event.player.AsyncChatEvent;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The console: each line is one action (see {@link #execute(String)}). Started as
 * {@code java -cp <stubs and libraries> standin.Console [--data DIR] [--manual-ticks] [--no-parties] PLUGIN.jar...}.
 */
public class Console {
    private final StandInServer server;

    public Console(StandInServer server) {
        this.server = server;
    }

    /**
     * Loads the plug-ins (all from one class loader with the libraries in lib/ beside each jar), enables them in
     * order, then the stand-ins for PlaceholderAPI and, unless left out, Parties.
     */
    public static List<JavaPlugin> start(StandInServer server, ClassLoader loader, List<URL> pluginYmls, File pluginsFolder, boolean parties) {
        List<JavaPlugin> plugins = new ArrayList<>();
        for (URL yml : pluginYmls) {
            plugins.add(server.load(yml, loader, pluginsFolder));
        }
        // PlaceholderAPI and Parties are loaded bare, by name and version only, rather than from
        // their own jars as on a server.
        plugins.add(server.loadBare("PlaceholderAPI", "2.11.6", pluginsFolder));
        if (parties) {
            plugins.add(server.loadBare("Parties", "3.2.16", pluginsFolder));
        }
        plugins.forEach(server::enable);
        return plugins;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
        File pluginsFolder = StandInServer.defaultDataFolder();
        boolean manualTicks = false;
        boolean parties = true;
        List<URL> jars = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--data" -> pluginsFolder = new File(args[++i]).getCanonicalFile();
                case "--manual-ticks" -> manualTicks = true;
                case "--no-parties" -> parties = false;
                default -> jars.add(new File(args[i]).toURI().toURL());
            }
        }
        if (jars.isEmpty()) {
            System.err.println("usage: standin.Console [--data DIR] [--manual-ticks] [--no-parties] PLUGIN.jar...");
            System.exit(2);
        }
        List<URL> classPath = new ArrayList<>(jars);
        for (URL jar : jars) {
            File[] libraries = new File(new File(jar.toURI()).getParentFile(), "lib").listFiles((d, n) -> n.endsWith(".jar"));
            for (File library : libraries == null ? new File[0] : libraries) {
                classPath.add(library.toURI().toURL());
            }
        }
        URLClassLoader loader = new URLClassLoader(classPath.toArray(new URL[0]), Console.class.getClassLoader());
        List<URL> ymls = new ArrayList<>();
        for (URL jar : jars) {
            ymls.add(new URL("jar:" + jar + "!/plugin.yml"));
        }
        StandInServer server = new StandInServer();
        start(server, loader, ymls, pluginsFolder, parties);
        Console console = new Console(server);
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "Ticker");
            thread.setDaemon(true);
            return thread;
        });
        if (!manualTicks) {
            // Fifty milliseconds a tick gives the server's twenty ticks per second. With
            // --manual-ticks, time moves only through the tick action.
            ticker.scheduleAtFixedRate(() -> server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equals("stop")) {
                break;
            }
            try {
                console.execute(line);
            } catch (RuntimeException e) {
                System.out.println("[console] error: " + e);
            }
        }
        ticker.shutdownNow();
        server.shutdown();
        System.exit(0);
    }

    /**
     * Runs one console line on the main thread.
     */
    public void execute(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        System.out.println("> " + trimmed);
        String[] w = trimmed.split("\\s+");
        switch (w[0]) {
            case "tick" -> server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "reload" -> server.reload();
            case "filters" -> {
                List<String> filters = new ArrayList<>();
                ((org.apache.logging.log4j.core.Logger) org.apache.logging.log4j.LogManager.getRootLogger()).getFilters()
                        .forEachRemaining(f -> filters.add(f.getClass().getSimpleName() + (f.isStopped() ? " (stopped)" : "")));
                System.out.println("[filters] root logger: " + filters);
            }
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> server.disconnect(player(w[1]));
            case "papi" -> server.run(() -> System.out.println("[papi] " + PlaceholderAPI.setPlaceholders(player(w[1]),
                    trimmed.substring(trimmed.indexOf(w[1]) + w[1].length()).trim())));
            case "party" -> server.run(() -> Parties.createParty(player(w[1]).getUniqueId(),
                    Arrays.stream(w, 2, w.length).map(n -> player(n).getUniqueId()).toList()));
            case "border" -> server.run(() -> System.out.println("[border] size " + world().getWorldBorder().getSize()));
            case "setblock" -> server.run(() -> world().getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]))
                    .setType(Material.valueOf(w[4].toUpperCase())));
            default -> {
                if (server.getPlayer(w[0]) != null && w.length > 1) {
                    server.run(() -> playerAction(player(w[0]), w, trimmed));
                } else {
                    server.dispatch(server.getConsoleSender(), trimmed.startsWith("/") ? trimmed.substring(1) : trimmed);
                }
            }
        }
    }

    private World world() {
        return server.getWorlds().getFirst();
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    private void playerAction(Player player, String[] w, String line) {
        String rest = line.substring(line.indexOf(w[1]) + w[1].length()).trim();
        if (w[1].startsWith("/")) {
            server.dispatch(player, line.substring(line.indexOf('/') + 1));
            return;
        }
        switch (w[1]) {
            case "click" -> click(player, Integer.parseInt(w[2]), w.length > 3 ? w[3] : "left");
            case "close" -> player.closeInventory(InventoryCloseEvent.Reason.PLAYER);
            case "chat" -> {
                AsyncChatEvent event = new AsyncChatEvent(player, Component.text(rest));
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    // Paper passes the message through the event's renderer to the event's
                    // viewers. Here the fixed "<name> message" form goes to everyone, whatever
                    // renderer or viewers the listeners set.
                    server.broadcast(Component.text("<" + player.getName() + "> ").append(event.message()));
                }
            }
            case "use" -> {
                int slot = Integer.parseInt(w[2]);
                player.getInventory().setHeldItemSlot(slot);
                server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, player.getInventory().getItem(slot), null));
            }
            case "give" -> player.getInventory().addItem(new ItemStack(Material.valueOf(w[2].toUpperCase()), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "damage" -> damage(player, Double.parseDouble(w[2]), Arrays.copyOfRange(w, 3, w.length));
            case "kill" -> die(player, w.length > 3 && w[2].equals("by") ? player(w[3]) : null);
            case "sprint" -> {
                PlayerToggleSprintEvent event = new PlayerToggleSprintEvent(player, true);
                server.getPluginManager().callEvent(event);
                player.setSprinting(!event.isCancelled());
                player.printLine("", event.isCancelled() ? "sprint cancelled" : "sprinting (food " + player.getFoodLevel() + ")");
            }
            case "milk" -> {
                for (var effect : player.getActivePotionEffects()) {
                    EntityPotionEffectEvent event = new EntityPotionEffectEvent(player, effect.getType(), EntityPotionEffectEvent.Cause.MILK,
                            EntityPotionEffectEvent.Action.CLEARED);
                    server.getPluginManager().callEvent(event);
                    if (!event.isCancelled()) {
                        player.removePotionEffect(effect.getType());
                    }
                }
                player.printLine("", "drank milk, effects " + player.getActivePotionEffects().stream().map(e -> e.getType().getName()).toList());
            }
            case "food" -> {
                FoodLevelChangeEvent event = new FoodLevelChangeEvent(player, Integer.parseInt(w[2]));
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    player.setFoodLevel(event.getFoodLevel());
                }
                player.printLine("", "food " + player.getFoodLevel());
            }
            case "move" -> {
                Location to = new Location(player.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    player.teleport(event.getTo());
                }
                player.printLine("", "at " + player.getLocation());
            }
            case "break" -> {
                var block = player.getWorld().getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                BlockBreakEvent event = new BlockBreakEvent(block, player);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    // The block only turns to air. A server would also drop its items for a
                    // survival player.
                    block.setType(Material.AIR);
                }
                player.printLine("", event.isCancelled() ? "break cancelled" : "broke the block");
            }
            case "inv" -> printInventory(player);
            case "board" -> player.getScoreboard().sidebar().forEach(l -> player.printLine("board", plain(l)));
            case "status" -> player.printLine("status", player.getGameMode() + ", health " + player.getHealth() + ", food " + player.getFoodLevel()
                    + ", at " + player.getLocation() + ", effects " + player.getActivePotionEffects().stream().map(e -> e.getType().getName()).toList());
            default -> server.dispatch(player, rest.isEmpty() ? w[1] : w[1] + " " + rest);
        }
    }

    private void click(Player player, int rawSlot, String how) {
        ClickType type = switch (how) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            case "shiftright" -> ClickType.SHIFT_RIGHT;
            case "middle" -> ClickType.MIDDLE;
            default -> ClickType.LEFT;
        };
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), rawSlot, type);
        // Only the event fires. On a server, a click that is not cancelled also moves the items,
        // and nothing here does that.
        server.getPluginManager().callEvent(event);
    }

    private void damage(Player player, double amount, String[] how) {
        EntityDamageEvent event;
        if (how.length >= 2 && (how[0].equals("by") || how[0].equals("shot"))) {
            Entity damager = player(how[1]);
            if (how[0].equals("shot")) {
                damager = new Projectile(UUID.randomUUID(), damager.getLocation());
            }
            event = new EntityDamageByEntityEvent(damager, player, how[0].equals("shot") ? EntityDamageEvent.DamageCause.PROJECTILE
                    : EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
        } else {
            event = new EntityDamageEvent(player, how.length > 0 ? EntityDamageEvent.DamageCause.valueOf(how[0].toUpperCase())
                    : EntityDamageEvent.DamageCause.CUSTOM, amount);
        }
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            player.printLine("", "damage cancelled");
            return;
        }
        // The event's damage comes straight off health, with no reduction for armor, enchantments
        // or effects and no invulnerability time, all of which a server applies.
        double health = player.getHealth() - event.getDamage();
        player.printLine("", "took " + event.getDamage() + " damage");
        if (health <= 0) {
            die(player, how.length >= 2 ? player(how[1]) : null);
        } else {
            player.setHealth(health);
        }
    }

    private void die(Player player, Player killer) {
        player.setKiller(killer);
        PlayerDeathEvent event = new PlayerDeathEvent(player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            player.printLine("", "death cancelled");
            return;
        }
        // This fixed text replaces the event's death message. The player is healed and respawned
        // at once, whereas a server keeps them dead until the client asks to respawn. Drops and
        // kept inventory are not handled here.
        server.broadcast(Component.text(player.getName() + " died"));
        player.setHealth(20);
        PlayerRespawnEvent respawn = new PlayerRespawnEvent(player, world().getSpawnLocation());
        server.getPluginManager().callEvent(respawn);
        player.teleport(respawn.getRespawnLocation());
    }

    private void printInventory(Player player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        Inventory shown = player.hasOpenInventory() ? top : player.getInventory();
        player.printLine("inv", plain(shown.getTitle()) + " (" + shown.getSize() + " slots)");
        for (int slot = 0; slot < shown.getSize(); slot++) {
            ItemStack item = shown.getItem(slot);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            String name = meta != null && meta.displayName() != null ? plain(meta.displayName()) : "";
            List<Component> lore = meta == null || meta.lore() == null ? List.of() : meta.lore();
            player.printLine("inv", slot + ": " + item.getType() + (item.getAmount() != 1 ? " x" + item.getAmount() : "")
                    + (name.isEmpty() ? "" : " | " + name) + (lore.isEmpty() ? "" : " | " + String.join(" / ", lore.stream().map(Console::plain).toList())));
        }
    }

    private static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }
}

/*
 * Tree of permission nodes, each child building a dotted path from its parent's path, so
 * SETTINGS_PLAYER_REJOIN becomes "sillycore.admin.settings.player-settings.rejoin". Parents have
 * to be declared before their children, because the constructor reads parent.getPath(). Children
 * and descendants are found by scanning values() on each call and following parent links, so
 * results come in declaration order.
 */
package de.galnono.constants;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.permissions.Permissible;

public enum Permissions {

    ADMIN("sillycore.admin"),
    GAME_RELOAD(ADMIN, "reload"),
    ADMIN_COMMAND(ADMIN, "command"),
    MAINTENANCE_ADMIN(ADMIN, "maintenance"),
    SPECTATOR_ADMIN(ADMIN, "spectator"),
    SETTINGS_ADMIN(ADMIN, "settings"),

    GAME_ADMIN(ADMIN, "game"),

    MAINTENANCE_BYPASS(MAINTENANCE_ADMIN, "bypass"),
    SPECTATOR_BYPASS(SPECTATOR_ADMIN, "bypass"),

    SETTINGS_PLAYER(SETTINGS_ADMIN, "player-settings"),
    SETTINGS_TEAM(SETTINGS_ADMIN, "team-settings"),
    SETTINGS_MAP(SETTINGS_ADMIN, "map-settings"),
    SETTINGS_LOBBY(SETTINGS_ADMIN, "lobby-settings"),
    SETTINGS_AUTOMATION(SETTINGS_ADMIN, "automation-settings"),

    GAME_START(GAME_ADMIN, "start"),
    GAME_STOP(GAME_ADMIN, "stop"),
    GAME_SKIP_PHASE(GAME_ADMIN, "skip-phase"),

    SETTINGS_PLAYER_MAINTENANCE(SETTINGS_PLAYER, "maintenance"),
    SETTINGS_PLAYER_SPECTATING(SETTINGS_PLAYER, "spectating"),
    SETTINGS_PLAYER_REJOIN(SETTINGS_PLAYER, "rejoin"),

    ;

    private final String permission;
    private final Permissions parent;

    /**
     * Root node: its parent stays null, which ends every upward walk.
     */
    Permissions(String rootPermission) {
        this.permission = rootPermission;
        this.parent = null;
    }

    Permissions(Permissions parent, String node) {
        this.parent = parent;
        this.permission = parent.getPath() + "." + node;
    }

    public String getPath() {
        return permission;
    }

    public Permissions getParent() {
        return parent;
    }

    public boolean has(Permissible permissible) {
        return permissible.hasPermission(permission);
    }

    /**
     * Only direct children, e.g. SETTINGS_ADMIN gives the five settings nodes but not
     * SETTINGS_PLAYER_MAINTENANCE.
     */
    public List<Permissions> getChildren() {
        List<Permissions> children = new ArrayList<>();
        for (Permissions p : Permissions.values()) {
            if (p.parent == this) {
                children.add(p);
            }
        }
        return children;
    }

    public List<Permissions> getAllDescendants() {
        List<Permissions> descendants = new ArrayList<>();
        for (Permissions p : Permissions.values()) {
            if (p.isDescendantOf(this)) {
                descendants.add(p);
            }
        }
        return descendants;
    }

    /**
     * Checks descendants only, not this node's own permission.
     */
    public boolean hasAnyDescendant(Permissible permissible) {
        return getAllDescendants().stream().anyMatch(p -> p.has(permissible));
    }

    private boolean isDescendantOf(Permissions ancestor) {
        // Starts at the parent, so a node never counts as its own descendant. For
        // SETTINGS_PLAYER_MAINTENANCE against ADMIN, the walk goes SETTINGS_PLAYER,
        // SETTINGS_ADMIN, ADMIN and returns true.
        Permissions current = this.parent;
        while (current != null) {
            if (current == ancestor) {
                return true;
            }
            current = current.parent;
        }
        return false;
    }

    /**
     * Own path comes first, then every descendant's path in declaration order.
     */
    public String[] getTreePaths() {
        List<String> paths = new ArrayList<>();
        paths.add(getPath());
        for (Permissions p : getAllDescendants()) {
            paths.add(p.getPath());
        }
        return paths.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return permission;
    }
}

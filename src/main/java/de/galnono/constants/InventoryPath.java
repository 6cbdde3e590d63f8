/*
 * Route strings for the plugin's inventory menus, each sub-route built by adding a suffix to its
 * parent's path, so PHASE_RULE_BUILDER_EVENTS becomes "/phases/rules/builder/events". A constant
 * may only use constants declared above it, since Java rejects a forward reference in an
 * initializer.
 */
package de.galnono.constants;

public enum InventoryPath {
    /**
     * MAIN is "/" and serves as nobody's parent, since concatenating onto it would give a double
     * slash.
     */
    MAIN("/"),

    SETUP_WIZARD("/setup"),

    SETTINGS("/settings"),
    MAP_SETTINGS(SETTINGS.path + "/map"),
    TEAM_SETTINGS(SETTINGS.path + "/teams"),
    ALLOWED_ACTIONS(SETTINGS.path + "/allowed-actions"),
    PLAYER_SETTINGS(SETTINGS.path + "/players"),
    AUTOMATION(SETTINGS.path + "/automation"),

    PHASE_LIST("/phases"),
    PHASE_EDITOR(PHASE_LIST.path + "/editor"),
    PHASE_RULES(PHASE_LIST.path + "/rules"),
    PHASE_RULES_VIEWER(PHASE_RULES.path + "/viewer"),
    PHASE_RULE_BUILDER(PHASE_RULES.path + "/builder"),
    PHASE_RULE_BUILDER_EVENTS(PHASE_RULE_BUILDER.path + "/events"),
    PHASE_ACTION_PLUGIN_SELECTOR(PHASE_LIST.path + "/actions"),
    PHASE_ACTION_CATEGORY_SELECTOR(PHASE_ACTION_PLUGIN_SELECTOR.path + "/categories"),
    PHASE_ACTION_SELECTOR(PHASE_ACTION_PLUGIN_SELECTOR.path + "/selector"),
    /**
     * Nested under the plugin selector, giving "/phases/actions/variations/selector".
     */
    PHASE_ACTION_VARIATION_SELECTOR(PHASE_ACTION_PLUGIN_SELECTOR.path + "/variations/selector"),

    MODULE_LIST("/modules"),
    MODULE_DETAILS(MODULE_LIST.path + "/details"),

    LOOT_TABLE_LIST("/loot-tables"),
    LOOT_TABLE_EDITOR(LOOT_TABLE_LIST.path + "/editor"),
    LOOT_ITEM_CONFIG(LOOT_TABLE_EDITOR.path + "/item"),

    CONFIGURABLE_ACTION_MODULES("/config-actions"),
    CONFIGURABLE_ACTION_LIST(CONFIGURABLE_ACTION_MODULES.path + "/list"),
    ACTION_VARIATION_LIST(CONFIGURABLE_ACTION_MODULES.path + "/variations"),
    VARIATION_OBJECT_EDITOR(ACTION_VARIATION_LIST.path + "/object"),
    VARIATION_ARRAY_EDITOR(ACTION_VARIATION_LIST.path + "/array"),
    /**
     * The lone semicolon closes the constant list before the field and constructor.
     */
    ENUM_SELECTOR(ACTION_VARIATION_LIST.path + "/enum")

    ;

    private final String path;

    InventoryPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

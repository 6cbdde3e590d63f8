/*
 * Builds the plugin's menu inventories through Guice assisted injection, so callers open a screen
 * without wiring its services themselves. Methods with no parameters leave every constructor
 * dependency to the injector. Methods that take a player, module, plugin, loot table id or context
 * object pass that value into the new inventory. Most context types are nested in the inventory
 * class they configure, so a screen that opens another packs its current selection into that
 * context and hands it to the matching method.
 */
package de.galnono.guice.factories;

import com.google.inject.assistedinject.Assisted;

import de.galnono.api.modules.ISillyModule;
import de.galnono.inventories.ActionVariationListInventory;
import de.galnono.inventories.ConditionBuilderInventory;
import de.galnono.inventories.ConfigurableActionListInventory;
import de.galnono.inventories.ConfigurableActionModulesInventory;
import de.galnono.inventories.EnumSelectorInventory;
import de.galnono.inventories.MainMenuInventory;
import de.galnono.inventories.SetupWizardInventory;
import de.galnono.inventories.VariationArrayEditorInventory;
import de.galnono.inventories.VariationObjectEditorInventory;
import de.galnono.inventories.loottables.LootItemConfigInventory;
import de.galnono.inventories.loottables.LootTableEditorInventory;
import de.galnono.inventories.loottables.LootTableListInventory;
import de.galnono.inventories.modules.ModuleDetailsInventory;
import de.galnono.inventories.modules.ModuleListInventory;
import de.galnono.inventories.phases.PhaseEditorInventory;
import de.galnono.inventories.phases.PhaseListInventory;
import de.galnono.inventories.phases.PhaseRuleBuilderInventory;
import de.galnono.inventories.phases.actions.PhaseActionCategorySelectorInventory;
import de.galnono.inventories.phases.actions.PhaseActionPluginSelectorInventory;
import de.galnono.inventories.phases.actions.PhaseActionSelectorInventory;
import de.galnono.inventories.phases.actions.PhaseActionVariationSelectorInventory;
import de.galnono.inventories.phases.rules.PhaseRulesViewerInventory;
import de.galnono.inventories.phases.rules.RuleEventSelectorInventory;
import de.galnono.inventories.settings.AllowedActionsInventory;
import de.galnono.inventories.settings.AutomationConfigInventory;
import de.galnono.inventories.settings.GameSettingsInventory;
import de.galnono.inventories.settings.MapConfigInventory;
import de.galnono.inventories.settings.PlayerSettingsInventory;
import de.galnono.inventories.settings.TeamConfigInventory;
import de.galnono.inventories.team.TeamSelectorInventory;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public interface InventoryFactory {

    MainMenuInventory createMainMenu();

    SetupWizardInventory createSetupWizard();

    /**
     * The participant is supplied per call, so a separate selector can be built for each player
     * while shared services still come from the injector.
     */
    TeamSelectorInventory createTeamSelector(@Assisted Player participant);

    GameSettingsInventory createGameSettings();

    MapConfigInventory createMapConfig();

    AllowedActionsInventory createAllowedActions();

    TeamConfigInventory createTeamConfig();

    PlayerSettingsInventory createPlayerSettings();

    AutomationConfigInventory createAutomationConfig();

    ModuleListInventory createModuleList();

    /**
     * The module must be non-null, so a caller that looks it up with IModuleManager.getModule,
     * which may return null, has to check the result before calling this.
     */
    ModuleDetailsInventory createModuleDetails(@Assisted @NotNull ISillyModule module);

    /**
     * The context type is nested in PhaseRuleBuilderInventory, so its fields are defined beside
     * the screen that reads them.
     */
    PhaseRuleBuilderInventory createPhaseRuleBuilder(@Assisted PhaseRuleBuilderInventory.CreatePhaseRulesInventoryContext createPhaseRulesInventoryContext);

    PhaseEditorInventory createPhaseEditor();

    PhaseRulesViewerInventory createPhaseRulesViewer();

    PhaseListInventory createPhaseList();

    RuleEventSelectorInventory createRuleEventSelector();

    ConditionBuilderInventory createConditionBuilder();

    PhaseActionPluginSelectorInventory createPhaseActionPluginSelector();

    PhaseActionCategorySelectorInventory createPhaseActionCategorySelector(@Assisted PhaseActionCategorySelectorInventory.CategorySelectorContext categorySelectorContext);

    /**
     * Returns a PhaseActionSelectorInventory, configured by the module-provided actions context
     * nested in that class.
     */
    PhaseActionSelectorInventory createPhaseActionList(@Assisted PhaseActionSelectorInventory.ModuleProvidedActionsInventoryContext moduleProvidedActionsInventoryContext);

    /**
     * Returns a PhaseActionVariationSelectorInventory, configured by its plugin-provided actions
     * context.
     */
    PhaseActionVariationSelectorInventory createPhaseActionVariationEditor(@Assisted PhaseActionVariationSelectorInventory.PluginProvidedActionsInventoryContext pluginProvidedActionsInventoryContext);

    /**
     * Each editor instance is bound to one loot table, identified by this id.
     */
    LootTableEditorInventory createLootTableEditor(@Assisted String lootTableId);

    /**
     * Unlike the loot table editor, which receives only a table id, this screen receives a full
     * non-null item context.
     */
    LootItemConfigInventory createLootItemConfig(@Assisted @NotNull LootItemConfigInventory.LootTableItemInventoryContext lootItem);

    LootTableListInventory createLootTableList();

    ConfigurableActionModulesInventory createConfigurableActionModules();

    /**
     * The module is typed as a Bukkit Plugin rather than an ISillyModule, unlike
     * createModuleDetails.
     */
    ConfigurableActionListInventory createConfigurableActionList(@Assisted @NotNull Plugin module);

    ActionVariationListInventory createActionVariationList(ActionVariationListInventory.ConfigurableActionVariationsOverviewContext overviewContext);

    VariationObjectEditorInventory createVariationObjectEditor(VariationObjectEditorInventory.VariationConfigContext context);

    /**
     * Takes the same VariationConfigContext type as createVariationObjectEditor, so one context
     * value can open either editor.
     */
    VariationArrayEditorInventory createVariationArrayEditor(VariationObjectEditorInventory.VariationConfigContext context);

    EnumSelectorInventory createEnumSelector(EnumSelectorInventory.EnumSelectorContext enumSelectorContext);
}

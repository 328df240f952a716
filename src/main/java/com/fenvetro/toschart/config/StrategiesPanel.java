/*
 * Specializes the shared script-picking panel for strategies. At construction it builds a map from
 * group name to strategy names and passes it to the superclass, along with the strategy script
 * type and the all-strategies group name. The map covers the predefined strategies, the user's
 * saved strategies, a stocks-and-commodities group and an all-strategies union. The overrides
 * supply strategy tooltips, suffixes, the default body for new scripts and lookup from name to
 * essence. Adding a selection resolves each name to a compiled strategy through the chart
 * context's commands, prepares it, and hands all of them to the parent dialog in one call.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.elstudies.PublicMorozovClassLoader;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.strategies.CompiledStrategy;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StrategiesPanel extends ScriptsPanel {

    private static final String ADD_STRATEGY_BUTTON_TOOLTIP = LocalizerHook.getString_u("toschart.config.StrategiesPanel.AddStrategyButtonTooltip", "Add selected strategies to chart");
    private static final String CREATE_STRATEGY_BUTTON_TOOLTIP = LocalizerHook.getString_u("toschart.config.StrategiesPanel.CreateStrategyButtonTooltip", "Create new strategy");
    private static final String EDIT_USER_STRATEGY_TOOLTIP = LocalizerHook.getString_u("toschart.config.StrategiesPanel.EditUserStrategyTooltip", "Edit selected user strategy source code");
    private static final String VIEW_STRATEGY_SOURCE_TOOLTIP = LocalizerHook.getString_u("toschart.config.StrategiesPanel.ViewStrategySourceTooltip", "View source code of selected strategy");
    private static final String STRATEGY_SUFFIX_PLURAL = LocalizerHook.getString_u("toschart.config.StrategiesPanel.StrategySuffixPlural", "Strategies");

    protected StrategiesPanel(EditDialog parent, Chart chart) {
        super(parent, chart, ScriptType.STRATEGY, StudiesGroups.ALL_STRATEGIES_GROUP_NAME, createGroupsMap(chart.getContext()
                .getConfigurationProvider().getUserScriptsStorage().getUserStrategiesNames()));
    }

    /**
     * Groups are keyed in a TreeMap, so they come out ordered by name. The user names are copied
     * into a fresh set, so later changes to the storage's set do not alter this group.
     */
    private static Map<String, Set<String>> createGroupsMap(Set<String> userStrategiesNames) {
        Map<String, Set<String>> groupByName = new TreeMap<String, Set<String>>();

        Set<String> strategies = StudiesGroups.PREDEFINED_STRATEGIES.getStudies();
        groupByName.put(StudiesGroups.PREDEFINED_STRATEGIES.getName(), strategies);
        // The union starts as a copy, so adding user names to it does not change the predefined
        // group's own set.
        Set<String> allScriptNames = new HashSet<String>(strategies);

        Set<String> userDefinedNames = new HashSet<String>(userStrategiesNames);
        groupByName.put(StudiesMenu.USER_DEFINED, userDefinedNames);
        allScriptNames.addAll(userDefinedNames);

        // The union is put into the map before the stocks-and-commodities names are added below.
        // Because the map holds this same set object, those names still end up in the
        // all-strategies group.
        groupByName.put(StudiesGroups.ALL_STRATEGIES_GROUP_NAME, allScriptNames);

        groupByName.put(StudiesGroups.STOCKS_N_COMMODITIES_GROUP_NAME, StudiesGroups.STOCKS_N_COMMODITIES_STRATEGIES.getStudies());
        allScriptNames.addAll(StudiesGroups.STOCKS_N_COMMODITIES_STRATEGIES.getStudies());

        return groupByName;
    }

    @Override
    protected String getTooltip(String command, ScriptEssence essence) {
        if ("add".equals(command))    return ADD_STRATEGY_BUTTON_TOOLTIP;
        if ("new".equals(command))    return CREATE_STRATEGY_BUTTON_TOOLTIP;
        if ("view".equals(command)) {
            // When nothing is selected the essence is null, which gets the view wording. Only
            // user-defined strategies get the edit wording.
            return essence != null && ScriptHelper.isUserDefined(essence) ?
                    EDIT_USER_STRATEGY_TOOLTIP : VIEW_STRATEGY_SOURCE_TOOLTIP;
        }
        return super.getTooltip(command, essence);
    }

    @Override
    protected ScriptType getScriptType() {
        return ScriptType.STRATEGY;
    }

    @Override
    public ScriptEssence getEssenceByName(String scriptName) {
        return PublicMorozovClassLoader.getStrategyEssenceByName(scriptName, chart);
    }

    @Override
    protected String getDefaultScriptBody() {
        return ScriptUtils.getDefaultStrategyBody();
    }

    @Override
    protected String getSuffix() {
        return "Strategy";
    }

    @Override
    protected String getPluralSuffix() {
        return STRATEGY_SUFFIX_PLURAL;
    }

    @Override
    public void addElements(List<String> scriptNames) {
        final int numberOfScripts = scriptNames.size();
        // An empty selection returns before the parent is called, so no empty batch is added.
        if (numberOfScripts == 0) return;

        ThinkscriptBasedIndicator[] indicators = new ThinkscriptBasedIndicator[numberOfScripts];
        int i = 0;
        for (Iterator<String> it = scriptNames.iterator(); it.hasNext(); ) {
            String name = it.next();

            ChartContext context = chart.getContext();
            // Each name gets its own strategy object from the chart context's commands. A null
            // result is treated as an internal error and aborts the whole batch before anything
            // reaches the parent.
            CompiledStrategy strategy = context.getCommands().getStrategyByName(name);
            if (strategy == null)
                throw new IllegalStateException("Internal error: " + name);

            strategy.applyUserDefaults();
            strategy.rename(name);

            // Slots are filled in list order, so the array follows the order of the selection.
            indicators[i++] = strategy;
        }
        // The parent receives every strategy in a single call, and only after every name has
        // resolved.
        parent.addIndicators(indicators);
    }

}

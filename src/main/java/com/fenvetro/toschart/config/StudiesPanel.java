/*
 * Specializes the shared script-picking panel for studies. Its group map is read from the studies
 * menu after user-defined studies are set up for the chart. Hidden-group studies and every
 * candlestick pattern, predefined or user-made, are stripped from each group and empty groups are
 * dropped; a user-defined group and an all-studies union are then added. Comparison names go to a
 * comparison helper both for essence lookup and for creation, and creation gets the indicators
 * already on the price subgraph. Adding wraps a study in a Swami when the event manager says so
 * and no conflicting default exists. Removal also clears the study's subgraph and its menu entry.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.control.addedscriptscontrol.SubgraphBlock;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.elstudies.ComparisonStudyHelper;
import com.fenvetro.toschart.elstudies.PublicMorozovClassLoader;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StudiesPanel extends ScriptsPanel {

    private static final String ADD_SELECTED_STUDIES_TOOLTIP = LocalizerHook.getString_u("toschart.config.StudiesPanel.AddSelectedStudiesTooltip", "Add selected studies to chart");
    private static final String CREATE_NEW_STUDY_TOOLTIP = LocalizerHook.getString_u("toschart.config.StudiesPanel.CreateNewStudyTooltip", "Create new study");
    private static final String EDIT_USER_STUDY_SOURCE_CODE_TOOLTIP = LocalizerHook.getString_u("toschart.config.StudiesPanel.EditUserStudySourceCodeTooltip", "Edit selected user study source code");
    private static final String VIEW_STUDY_SOURCE_CODE_TOOLTIP = LocalizerHook.getString_u("toschart.config.StudiesPanel.ViewStudySourceCodeTooltip", "View source code of selected study");
    private static final String STUDY_SUFFIX_PLURAL = LocalizerHook.getString_u("toschart.config.StudiesPanel.StudySuffixPlural", "Studies");

    protected StudiesPanel(EditDialog parent, Chart chart) {
        super(parent, chart, ScriptType.STUDY, StudiesGroups.ALL_STUDIES_GROUP_NAME, createGroupsMap(chart));
    }

    private static Map<String, Set<String>> createGroupsMap(Chart chart) {
        Map<String, Set<String>> groupByName = new TreeMap<String, Set<String>>();

        // Called before the studies menu is read below, so every group set is taken after this
        // setup for the chart.
        PublicMorozovClassLoader.initUserDefinedStudies(chart);

        // Take hidden group studies
        Set<String> hiddenStudies = new HashSet<String>(StudiesGroups.HIDDEN_GROUP.getStudies());
        // Take all candlestick patterns
        hiddenStudies.addAll(getAllCandlestickPatterns(chart));

        // Remove hidden studies from each group and leave only not empty groups
        for (String groupName : StudiesMenu.getGroupNames()) {
            // Each group is copied before filtering, so removeAll leaves the menu's own sets
            // unchanged.
            Set<String> studiesInGroup = new HashSet<String>(StudiesMenu.getGroupByName(groupName));
            studiesInGroup.removeAll(hiddenStudies);
            // A group whose studies were all hidden, for example one made only of candlestick
            // patterns, is left out of the map.
            if (!studiesInGroup.isEmpty())
                groupByName.put(groupName, studiesInGroup);
        }

        // Calculate all scripts
        Set<String> allScriptNames = new HashSet<String>(StudiesMenu.getGroupByName(StudiesGroups.ALL_STUDIES_GROUP_NAME));
        // The all-studies group is filtered the same way and then joined with the user-defined
        // names below.
        allScriptNames.removeAll(hiddenStudies);
        // Create user defined group
        Set<String> userDefinedNames = new HashSet<String>(StudiesMenu.getGroupByName(StudiesMenu.USER_DEFINED));
        userDefinedNames.removeAll(hiddenStudies);
        // Unlike the menu groups above, the user-defined group is put even when it is empty.
        groupByName.put(StudiesMenu.USER_DEFINED, userDefinedNames);
        allScriptNames.addAll(userDefinedNames);

        // This is put last, so it replaces any all-studies entry the loop added. The entry that
        // stays is the filtered union, which includes user studies.
        groupByName.put(StudiesGroups.ALL_STUDIES_GROUP_NAME, allScriptNames);

        return groupByName;
    }

    /**
     * Merges predefined and user pattern names into one set. A user pattern that shares a
     * predefined name therefore appears only once.
     */
    private static Collection<String> getAllCandlestickPatterns(Chart chart) {
        // Take predefined candlestick patterns
        Set<String> candlestickPatterns = new HashSet<String>(StudiesGroups.getSortedCandlestickPatterns());
        // Add user defined candlestick patterns
        UserScriptsStorage userScriptsStorage = chart.getContext().getConfigurationProvider().getUserScriptsStorage();
        candlestickPatterns.addAll(userScriptsStorage.getUserCandlestickPatternsNames());
        return candlestickPatterns;
    }

    @Override
    protected String getTooltip(String command, ScriptEssence essence) {
        if ("add".equals(command))    return ADD_SELECTED_STUDIES_TOOLTIP;
        if ("new".equals(command))    return CREATE_NEW_STUDY_TOOLTIP;
        if ("view".equals(command)) {
            // A null essence, meaning nothing is selected, gets the view wording. Only
            // user-defined studies get the edit wording.
            return essence != null && ScriptHelper.isUserDefined(essence) ? EDIT_USER_STUDY_SOURCE_CODE_TOOLTIP : VIEW_STUDY_SOURCE_CODE_TOOLTIP;
        }
        return super.getTooltip(command, essence);
    }

    @Override
    protected ScriptType getScriptType() {
        return ScriptType.STUDY;
    }

    @Override
    protected String getSuffix() {
        return "Study";
    }

    @Override
    protected String getPluralSuffix() {
        return STUDY_SUFFIX_PLURAL;
    }

    @Override
    public ScriptEssence getEssenceByName(String scriptName) {
        // Comparison names bypass the name-based loader and take their essence from the comparison
        // helper instead.
        if (ComparisonStudyHelper.isComparison(scriptName))
            return ComparisonStudyHelper.getComparisonScriptEssence();
        return PublicMorozovClassLoader.getStudyEssenceByName(scriptName, chart);
    }

    @Override
    protected String getDefaultScriptBody() {
        return ScriptUtils.getDefaultStudyBody();
    }

    @Override
    public void addElements(List<String> scriptNames) {
        final int numberOfScripts = scriptNames.size();
        // An empty selection returns before the parent is called.
        if (numberOfScripts == 0) return;

        ThinkscriptBasedIndicator[] indicators = new ThinkscriptBasedIndicator[numberOfScripts];
        int i = 0;
        for (Iterator<String> it = scriptNames.iterator(); it.hasNext(); ) {
            String scriptName = it.next();

            ChartContext context = chart.getContext();
            Study study;
            if (ComparisonStudyHelper.isComparison(scriptName)) {
                // create study
                study = ComparisonStudyHelper.createNewStudy(null, getScriptsFromPriceSubgraph(), context);
            } else {
                study = context.getCommands().getStudyInstance(scriptName);
            }

            // An unresolved name aborts the whole batch before the parent receives anything.
            if (study == null)
                throw new IllegalStateException("Internal error: " + scriptName);

            study.rename(scriptName);
            study.applyUserDefaults();

            ThinkscriptBasedIndicator indicator = study;
            ThinkscriptBasedIndicator defaultForStudy = study.getDefault();

            // Wrapping needs both the event manager's verdict and a default that is either absent
            // or itself a Swami. For example, a study whose default is a plain indicator stays
            // unwrapped even when shouldBeSwami returns true.
            boolean defaultsForSwami = defaultForStudy instanceof Swami;
            boolean noDefaults = defaultForStudy == null;

            ThinkscriptDescriptionStorage descriptions = context.getConfigurationProvider().getDescriptionStorage();
            if (ChartEventManager.shouldBeSwami(scriptName, study, defaultForStudy, descriptions)) {
                if (defaultsForSwami || noDefaults) {
                    // The Swami takes the study's place in the array and gets its own user
                    // defaults applied on top of the study's.
                    Swami swami = new Swami(context, study);
                    indicator = swami;
                    swami.applyUserDefaults();
                }
            }

            indicators[i++] = indicator;
        }
        parent.addIndicators(indicators);
    }

    /**
     * Returns the indicators of the block whose id is the symbol subgraph. If no such block
     * exists, the result is an empty immutable list.
     */
    private List<ThinkscriptBasedIndicator> getScriptsFromPriceSubgraph() {
        List<SubgraphBlock> subgraphBlocks = parent.getAddedScriptsControl().getSubgraphBlocks();
        for (SubgraphBlock subgraphBlock : subgraphBlocks) {
            if (SubgraphId.SYMBOL_ID.equals(subgraphBlock.getId()))
                return subgraphBlock.getIndicators();
        }
        return Collections.emptyList();
    }

    @Override
    protected void doRemove(ScriptEssence essence) {
        // Superclass removal runs first. Then the study's subgraph is cleaned and its user-defined
        // menu entry is removed by name.
        super.doRemove(essence);

        String name = essence.getName();
        chart.getContext().getCommands().cleanStudySubGraph(name);
        StudiesMenu.removeUserDefinedStudy(name);
    }

}

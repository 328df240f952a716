/*
 * Saves, deletes, lists and loads named style sets and study sets for one chart, keeping them in
 * the SetConfigurationProvider. Saving builds a StyleSet or StudySet from the chart's live
 * StyleSettings, subgraph models and mixin state. Loading goes through applyStyle or
 * loadStudiesSet, which rebuild the chart's indicators with initStudiesSet and then fire change
 * events. The names of the current sets live in the SetsIdentifiers held by the context's
 * StyleSettings, so replacing those settings also replaces the names. The two getCurrent…Name
 * methods compare the chart with the stored set and add "*" when they differ.
 */
package com.fenvetro.toschart.core.chartsets;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.config.EditDialog;
import com.fenvetro.toschart.config.FplStrategyLogic;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.StudiesDefaultHelper;
import com.fenvetro.toschart.core.SymbolHelper;
import com.fenvetro.toschart.core.ZoomState;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.facade.SetConfigurationProvider;
import com.fenvetro.toschart.facade.mixins.MixinStyleLoader;
import com.fenvetro.toschart.model.SetsIdentifiers;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides loading-saving operations with user-defined style/studies sets.
 */
public class ChartingSetsManager implements ChartingSetsAvailable {
    @NonNls
    private static final Logging log =
        Logging.getLogging(ChartingSetsManager.class);

    static {
        // Debug output of this logger is switched off once, when the class is loaded.
        log.configureDebugEnabled(false);
    }

    /**
     * Display name shown by getCurrentStyleSetName in place of the stored key "DEF_X_STYLE", with
     * "Default" as the fallback text.
     */
    private static final String DEFAULT_STYLE_SET_NAME =
        LocalizerHook.getString_u("toschart.core.chartsets.ChartingSetsManager.DefaultStyleSetName", "Default");
    /**
     * Title of the message dialog that loadStudiesSet shows when a set is loaded while studies are
     * hidden.
     */
    private static final String LOAD_STUDY_SET_DIALOG_TITLE =
        LocalizerHook.getString_u("toschart.core.chartsets.ChartingSetsManager.LoadStudySetDialogTitle",
                                                                 "Load study set");

    /**
     * Chart whose context, model, mixins and storable controller every operation reads or changes.
     */
    private final Chart chart;
    /**
     * Store of the named style, study and public style sets; storing null under a name removes
     * that set.
     */
    private final SetConfigurationProvider setsProvider;

    public ChartingSetsManager(Chart chart, SetConfigurationProvider setsProvider) {
        this.chart = chart;
        this.setsProvider = setsProvider;
    }

    /**
     * Saves current style-specified settings under the {@code setName}
     *
     * @param setName name of style-specified settings to save
     * @param includeStudies whether to save studies with specified settings
     */
    public void saveStyle(String setName, boolean includeStudies) {
        // setStyleSet may throw CloneNotSupportedException; it is only logged, so the caller
        // cannot tell whether the save happened.
        try {
            // This is the chart's live settings object, not a copy, so naming it below also makes
            // this set the chart's current style.
            StyleSettings styleSettings = chart.getContext().getStyleSettings();

            StyleSet styleSet = new StyleSet();
            if (includeStudies) {
                StudySet studySet = new StudySet();
                // The StudySet copies the map entries into its own sorted map, so later changes to
                // the chart's map are not seen by it.
                studySet.setSubgraphModels(chart.getChartModel().getSubgraphModels());
                styleSet.setStudySet(studySet);
            }

            // Set before storing, so the saved settings already carry the name and a later
            // equality check in getCurrentStyleSetName can match.
            styleSettings.getSetsIdentifiers().setStyleSetName(setName);
            styleSet.setStyleSettings(styleSettings);

            // Each whole-component mixin that has a style loader adds its own data to the set;
            // mixins without a loader are skipped.
            for (WholeComponentMixin<?> mixin : chart.getChartMixins().getWholeComponentMixins()) {
                MixinStyleLoader<?> styleLoader = mixin.getStyleLoader();
                if (styleLoader == null) {
                    continue;
                }

                ((MixinStyleLoader) styleLoader).saveToStyle(styleSet, includeStudies);
            }

            // The mixins' encoded state is stored as a string and is given back to applyState when
            // the style is loaded.
            styleSet.setEncodedMixinsState(chart.getStorableController().getChartStyleState());
            setsProvider.setStyleSet(setName, styleSet);
        } catch (CloneNotSupportedException e) {
            log.error("Failed to save style. Error: " + e.getMessage(), e);
        }
    }

    /**
     * Deletes a style-specified settings associated with {@code set_name}.
     * If a style set with such name does not exist nothing is done.
     */
    public void deleteStyle(String set_name) {
        try {
            // A null set under the name is how the provider removes it.
            setsProvider.setStyleSet(set_name, null);
        } catch (CloneNotSupportedException e) {
            log.error("Failed to delete style. Error: " + e.getMessage(), e);
        }
    }

    /**
     * Loads a style-specified settings associated with {@code setName} which are
     * applied then to the chart's context.
     *
     * @return {@code true} if the set is loaded successfully, {@code false}) otherwise
     */
    public boolean loadStyle(String setName) {
        // When the provider returns null for the name, applyStyle returns false and the chart is
        // left unchanged.
        return applyStyle(setsProvider.getStyleSet(setName), setName);
    }

    /**
     * Loads a style-specified settings associated with {@code setName} which are
     * applied then to the chart's context.
     *
     * @return {@code true} if the set is loaded successfully, {@code false}) otherwise
     */
    public boolean loadPublicStyle(String setName) {
        // Same path as loadStyle, but from the public sets; the given name still becomes the
        // chart's current style name.
        return applyStyle(setsProvider.getPublicStyleSet(setName), setName);

    }

    /**
     * Replaces the context's style settings with a clone of the set's settings and then either
     * rebuilds studies from the set or reinitializes the current ones. It then adjusts zoom, fires
     * a subscription change, records the set names, lets mixins load and finally requests a full
     * repaint. Returns false only for a null set.
     */
    public boolean applyStyle(StyleSet style, String styleName) {
        if (style == null) {
            return false;
        }

        StyleSettings loadedSettings = style.getStyleSettings();
        // The zero level is reset on the set's own settings before cloning, so the clone starts
        // with it reset.
        loadedSettings.getCommonStyleSettings().resetZeroLevel();

        ChartContext context = chart.getContext();

        // The old study set name must be read before the settings are replaced, because the new
        // settings bring their own SetsIdentifiers.
        SetsIdentifiers currentSetNames = getIdentifiers();
        String studySetName = currentSetNames.getStudySetName();
        // Cloning keeps later edits on the chart from changing the stored set.
        context.setStyleSettings((StyleSettings)loadedSettings.clone());

        // From here on the identifiers are those of the cloned, loaded settings.
        SetsIdentifiers loadedSetNames = getIdentifiers();
        StudySet savedStudies = style.getStudySet();
        // A style saved with studies replaces the chart's studies and takes its study set name
        // from the loaded identifiers; without studies the previous study set name is kept.
        if (savedStudies != null) {
            StudiesDefaultHelper.fixStudySet(savedStudies, context);

            initStudiesSet(savedStudies);
            studySetName = loadedSetNames.getStudySetName();
        } else {
            chart.reinitIndicators();
        }

        // Suppressed auto zoom in ZOOM_AUTO switches to NO_ZOOM; suppressed in any other zoom
        // state leaves zoom alone; not suppressed always resets zoom.
        boolean suppressAutoZoom = context.getCommonStyleSettings().isSuppressAutoZoom();
        if (suppressAutoZoom && ZoomState.ZOOM_AUTO == context.getZoomState()) {
            context.setZoomState(ZoomState.NO_ZOOM);
        } else if (!suppressAutoZoom) {
            chart.getChartEventManager().resetZoom();
        }

        chart.getChartEventManager().stateChanged(
            new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED)
        );

        // Example: current study set "A" and loading style "Night" saved without studies gives
        // style name "Night" and study set name "A".
        loadedSetNames.setStyleSetName(styleName);
        loadedSetNames.setStudySetName(studySetName);

        // init style mixins
        for (WholeComponentMixin<?> mixin : chart.getChartMixins().getWholeComponentMixins()) {
            MixinStyleLoader<?> styleLoader = mixin.getStyleLoader();
            if (styleLoader == null) {
                continue;
            }
            ((MixinStyleLoader) styleLoader).loadStyle(style);
        }

        // Applied after the mixin loaders have run, so this encoded state is the last to reach the
        // mixins.
        chart.getStorableController().applyState(style.getEncodedMixinsState());

        chart.getChartEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());

        return true;
    }

    /**
     * @return name of current user-defined style settings,
     *   returns<ul>
     *   {@code null} - if no style settings were saved for the chart's context,<page>
     *   {@code <set name>} - if loaded style is not changed,<page>
     *   {$code <set name>*} - if user changed the loaded style<page></ul>
     */
    @Nullable
    public String getCurrentStyleSetName() {
        ChartContext context = chart.getContext();

        // The style name is read from the identifiers in the current style settings.
        SetsIdentifiers identifiers = getIdentifiers();
        String styleSetName = identifiers.getStyleSetName();
        if (styleSetName == null) {
            return null;
        }

        // A name whose set no longer exists is cleared, so later calls return null at once.
        StyleSet savedSet = setsProvider.getStyleSet(styleSetName);
        if (savedSet == null) {
            identifiers.setStyleSetName(null);
            return null;
        }

        // The display name is swapped only after the lookup, which needs the stored key.
        if ("DEF_X_STYLE".equals(styleSetName)) {
            styleSetName = DEFAULT_STYLE_SET_NAME;
        }

        // Compared with the stored settings, which carry the set name written when the set was
        // saved.
        boolean equals = context.getStyleSettings().equals(savedSet.getStyleSettings());

        StudySet studiesSet = savedSet.getStudySet();
        // Studies take part in the comparison only when the style was saved with them.
        if (studiesSet != null) {
            equals &= isEqualSubgraphModels(studiesSet.getSubgraphModels(), chart.getChartModel().getSubgraphModels());
        }

        // Example: style "Night" whose colors were changed on the chart is returned as "Night*".
        return equals ? styleSetName : markModified(styleSetName);
    }

    /**
     * Drops null names and names beginning with "DEF_X_", keeping order; ["DEF_X_STYLE", "Night"]
     * gives ["Night"].
     */
    private static List<String> excludeSetsWithPrefix(@NotNull Stream<String> names) {
        return names
                .filter(Objects::nonNull)
                .filter(name -> !name.startsWith("DEF_X_"))
                .collect(Collectors.toList());
    }

    /**
     * Returns all possible variants of style-specified settings.
     * May return empty list. Returned list is not nullable.
     */
    @Override
    public List<String> getStylesList() {
        return excludeSetsWithPrefix(Stream.of(setsProvider.getStyleSettingList()));
    }

    @Override
    public List<String> getPublicStylesList() {
        return excludeSetsWithPrefix(setsProvider.getPublicStyleSetNames().stream());
    }

    /**
     * Saves current studies settings under the {@code name}
     *
     * @param name name of study settings to save
     */
    public void saveStudiesSet(String name) {
        // The snapshot holds the chart's current subgraph models, and the new name becomes the
        // current study set name unconditionally.
        setsProvider.setStudySet(name, createStudySet());

        SetsIdentifiers identifiers = getIdentifiers();
        identifiers.setStudySetName(name);

        ChartContext context = chart.getContext();
        context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }

    /**
     * Saves the {@code set} as {@code name}
     *
     * @param name name of study set to save
     * @param set study set to save
     */
    public void saveStudiesSet(String name, StudySet set) {
        // Unlike the other overload, the name becomes current only when the given set matches the
        // chart's studies; otherwise the current name is kept.
        setsProvider.setStudySet(name, set);

        if (isEqualSubgraphModels(set.getSubgraphModels(), chart.getChartModel().getSubgraphModels())) {
            SetsIdentifiers identifiers = getIdentifiers();
            identifiers.setStudySetName(name);
        }

        ChartContext context = chart.getContext();
        context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }

    /**
     * Read anew on every call, because applyStyle replaces the StyleSettings that hold these
     * identifiers.
     */
    private SetsIdentifiers getIdentifiers() {
        return chart.getContext().getStyleSettings().getSetsIdentifiers();
    }

    /**
     * Deletes a study set associated with {@code set_name}
     * If a set with such name does not exist nothing is done.
     */
    public void deleteStudiesSet(String set_name) {
        // Removes the set by storing null under its name.
        setsProvider.setStudySet(set_name, null);
    }

    /**
     * Loads a study set associated with {@code setName}
     *
     * @return {@code true} if study set was found, {@code false} otherwise
     */
    public boolean loadStudiesSet(String setName) {
        StudySet studySet = setsProvider.getStudySet(setName);
        if (studySet == null) {
            return false;
        }

        // The set is adjusted against the chart context before any of its studies are added.
        StudiesDefaultHelper.fixStudySet(studySet, chart.getContext());

        // The FPL studies go into the symbol subgraph of the loaded set; a set without that
        // subgraph is left as is.
        addFplStudyTo(studySet.getSubgraphModels().get(SubgraphId.SYMBOL_ID));

        initStudiesSet(studySet);
        SetsIdentifiers identifiers = getIdentifiers();
        identifiers.setStudySetName(setName);

        ChartEventManager chartEventManager = chart.getContext().getEventManager();
        // Studies load even while hidden; the dialog only tells the user they were added.
        if (!chart.getContext().getCommonStyleSettings().isShowStudies()) {
            chartEventManager.getChart().showMessageDialog(EditDialog.HIDDEN_STUDIES_ADDED,
                                                           LOAD_STUDY_SET_DIALOG_TITLE);
        }
        chartEventManager.stateChanged(
                new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED)
        );
        return true;
    }

    /**
     * Returns all possible variants of study-specified settings.
     * May return empty list. Returned list is not nullable.
     */
    @Override
    public List<String> getStudiesSetList() {
        return excludeSetsWithPrefix(Stream.of(setsProvider.getStudySetList()));
    }

    /**
     * Adds the mandatory FPL studies to the given subgraph model, if any.
     */
    private void addFplStudyTo(SubgraphStorableModel storableModel) {
        if (storableModel == null) {
            return;
        }

        // Works on a copy of the indicator list, and the result replaces the list in the set's
        // model.
        List<Indicator> newIndicators = new ArrayList<>(storableModel.getStorableIndicators());
        newIndicators = FplStrategyLogic.addFplStudyTo(newIndicators, chart.getContext());
        storableModel.setStorableIndicators(newIndicators);
    }

    /**
     * @return name of current user-defined studies set,
     *   returns<ul>
     *   {@code null} - if no study set were saved for the chart's context,<page>
     *   {@code <set name>} - if loaded studies set is not changed,<page>
     *   {$code <set name>*} - if user changed the loaded study set<page></ul>
     */
    @Nullable
    public String getCurrentStudySetName() {
        ChartContext context = chart.getContext();

        // Reads the name the same way as getIdentifiers.
        SetsIdentifiers identifiers = context.getStyleSettings().getSetsIdentifiers();
        String studySetName = identifiers.getStudySetName();
        if (studySetName == null) {
            return null;
        }

        // As with styles, a name whose set is gone is cleared and null is returned.
        StudySet studySet = setsProvider.getStudySet(studySetName);
        if (studySet == null) {
            identifiers.setStudySetName(null);
            return null;
        }

        boolean studySetsEqual = isEqualSubgraphModels(studySet.getSubgraphModels(),
                                                       chart.getChartModel().getSubgraphModels());
        return studySetsEqual ? studySetName : markModified(studySetName);
    }

    /**
     * Example: "Trend" becomes "Trend*".
     */
    private static String markModified(String setName) {
        return setName + "*";
    }

    @Override
    public Set<String> getUserStudies() {
        // The user study names come from the configuration provider's script storage, not from the
        // sets provider.
        UserScriptsStorage userScriptsStorage =
                chart.getContext().getConfigurationProvider().getUserScriptsStorage();

        return userScriptsStorage.getUserStudiesNames();
    }

    public void saveDefaultStudiesStyle(List<Indicator> studies) {
        // Passed straight to the sets provider.
        setsProvider.setStudiesDefaults(studies);
    }

    private StudySet createStudySet() {
        // The new set copies these entries into its own map but shares the model objects with the
        // chart.
        Map<SubgraphId, SubgraphStorableModel> subgraphModels = chart.getChartModel().getSubgraphModels();

        StudySet newStudySet = new StudySet();
        newStudySet.setSubgraphModels(subgraphModels);

        return newStudySet;
    }

    private void initStudiesSet(StudySet studySet) {
        // Any drawing in progress is passivated first when an event manager exists.
        ChartEventManager chartEventManager = chart.getContext().getEventManager();
        if(chartEventManager != null){
            chartEventManager.passivateActiveDrawing();
        }

        // Studies are removed before the null and empty checks, so a null or empty set leaves the
        // chart with no studies.
        chart.removeStudies();

        if (studySet == null) {
            return;
        }

        Map<SubgraphId, SubgraphStorableModel> subgraphModels = studySet.getSubgraphModels();
        if (subgraphModels.isEmpty()) {
            return;
        }

        // empty subgraphs are skipped except the upper one; base studies are not re-added
        for (Map.Entry<SubgraphId, SubgraphStorableModel> entry : subgraphModels.entrySet()) {
            SubgraphStorableModel storableModel = entry.getValue();
            SubgraphId id = entry.getKey();
            boolean isUpperSubgraph = SubgraphId.isUpperSubgraph(id);

            // Empty subgraphs other than the upper one are not recreated; the upper one is always
            // handled, so its height is restored.
            if (storableModel.getStorableIndicators().isEmpty() && !isUpperSubgraph) {
                continue;
            }

            for (Indicator indicator : storableModel.getStorableIndicators()) {
                if (SymbolHelper.isBaseStudy(indicator)) {
                    continue;
                }
                chart.addIndicatorToSubgraph(indicator, id);
            }

            // The chart's model for this id must exist by now, as it is read without a null check.
            SubgraphStorableModel chartSubgraphModel = chart.getChartModel().getSubgraphModels().get(id);
            chartSubgraphModel.setHeight(storableModel.getHeight());
        }
    }

    /**
     * Walks the value iterators of both maps in step and compares the subgraphs pair by pair, not
     * by key. For the sorted maps of StudySet this means subgraph order. Two maps of equal size
     * whose studies match pairwise are equal even if their keys differ.
     */
    private static boolean isEqualSubgraphModels(Map<SubgraphId, SubgraphStorableModel> subgraphModels1,
                                                 Map<SubgraphId, SubgraphStorableModel> subgraphModels2)
    {
        if (subgraphModels1 == subgraphModels2) {
            return true;
        }
        if (subgraphModels1 == null || subgraphModels2 == null) {
            return false;
        }
        if (subgraphModels1.size() != subgraphModels2.size()) {
            return false;
        }

        for (Iterator<SubgraphStorableModel> iterator1 = subgraphModels1.values().iterator(),
                                             iterator2 = subgraphModels2.values().iterator();
                                             iterator1.hasNext();)
        {
            SubgraphStorableModel storableModel1 = iterator1.next();
            SubgraphStorableModel storableModel2 = iterator2.next();
            // OpenInterest and TheoreticalOptionPrice compiled studies are dropped from both
            // sides, so they never make a set count as modified.
            List<Indicator> indicators1 = filterSpecialIndicators(storableModel1.getStorableIndicators());
            List<Indicator> indicators2 = filterSpecialIndicators(storableModel2.getStorableIndicators());

            if(!isEqualStudiesKit(indicators1, indicators2)){
                return false;
            }
        }

        return true;
    }

    /**
     * Order matters: the same studies in a different order are unequal.
     */
    private static boolean isEqualStudiesKit(Collection<Indicator> indicators1, Collection<Indicator> indicators2){
        if (indicators1 == indicators2) {
            return true;
        }
        if (indicators1 == null || indicators2 == null) {
            return false;
        }
        if (indicators1.size() != indicators2.size()) {
            return false;
        }

        for (Iterator<Indicator> iterator1 = indicators1.iterator(),
             iterator2 = indicators2.iterator();
             iterator1.hasNext();)
        {
            Indicator indicator1 = iterator1.next();
            Indicator indicator2 = iterator2.next();
            if (!equalStudies(indicator1, indicator2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A null list is returned as null, which isEqualStudiesKit treats as equal only to another
     * null.
     */
    private static List<Indicator> filterSpecialIndicators(Collection<Indicator> indicators) {
        if(indicators == null){
            return null;
        }

        List<Indicator> filteredIndicators = new ArrayList<>();
        for(Indicator indicator: indicators){
            String name = indicator.takeName();
            if(indicator instanceof CompiledStudy
                && ("OpenInterest".equals(name) || "TheoreticalOptionPrice".equals(name)))
            {
                continue;
            }

            filteredIndicators.add(indicator);
        }

        return filteredIndicators;
    }

    /**
     * Studies must have the same class. Charting scripts also need equal essence, inputs map and
     * preferred location, and two scripts with null essences count as equal without checking
     * inputs. Any other indicator of the same class counts as equal.
     */
    private static boolean equalStudies(Indicator indicator1, Indicator indicator2){
        if (indicator1 == indicator2) {
            return true;
        }
        if (indicator1 == null || indicator2 == null) {
            return false;
        }
        if (indicator1.getClass() != indicator2.getClass()) {
            return false;
        }
        if (indicator1 instanceof ChartingScript) {
            ChartingScript tsIndicator1 = (ChartingScript)indicator1;
            ChartingScript tsIndicator2 = (ChartingScript)indicator2;

            ScriptEssence essence1 = tsIndicator1.getEssence();
            ScriptEssence essence2 = tsIndicator2.getEssence();

            if (essence1 == null && essence2 == null) {
                return true;
            }
            if (essence1 == null || essence2 == null) {
                return false;
            }
            if (!essence1.equals(essence2)) {
                return false;
            }
            if (!tsIndicator1.getInputsMap().equals(tsIndicator2.getInputsMap())) {
                return false;
            }
            if (tsIndicator1.getPreferredIndicatorLocation() != tsIndicator2.getPreferredIndicatorLocation()) {
                return false;
            }
        }

        return true;
    }
}

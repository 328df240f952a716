/*
 * Reads one persisted object from either a compact config decoder or an XML decoder and turns
 * deprecated chart types into current ChartModel, StyleSet or StudySet objects; any other object
 * is returned as read. The constructor that is used fixes the source: fromXml picks the decoder
 * and the other decoder field stays null. All indicator migration goes through
 * mapIndicatorsToSubgraph. That method first filters the list and expands strategies with
 * migrateIndicatorArray, then groups each indicator under a SubgraphId by its preferred location.
 * The static shellInjection hook, when set, sees each OldConfigurationProvider before it is
 * migrated.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.evolution.utils.configencoder.ConfigDecoder;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.control.subgraph.SubgraphLayoutInfo;
import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;
import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.SymbolHelper;
import com.fenvetro.toschart.core.SystemIndicator;
import com.fenvetro.toschart.core.chartsets.StudySet;
import com.fenvetro.toschart.core.chartsets.StyleSet;
import com.fenvetro.toschart.likefolio.core.LikefolioSubgraphModel;
import com.fenvetro.toschart.model.ExceptionListenerImpl;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.persistence.deprecated.OldChartModel;
import com.fenvetro.toschart.model.persistence.deprecated.OldConfigurationProvider;
import com.fenvetro.toschart.model.persistence.deprecated.OldStrategies;
import com.fenvetro.toschart.model.persistence.deprecated.OldStyleSet;
import com.fenvetro.toschart.model.persistence.deprecated.OldStyleSettings;
import com.fenvetro.toschart.model.xml.HackedXMLDecoder;
import com.fenvetro.toschart.strategies.CompiledStrategy;
import com.fenvetro.toschart.utils.collections.FilterableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Converts deprecated persisted chart objects to the current chart models
 */
public class ChartConverter1 {

    private final ConfigDecoder decoder;
    private final HackedXMLDecoder xmlDecoder;
    private final ExceptionListenerImpl eli;
    /**
     * True only for the HackedXMLDecoder constructor; readObject uses it to choose which of the
     * two decoders to read from.
     */
    private final boolean fromXml;

    /**
     * Static, so one value is shared by every converter instance; when non-null it receives each
     * OldConfigurationProvider that is read, before migration starts.
     */
    public static Consumer<OldConfigurationProvider> shellInjection;

    public ChartConverter1(ConfigDecoder decoder, ExceptionListenerImpl eli) {
        this.decoder = decoder;
        this.eli = eli;

        xmlDecoder = null;
        fromXml = false;
    }

    public ChartConverter1(HackedXMLDecoder decoder, ExceptionListenerImpl eli) {
        xmlDecoder = decoder;
        this.eli = eli;

        this.decoder = null;
        fromXml = true;
    }

    /**
     * Reads exactly one object and dispatches on its runtime type; types not listed below,
     * including current models, pass through unchanged.
     */
    public Object readObject() {
        Object obj;
        if (!fromXml) {
            obj = readObj();
        } else {
            obj = readObjFromXML();
        }
            
        if (obj instanceof OldConfigurationProvider) {
            if (shellInjection != null) shellInjection.accept((OldConfigurationProvider) obj);
            return migrateToChartModel((OldConfigurationProvider) obj);
        } else if (obj instanceof OldStyleSettings) {
            // Old style settings take two steps: first a field copy into StyleSettings, then
            // migrateStyleSet moves their studies out into a separate StudySet.
            return migrateStyleSet(migrateOldStyleSettings((OldStyleSettings) obj));
        } else if (obj instanceof Indicator[]) {
            // A bare indicator array comes with no style settings to say whether the chart was
            // superimposed, so false is passed.
            return migrateStudySet((Indicator[]) obj, false);
        } else if (obj instanceof OldChartModel) {
            return migrateOldChartModel((OldChartModel) obj);
        } else if (obj instanceof OldStyleSet) {
            return migrateOldStyleSet((OldStyleSet) obj);
        } else {
            return obj;
        }
    }

    /**
     * Drops non-regular studies and those named Symbol or Volume, and replaces each OldStrategies
     * entry with its compiled strategies in place. For example, [Symbol, MACD, OldStrategies
     * holding s1 and s2] becomes [MACD, s1, s2], provided isRegularStudy accepts those entries. An
     * empty input gives an empty array.
     */
    private static Indicator[] migrateIndicatorArray(Indicator... oldIndicators) {
        List<Indicator> indicators = new ArrayList<>();
        for (Indicator indicator : oldIndicators) {
            // Skip non-regular studies
            if (!SymbolHelper.isRegularStudy(indicator) ||
                // Symbol and Volume are not kept among the additional indicators
                "Symbol".equals(indicator.takeName()) ||
                "Volume".equals(indicator.takeName())) {
                continue;
            }
            
            if (indicator instanceof OldStrategies) {
                for (CompiledStrategy strategy : ((OldStrategies) indicator).getStrategies()) {
                    indicators.add(strategy);
                }
            } else {
                indicators.add(indicator);
            }
        }
        
        return indicators.toArray(new Indicator[indicators.size()]);
    }

    private Object readObj() {
        return SimpleCompactChartPersistence.readObject(decoder, eli);
    }

    private Object readObjFromXML() {
        return SimpleXmlChartPersistence.decodeObject(eli, xmlDecoder);
    }

    /**
     * Copies the provider's style, drawings, disabled message types and group id, then spreads its
     * indicators over subgraphs. Layout heights are applied last because applyLayoutInfo can only
     * size subgraph models that already exist.
     */
    private static ChartModel migrateToChartModel(OldConfigurationProvider configurationProvider) {
        ChartModel chartModel = new ChartModel();

        StyleSettings styleSettings = configurationProvider.getCurrentStyle();
        chartModel.setStyleSettings(styleSettings);
        chartModel.setDrawingStorage(configurationProvider.getCurrentDrawings());
        chartModel.setDisabledMessageTypes(configurationProvider.getDisabledMessageTypes());
        chartModel.setGroupId(configurationProvider.getGroupId());

        // Read from the style settings set just above; it decides where LOWER_OR_SUPERIMPOSE
        // indicators go.
        boolean wasSuperimposed = chartModel.getStyleSettings().getCommonStyleSettings().isSuperimpose();
        FilterableList<Indicator> indicators = configurationProvider.getCurrentChart().getIndicators();

        Indicator[] oldIndicators = indicators.toArray(new Indicator[indicators.size()]);
        Map<SubgraphId, List<Indicator>> subgraphMap = mapIndicatorsToSubgraph(oldIndicators, wasSuperimposed);
        for (Map.Entry<SubgraphId, List<Indicator>> entry : subgraphMap.entrySet()) {
            chartModel.setIndicatorsToSubgraph(entry.getKey(), entry.getValue());
        }

        List<SubgraphLayoutInfo> layoutInfo = styleSettings.getLayoutInfo();
        // Older settings may carry no layout list; in that case every subgraph keeps its default
        // height.
        if (layoutInfo != null) {
            applyLayoutInfo(layoutInfo, chartModel);
        }

        return chartModel;
    }

    /**
     * Passes each getter's value to the matching setter. Any StyleSettings property not listed
     * here keeps its default in the result.
     */
    private static StyleSettings migrateOldStyleSettings(OldStyleSettings oldStyleSettings) {
        StyleSettings styleSettings = new StyleSettings();
        
        styleSettings.setCommonStyleSettings(oldStyleSettings.getCommonStyleSettings());
        styleSettings.setOptionsStyleSettings(oldStyleSettings.getOptionsStyleSettings());
        styleSettings.setForexStyleSettings(oldStyleSettings.getForexStyleSettings());
        styleSettings.setFuturesStyleSettings(oldStyleSettings.getFuturesStyleSettings());
        styleSettings.setOtherStyleSettings(oldStyleSettings.getOtherStyleSettings());
        styleSettings.setDateRange(oldStyleSettings.getDateRange());
        styleSettings.setMonkeyDateRange(oldStyleSettings.getMonkeyDateRange());
        styleSettings.setAggregationPeriod(oldStyleSettings.getAggregationPeriod());
        styleSettings.setMonkeyAggregationPeriod(oldStyleSettings.getMonkeyAggregationPeriod());
        styleSettings.setActiveTool(oldStyleSettings.getActiveTool());
        styleSettings.setStudiesSet(oldStyleSettings.getStudiesSet());
        styleSettings.setLayoutInfo(oldStyleSettings.getLayoutInfo());
        styleSettings.setExpansion(oldStyleSettings.getExpansion());
        styleSettings.setTradeSize(oldStyleSettings.getTradeSize());
        styleSettings.setMultipleOrdersAllowed(oldStyleSettings.getMultipleOrdersAllowed());
        styleSettings.setEntryOrderCount(oldStyleSettings.getEntryOrderCount());
        styleSettings.setChartAggregationSettings(oldStyleSettings.getChartAggregationSettings());
        styleSettings.setStaleDrawingsSettings(oldStyleSettings.getStaleDrawingsSettings());
        styleSettings.setSetsIdentifiers(oldStyleSettings.getSetsIdentifiers());
        
        return styleSettings;
    }

    private static ChartModel migrateOldChartModel(OldChartModel oldChartModel) {
        ChartModel chartModel = new ChartModel();
        // Unlike the provider path, subgraphs are taken over as stored rather than rebuilt from
        // indicators.
        chartModel.setSubgraphModels(migrateSubgraphModels(oldChartModel.getSubgraphModels()));
        chartModel.setDisabledMessageTypes(oldChartModel.getDisabledMessageTypes());
        chartModel.setDrawingStorage(oldChartModel.getDrawingStorage());
        chartModel.setGroupId(oldChartModel.getGroupId());
        chartModel.setStyleSettings(migrateOldStyleSettings(oldChartModel.getStyleSettings()));
        return chartModel;
    }
    
    /**
     * Copies into a new map so the old model's map is not changed. A LikefolioSubgraphModel is
     * added only when that id is missing; an existing one is kept.
     */
    private static Map<SubgraphId,SubgraphStorableModel> migrateSubgraphModels(Map<SubgraphId, SubgraphStorableModel> oldSubgraphModels) {
        Map<SubgraphId,SubgraphStorableModel> resultingModels = new HashMap<>(oldSubgraphModels);
        resultingModels.computeIfAbsent(SubgraphId.LIKEFOLIO_ID, id -> new LikefolioSubgraphModel());
        return resultingModels;
    }

    private static StyleSet migrateOldStyleSet(OldStyleSet oldStyleSet) {
        StyleSet styleSet = new StyleSet();
        styleSet.setStudySet(oldStyleSet.getStudySet());
        styleSet.setStyleSettings(migrateOldStyleSettings(oldStyleSet.getStyleSettings()));
        return styleSet;
    }

    /**
     * Pairs heights with subgraphs by position, in the iteration order of the model's subgraph map
     * values. If there are fewer layout entries than subgraphs, nothing is applied: with 3
     * subgraphs and 2 entries no height changes, while 2 subgraphs and 3 entries set two heights
     * and ignore the third.
     */
    private static void applyLayoutInfo(List<SubgraphLayoutInfo> infoList, ChartModel chartModel) {
        List<SubgraphStorableModel> subgraphModels = new ArrayList<>(chartModel.getSubgraphModels().values());
        if (subgraphModels.size() > infoList.size())
            return;
        for (int i = 0; i < subgraphModels.size(); i++) {
            SubgraphLayoutInfo info = infoList.get(i);
            SubgraphStorableModel subgraphStorableModel = subgraphModels.get(i);
            subgraphStorableModel.setHeight(info.getHeight());
        }
    }

    /**
     * The studies are removed from the given settings, which the caller therefore sees changed, so
     * they are stored only in the StyleSet's StudySet. A null or empty study array yields a
     * StyleSet with no study set.
     */
    public static StyleSet migrateStyleSet(StyleSettings styleSettings) {
        Indicator[] studiesSet = styleSettings.getStudiesSet();
        StyleSet styleSet = new StyleSet();
        styleSettings.setStudiesSet(null);
        styleSet.setStyleSettings(styleSettings);
        if (studiesSet == null || studiesSet.length == 0) {
            return styleSet;
        }

        boolean wasSuperimposed = styleSettings.getCommonStyleSettings().isSuperimpose();
        StudySet newStudySet = migrateStudySet(studiesSet, wasSuperimposed);       
        styleSet.setStudySet(newStudySet);

        return styleSet;
    }

    public static StudySet migrateStudySet(Indicator[] oldStudiesSet, boolean wasSuperimposed) {
        StudySet studySet = new StudySet();
        Map<SubgraphId, List<Indicator>> subgraphMap = mapIndicatorsToSubgraph(oldStudiesSet, wasSuperimposed);
        // Subgraph models are created and put into the map that the new StudySet returns here, and
        // the StudySet returned at the end carries those entries.
        Map<SubgraphId, SubgraphStorableModel> subgraphModels = studySet.getSubgraphModels();
        
        for (Map.Entry<SubgraphId, List<Indicator>> entry : subgraphMap.entrySet()) {
            SubgraphStorableModel subgraphStorableModel = getSubgraphModelById(subgraphModels, entry.getKey());
            subgraphStorableModel.setStorableIndicators(entry.getValue());
        }

        return studySet;
    }

    /**
     * Get-or-create: the first request for an id adds an empty model to the map, and later
     * requests return that same model.
     */
    private static SubgraphStorableModel getSubgraphModelById(Map<SubgraphId, SubgraphStorableModel> subgraphModels,
                                                              SubgraphId subgraphId) {
        SubgraphStorableModel subgraphStorableModel = subgraphModels.get(subgraphId);
        if (subgraphStorableModel == null) {
            subgraphStorableModel = new SubgraphStorableModel();
            subgraphModels.put(subgraphId, subgraphStorableModel);
        }
        return subgraphStorableModel;
    }

    /**
     * The study array is reassigned to its filtered, expanded form before grouping. Ids for new
     * lower subgraphs come from the number of distinct ids already in the map. For example, [SMA
     * as BASE, VolAvg as VOLUME, MACD as LOWER, RSI as LOWER] puts SMA under SYMBOL_ID and VolAvg
     * under VOLUME_ID, so MACD gets createByIndex(2) and RSI gets createByIndex(3).
     */
    private static Map<SubgraphId, List<Indicator>> mapIndicatorsToSubgraph(Indicator[] oldStudiesSet, boolean wasSuperimposed) {

        oldStudiesSet = migrateIndicatorArray(oldStudiesSet);

        Map<SubgraphId, List<Indicator>> subgraphToIndicators = new HashMap<>(2);
        // Starts at 2 and is raised only for LOWER indicators. With superimpose on, all
        // LOWER_OR_SUPERIMPOSE indicators share one index: after one LOWER indicator they all go
        // to createByIndex(3).
        int subgraphIndexForSuperimpose = 2;

        for (Indicator indicator : oldStudiesSet) {
            // System indicators are never assigned to any subgraph.
            if (indicator instanceof SystemIndicator) {
                continue;
            }

            if (indicator instanceof OldStrategies) {
                // Strategies always go to the symbol subgraph, one list entry per compiled
                // strategy.
                List<Indicator> subgraphIndicators = getSubgraphIndicatorList(subgraphToIndicators, SubgraphId.SYMBOL_ID);
                for (CompiledStrategy strategy : ((OldStrategies) indicator).getStrategies()) {
                    subgraphIndicators.add(strategy);
                }
            } else {
                SubgraphId id;
                switch(indicator.getPreferredIndicatorLocation()) {
                    case BASE:
                        id = SubgraphId.SYMBOL_ID;
                        break;
                    case VOLUME:
                        id = SubgraphId.VOLUME_ID;
                        break;
                    case LOWER:
                        // Each LOWER indicator opens a new index equal to the current map size,
                        // because adding it makes the map one larger.
                        id = SubgraphId.createByIndex(subgraphToIndicators.size());
                        subgraphIndexForSuperimpose++;
                        break;
                    case LOWER_OR_SUPERIMPOSE:
                        if (wasSuperimposed) {
                            id = SubgraphId.createByIndex(subgraphIndexForSuperimpose);
                        } else {
                            // Without superimpose the indicator is treated like LOWER but does not
                            // raise the superimpose counter.
                            id = SubgraphId.createByIndex(subgraphToIndicators.size());
                        }
                        break;
                    default:
                        id = SubgraphId.createByIndex(subgraphToIndicators.size());
                        break;
                }

                List<Indicator> subgraphIndicators = getSubgraphIndicatorList(subgraphToIndicators, id);
                subgraphIndicators.add(indicator);
            }
        }
        return subgraphToIndicators;
    }

    /**
     * Get-or-create for the indicator list of an id, so several indicators mapped to one id
     * collect in the same list.
     */
    private static List<Indicator> getSubgraphIndicatorList(Map<SubgraphId, List<Indicator>> subgraphToIndicators, SubgraphId id) {
        List<Indicator> subgraphIndicators = subgraphToIndicators.get(id);
        if (subgraphIndicators == null) {
            subgraphIndicators = new ArrayList<>(1);
            subgraphToIndicators.put(id, subgraphIndicators);
        }
        return subgraphIndicators;
    }
}

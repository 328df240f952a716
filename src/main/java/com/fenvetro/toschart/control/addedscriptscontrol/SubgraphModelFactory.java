/*
 * Builds the three kinds of mutable subgraph list models (price, volume and lower), each of which
 * overrides autocorrect to force an indicator item's left-axis flag to a computed value before
 * passing the item to the base class's own autocorrect. The price and volume models derive the
 * expected axis from the indicator's description, looked up through the shared IndicatorsStorage.
 * The lower model simply turns the left axis off. An item whose flag already matches is passed on
 * as the same object; otherwise a copy with the new axis takes its place.
 */
package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;

enum SubgraphModelFactory {
    INSTANCE;

    static MutableSubgraphModel createSymbol(IndicatorsStorage indicatorsStorage) {
        return new SymbolListModel(indicatorsStorage);
    }

    static MutableSubgraphModel createVolume(IndicatorsStorage indicatorsStorage) {
        return new VolumeListModel(indicatorsStorage);
    }

    static MutableSubgraphModel createLower(SubgraphId id, IndicatorsStorage indicatorsStorage) {
        // Lower models are only for ids other than the volume and price ids. The assert is checked
        // only when assertions are enabled, so with them off a wrong id still yields a lower
        // model.
        assert !SubgraphId.VOLUME_ID.equals(id) && !SubgraphId.SYMBOL_ID.equals(id);
        return new LowerListModel(id, indicatorsStorage);
    }

    // This code is resposible for placing new indicators to price submodel
    private static class SymbolListModel extends MutableSubgraphModel {

        private SymbolListModel(IndicatorsStorage indicatorsStorage) {
            super(SubgraphId.SYMBOL_ID, indicatorsStorage);
        }

        // the very first comparison goes on the left axis, all later ones on the right axis
        @Override
        protected StudyModelItem autocorrect(StudyModelItem element) {
            ThinkscriptIndicatorModel indicatorModel = element.getValue();
            // Comparison items take a separate path that can also rewrite a Comparison already in
            // the list; all other items get their axis from their description.
            if (isComparison(element)) {
                return super.autocorrect(autocorrectComparison(element));
            }

            boolean expectedLeftAxis = calculateExpectedLeftAxis(indicatorModel);
            boolean actualLeftAxis = indicatorModel.getUiSettings().isLeftAxis();
            // copyWithAxis is called only when the flag differs, so a matching item keeps its
            // identity.
            StudyModelItem result = expectedLeftAxis == actualLeftAxis ? element :
                copyWithAxis(element, expectedLeftAxis);
            return super.autocorrect(result);
        }

        private static boolean isComparison(StudyModelItem item) {
            return item.getValue().getCalculateSettings().getId().equals("Comparison");
        }

        private StudyModelItem autocorrectComparison(StudyModelItem comparison) {
            // Example: with no Comparison in the list, both searches return -1, so the new one
            // gets the left axis. When a second arrives, the first is found on the left axis and
            // rewritten in place to the right axis, and the new one also goes right. A third finds
            // no left-axis Comparison, but findComparisonIndex returns 0 or more, so it goes right
            // too.
            int existingComparisonIndex = findComparisonWithLeftAxisIndex();
            boolean isComparisonWithLeftAxis = (existingComparisonIndex >= 0);

            if (isComparisonWithLeftAxis) {
                StudyModelItem existingComparison = getElementAt(existingComparisonIndex);
                // The rewritten copy is stored directly at the existing index; the new item itself
                // is only returned, not added here.
                setWithoutPreprocessing(existingComparisonIndex, copyWithAxis(existingComparison, false));
            }

            // The left axis is chosen only when no Comparison of either axis is in the list.
            boolean expectedLeftAxis = !isComparisonWithLeftAxis && findComparisonIndex() < 0;
            boolean actualLeftAxis = comparison.getValue().getUiSettings().isLeftAxis();
            return (expectedLeftAxis == actualLeftAxis) ? comparison : copyWithAxis(comparison, expectedLeftAxis);
        }

        private int findComparisonWithLeftAxisIndex() {
            for (int i = 0; i < getSize(); i++) {
                StudyModelItem item = get(i);
                if (isComparison(item) && item.getValue().getUiSettings().isLeftAxis()) {
                    return i;
                }
            }
            return -1;
        }

        private int findComparisonIndex() {
            for (int i = 0; i < getSize(); i++) {
                StudyModelItem item = get(i);
                if (isComparison(item)) {
                    return i;
                }
            }
            return -1;
        }

        private boolean calculateExpectedLeftAxis(ThinkscriptIndicatorModel indicatorModel) {
            String id = indicatorModel.getCalculateSettings().getId();
            // Real-size descriptions always give false (right axis). Otherwise a location of BASE
            // for this indicator type gives false and any other location gives true.
            ThinkscriptDescription description = indicatorsStorage.getDescriptionStorage().getDescription(id);
            if (description.isRealSize()) {
                return false;
            }
            
            return description.getIndicatorLocation(indicatorModel.getType()) != IndicatorLocation.BASE;
        }

    }

    // This code is resposible for placing new indicators to volume submodel
    private static class VolumeListModel extends MutableSubgraphModel {
        public VolumeListModel(IndicatorsStorage indicatorsStorage) {
            super(SubgraphId.VOLUME_ID, indicatorsStorage);
        }

        @Override
        protected StudyModelItem autocorrect(StudyModelItem element) {
            ThinkscriptIndicatorModel indicatorModel = element.getValue();
            // Same rule as the price model but keyed on VOLUME: a real-size description or a
            // VOLUME location gives the right axis, and every other indicator goes to the left
            // axis.
            boolean expectedLeftAxis = calculateExpectedLeftAxis(indicatorModel);
            boolean actualLeftAxis = indicatorModel.getUiSettings().isLeftAxis();
            StudyModelItem result = expectedLeftAxis == actualLeftAxis ? element :
                copyWithAxis(element, expectedLeftAxis);
            return super.autocorrect(result);
        }

        private boolean calculateExpectedLeftAxis(ThinkscriptIndicatorModel indicatorModel) {
            String id = indicatorModel.getCalculateSettings().getId();
            ThinkscriptDescription description = indicatorsStorage.getDescriptionStorage().getDescription(id);
            if (description.isRealSize()) {
                return false;
            }

            return description.getIndicatorLocation(indicatorModel.getType()) != IndicatorLocation.VOLUME;
        }
    }

    // This code is resposible for placing new indicators to lower submodel
    private static class LowerListModel extends MutableSubgraphModel {

        private LowerListModel(SubgraphId id, IndicatorsStorage indicatorsStorage) {
            super(id, indicatorsStorage);
        }

        @Override
        protected StudyModelItem autocorrect(StudyModelItem element) {
            ThinkscriptIndicatorModel indicatorModel = element.getValue();
            ThinkscriptIndicatorUISettings uiSettings = indicatorModel.getUiSettings();
            boolean leftAxis = uiSettings.isLeftAxis();

            // Lower subgraphs never keep a left axis: a left-axis item is copied with the flag
            // off, and any other item passes through unchanged.
            StudyModelItem result = leftAxis ? copyWithAxis(element, false) : element;
            return super.autocorrect(result);
        }
    }
}

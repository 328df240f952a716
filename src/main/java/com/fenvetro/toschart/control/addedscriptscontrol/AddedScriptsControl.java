/*
 * Swing panel that shows the chart's indicators grouped by subgraph, as a drag-and-drop list whose
 * entries are themselves indicator lists. The constructor wires one AddedSubgraphModel to cell
 * factories, transfer handlers and the list component, then loads the chart's indicators. Loading
 * drops read-only studies, shows tunable indicators through the model and keeps candlestick
 * patterns and non-editable indicators hidden in a side list. getSubgraphBlocks later merges the
 * hidden ones back into the symbol subgraph when it builds blocks. A nested listener calls
 * checkSubgraphs after every change to the outer list or to any subgraph list in it.
 */
package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.patterns.dialog.CandlestickPatternsUtils;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponent;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponentWithDnD;
import com.fenvetro.toschart.regular.widgets.clickablelist.laf.ClickableListLaf;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Control for displaying added thinkscript scripts
 */
public class AddedScriptsControl extends JPanel {
    /**
     * Holds the subgraph lists; it is also passed to the cell factory as its SubgraphLayout and
     * provides the indicators storage.
     */
    private final AddedSubgraphModel model;

    // indicators that are not shown in the control, appended to the symbol subgraph
    private final List<ThinkscriptBasedIndicator> nonTunableIndicators = new ArrayList<>();

    /**
     * Constructs a control for displaying added thinkscript scripts
     * @param scriptsStorage user scripts storage
     */
    public AddedScriptsControl(Chart chart, UserScriptsStorage scriptsStorage) {
        super(new BorderLayout());

        // The same list model instance backs both the subgraph model and the list component, so
        // the component shows exactly the model's subgraphs.
        DefaultListModel<MutableSubgraphModel> listModel = new DefaultListModel<>();
        ChartContext context = chart.getContext();
        this.model = new AddedSubgraphModel(listModel, context.getConfigurationProvider().getDescriptionStorage());
        // Registered before indicators are loaded, so subgraph lists created during loading
        // already get the inner listener.
        model.addListDataListener(new SubgraphsListDataListener(model));

        IndicatorsStorage indicatorsStorage = model.getIndicatorsStorage();

        AddedScriptsCellFactory addedScriptsCellFactory =
                new AddedScriptsCellFactory(chart, scriptsStorage, model, indicatorsStorage);

        ClickableListLaf laf = context.getLookAndFeel().getClickableListLaf();
        setBackground(laf.getListBackground());
        // Drags of single indicators go through this handler, while drags of whole subgraph
        // entries go through the AddedScriptsTransferHandler given to the list.
        StudyTransferHandler transferHandler = new StudyTransferHandler(indicatorsStorage);

        SubgraphCellFactory cellFactory = new SubgraphCellFactory(transferHandler, addedScriptsCellFactory, laf);
        ListComponent<MutableSubgraphModel> subgraphList =
                new ListComponentWithDnD<MutableSubgraphModel>(laf, cellFactory, listModel,
                        new AddedScriptsTransferHandler(indicatorsStorage)) {
                    @Override
                    protected int dropIndexForPoint(Point dropPoint) {
                        // Shift drop index to skip upper subgraphs
                        int result = super.dropIndexForPoint(dropPoint);
                        // The drop index is clamped to between 2 and size - 1. With five
                        // subgraphs, a raw index of 0 becomes 2 and a raw index of 7 becomes 4, so
                        // drops never land in the first two positions.
                        int size = listModel.getSize();
                        return Math.min(size - 1, Math.max(2, result));
                    }
                };
        add(subgraphList, BorderLayout.NORTH);
        // Loading runs last, after the model, listeners and component are wired.
        loadIndicators(extractIndicatorsMap(chart.getChartModel().getSubgraphModels()),
                chart.getContext().getConfigurationProvider().getUserCandlestickChecker());
    }

    /**
     * Extracts all indicators with different subgraph IDs
     */
    public static SortedMap<SubgraphId, List<? extends Indicator>> extractIndicatorsMap(
            Map<SubgraphId, SubgraphStorableModel> subgraphModels) {
        // The comparator orders entries by subgraph id. Each value is the storable-indicator list
        // exactly as the subgraph model returns it.
        SortedMap<SubgraphId, List<? extends Indicator>> indicators =
                new TreeMap<>(SubgraphId.SUBGRAPH_ID_COMPARATOR);

        for (Map.Entry<SubgraphId, SubgraphStorableModel> entry : subgraphModels.entrySet()) {
            indicators.put(entry.getKey(), entry.getValue().getStoreableIndicatorsRO());
        }
        return indicators;
    }

    public AddedSubgraphModel getModel() {
        return model;
    }

    /**
     * Constructs list of subgraphs including all non-tunable thinkScript-based indicators in the symbol subgraph.
     * The method checks also for all subgraphs, if they would be sorted, their order equals to the current order.
     * If it is not, the correct (sorted) order is set.
     * @return list of subgraphs.
     */
    public List<SubgraphBlock> getSubgraphBlocks() {
        /*
         * Extract subgraphs from the model. Step 1
         */
        List<List<ThinkscriptBasedIndicator>> indicatorsList = new ArrayList<>();
        // Ids and indicator lists are appended together, so position i in both refers to the same
        // subgraph.
        List<SubgraphId> ids = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) {
            SubgraphModel subgraphModel = model.getElementAt(i);
            List<ThinkscriptBasedIndicator> indicators = new ArrayList<>();

            for (int j = 0; j < subgraphModel.getSize(); j++) {
                ThinkscriptIndicatorModel indicatorModel = subgraphModel.getElementAt(j).getValue();

                // The storage may not produce an indicator for a model; such entries are skipped
                // and not reported.
                ThinkscriptBasedIndicator indicator = model.getIndicatorsStorage().get(indicatorModel);
                if (indicator != null) {
                    indicators.add(indicator); // not all indicators can be created
                }
            }

            SubgraphId id = subgraphModel.getId();
            if (SubgraphId.SYMBOL_ID.equals(id)) {
                // Hidden indicators go after the visible ones, and only in the symbol subgraph.
                indicators.addAll(nonTunableIndicators);
            }

            // Empty lower subgraphs are dropped, while upper subgraphs are kept even when empty.
            if (!indicators.isEmpty() || SubgraphId.isUpperSubgraph(id)) {
                indicatorsList.add(indicators);
                ids.add(id);
            }
        }

        /*
         * Create list of all subgraph ordered by their location (upper/lower). Step 2
         */
        List<SubgraphId> original = new ArrayList<>(ids);
        // Only the ids are sorted; the indicator lists keep their original order. Block i pairs
        // sorted id i with original id i and the indicators found at position i. For example,
        // original ids [A, C, B] become [A, B, C], and block 1 gets id B, original C and C's
        // indicators.
        Collections.sort(ids, SubgraphId.SUBGRAPH_ID_COMPARATOR);

        int size = ids.size();
        List<SubgraphBlock> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(i, new SubgraphBlock(ids.get(i), original.get(i), indicatorsList.get(i)));
        }
        return result;
    }

    /**
     * Load {@link ThinkscriptBasedIndicator indicators} into this control.
     * Only editable indicators that are neither read only nor candlestick patterns
     * would be put to the control UI.
     */
    public void loadIndicators(SortedMap<SubgraphId, List<? extends Indicator>> subgraphModels,
            Predicate<String> userCandlestickChecker) {
        // Cleared first so that repeated loads replace the hidden indicators instead of adding to
        // them.
        nonTunableIndicators.clear();
        SortedMap<SubgraphId, List<? extends Indicator>> indicators = new TreeMap<>(SubgraphId.SUBGRAPH_ID_COMPARATOR);

        Iterator<Entry<SubgraphId, List<? extends Indicator>>> iterator = subgraphModels.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<SubgraphId, List<? extends Indicator>> entry = iterator.next();
            List<? extends Indicator> indicatorsRO = entry.getValue();
            List<Indicator> tunableIndicators = new ArrayList<>();

            for (Indicator indicator : indicatorsRO) {
                // Studies reporting the read-only flag are neither shown nor kept hidden, so
                // getSubgraphBlocks never sees them.
                if ((indicator instanceof Study) && ((Study)indicator).takeReadOnlyFlag()) {
                    continue; // this indicator should be read only -> we don't work with it
                }
                if (isTunableIndicator(indicator, userCandlestickChecker)) {
                    tunableIndicators.add(indicator);
                } else {
                    // The cast throws ClassCastException for a non-tunable indicator that is not a
                    // ThinkscriptBasedIndicator.
                    nonTunableIndicators.add((ThinkscriptBasedIndicator)indicator);
                }
            }
            // Subgraphs left with no tunable indicators are not passed to the model at all.
            if (!tunableIndicators.isEmpty()) {
                indicators.put(entry.getKey(), tunableIndicators);
            }
        }
        model.loadIndicators(indicators);
    }

    private static boolean isTunableIndicator(Indicator indicator, Predicate<String> userCandlestickChecker) {
        // candlestick patterns are never shown in the control
        if (CandlestickPatternsUtils.isCandlestick(indicator, userCandlestickChecker)) {
            return false;
        }
        return indicator.isEditable();
    }

    /**
     * Listens to the outer subgraph list and attaches one shared inner listener to each subgraph
     * list, so changes at either level call checkSubgraphs.
     */
    private static class SubgraphsListDataListener implements ListDataListener {
        private final AddedSubgraphModel model;
        private final ListDataListener subgraphModelListener = new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                model.checkSubgraphs();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                model.checkSubgraphs();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                model.checkSubgraphs();
            }
        };

        private SubgraphsListDataListener(AddedSubgraphModel model) {
            this.model = model;
        }

        @Override
        public void intervalAdded(ListDataEvent e) {
            addListener(e);
            model.checkSubgraphs();
        }

        private void addListener(ListDataEvent e) {
            // The event's index range is inclusive at both ends.
            for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                ListModel<StudyModelItem> indicators = model.getElementAt(i);
                // Removing before adding keeps a subgraph from getting the listener twice when a
                // contentsChanged event reports a list that already has it.
                indicators.removeListDataListener(subgraphModelListener);
                indicators.addListDataListener(subgraphModelListener);
            }
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            // Removals only trigger a re-check; no listener is detached from the removed lists
            // here.
            model.checkSubgraphs();
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            addListener(e);
            model.checkSubgraphs();
        }
    }
}

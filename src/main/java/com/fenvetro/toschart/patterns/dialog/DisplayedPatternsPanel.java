/*
 * Builds the dialog panel that lists the patterns shown on the chart in three clickable lists:
 * classic patterns, candlestick indicators and Fibonacci patterns. The lists sit as labeled rows
 * in a scrollable grid, with a section header above and a remove-all button below. The constructor
 * fills the classic and Fibonacci lists from the local patterns model. It also splits the chart's
 * storable indicators into candlesticks, which go into the candlestick list and indicatorsStorage,
 * and all other indicators, which are held in nonCandlesticks. Every change to any list model runs
 * the supplied callback and rechecks whether the button is enabled. The AddCallback factories
 * append new items, and getModels, getFibModels and getIndicators read the lists back out.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.addedscriptscontrol.IndicatorsStorage;
import com.fenvetro.toschart.control.addedscriptscontrol.RegularIndicatorCellFactory;
import com.fenvetro.toschart.control.addedscriptscontrol.StudyModelItem;
import com.fenvetro.toschart.control.subgraph.SymbolSubgraphModel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciPatternName;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;
import com.fenvetro.toschart.patterns.model.PatternsModel;
import com.fenvetro.toschart.regular.widgets.clickablelist.ChangeableListModelItem;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponent;
import com.fenvetro.toschart.regular.widgets.clickablelist.laf.ClickableListLaf;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.widgets.DialogSectionHeaderBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.miginfocom.swing.MigLayout;

final class DisplayedPatternsPanel extends JPanel {

    /**
     * Pixels the view scrolls per mouse-wheel notch or arrow click; Swing's default unit increment
     * is much smaller for a panel like this.
     */
    private static final int MOUSE_SCROLL_INCREMENT = 15;

    private static final String DISPLAYED_PATTERNS_LABEL =
            LocalizerHook.getString_u("toschart.patterns.dialog.DisplayedPatternsPanel.DisplayedPatternsLabel",
                "Displayed patterns");

    private static final String REMOVE_ALL_BUTTON =
            LocalizerHook.getString_u("toschart.patterns.dialog.DisplayedPatternsPanel.RemoveAllButton",
                "Remove all");

    private static final String CLASSIC_LABEL =
            LocalizerHook.getString_u("toschart.patterns.dialog.DisplayedPatternsPanel.ClassicLabel",
                "Classic");
    private static final String CANDLESTICK_LABEL =
            LocalizerHook.getString_u("toschart.patterns.dialog.DisplayedPatternsPanel.CandlestickLabel",
                "Candlestick");
    private static final String FIBONACCI_LABEL =
            LocalizerHook.getString_u("toschart.patterns.dialog.DisplayedPatternsPanel.FibonacciLabel",
                "Fibonacci");

    private final PatternsModel patternsModel;

    private final ListComponent<StudyModelItem> candleStickList;

    private final ListComponent<ChangeableListModelItem<ClassicPatternStorableModel>> patternsList;

    private final ListComponent<ChangeableListModelItem<FibonacciPatternStorableModel>> fibonacciList;

    private final IndicatorsStorage indicatorsStorage;

    /**
     * Chart indicators that failed the candlestick check; they never appear in a list, but
     * getIndicators puts them back ahead of the candlesticks.
     */
    private final List<Indicator> nonCandlesticks = new ArrayList<>();

    DisplayedPatternsPanel(ChartContext context, PatternsModel model, Runnable patternsChangedCallback) {
        super(new BorderLayout());
        // Holds every candlestick indicator whose model is in the candlestick list, so
        // getIndicators can turn a list item's model back into its indicator.
        this.indicatorsStorage =
                new IndicatorsStorage(context.getConfigurationProvider().getDescriptionStorage());
        this.patternsModel = model;
        PatternsLafOwner lafOwner = context.getLookAndFeel();

        ConfigurationProviderWrapper provider = context.getConfigurationProvider();
        Chart chart = context.getCommands().getChart();

        candleStickList = new ListComponent<>(lafOwner.getClickableListLaf(),
                new RegularIndicatorCellFactory(
                        chart,
                        provider.getAllScriptsReadonlyStorage(),
                        indicatorsStorage,
                        provider.getUserCandlestickChecker()
                )
        );

        patternsList = new ListComponent<>(lafOwner.getClickableListLaf(),
                new ClassicPatternCellFactory(model,
                        context.getConfigurationProvider().getThinkscriptReferenceUrl(),
                        lafOwner));

        fibonacciList = new ListComponent<>(lafOwner.getClickableListLaf(),
                new FibonacciPatternCellFactory(model,
                        context.getConfigurationProvider().getThinkscriptReferenceUrl(),
                        lafOwner));

        // The listener is attached before any list is filled, so the initial classic, Fibonacci
        // and candlestick additions below each run patternsChangedCallback too.
        addListListener(new ListDataListenerAdapter(patternsChangedCallback),
                candleStickList, patternsList, fibonacciList);

        addClassicPatterns(model.getLocalModel().getClassicModels());
        addFibonacciPatterns(model.getLocalModel().getFibModels());

        // Row order in the grid is classic, candlestick, Fibonacci; this differs from the order
        // the list fields are declared.
        JPanel listPanel = createListPanel(
                lafOwner.getClickableListLaf(), patternsList, candleStickList, fibonacciList);
        JScrollPane scrollPane = new JScrollPane(listPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setUnitIncrement(MOUSE_SCROLL_INCREMENT);
        DialogSectionHeaderBuilder headerBuilder = lafOwner.getDialogComponentFactory().createSectionHeaderBuilder();
        add(headerBuilder.withTitle(DISPLAYED_PATTERNS_LABEL).build(), BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);

        Predicate<String> userCandlestickChecker = context.getConfigurationProvider().getUserCandlestickChecker();
        SymbolSubgraphModel symbolSubgraphModel = context.getChartModel().getSymbolSubgraphModel();
        // Each storable indicator ends up in exactly one place: the candlestick list plus storage,
        // or nonCandlesticks.
        for (Indicator indicator : symbolSubgraphModel.getStoreableIndicatorsRO()) {
            if (CandlestickPatternsUtils.isCandlestick(indicator, userCandlestickChecker)) {
                // The cast holds only because isCandlestick accepts nothing but
                // ThinkscriptBasedIndicator instances; any other accepted type would throw
                // ClassCastException here.
                ThinkscriptBasedIndicator thinkscript = (ThinkscriptBasedIndicator) indicator;
                indicatorsStorage.add(thinkscript);

                ThinkscriptIndicatorModel indicatorModel = thinkscript.getIndicatorModel();
                String id = indicatorModel.getCalculateSettings().getId();
                // The invalid flag is looked up by the calculation id in the shared description
                // storage; items start with changed set to false.
                boolean invalid = indicatorsStorage.getDescriptionStorage().getDescription(id).isInvalid();
                candleStickList.getModel().addElement(
                        new StudyModelItem(indicatorModel, invalid, false));
            } else {
                nonCandlesticks.add(indicator);
            }
        }

        // The button panel is built last, after every list is filled, so RemoveAllButtonUpdater's
        // first check sees the real contents.
        add(createButtonPanel(), BorderLayout.SOUTH);
    }

    private JPanel createButtonPanel() {
        // MigLayout with no insets: one column pushed to the right edge, and one row with a
        // 5-pixel gap above and below.
        JPanel buttonPanel = new JPanel(
            new MigLayout("ins 0",
                          "push[]",
                          "5[]5"));

        JButton removeAll = createRemoveAllButton(candleStickList, patternsList, fibonacciList);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
        // "sgx" puts the button in a size group for width; "gapright 10" keeps it 10 pixels from
        // the right edge.
        buttonPanel.add(removeAll, "sgx, gapright 10");
        return buttonPanel;
    }

    /**
     * The grid is added at NORTH of a BorderLayout so it keeps its preferred height and stays at
     * the top when the scroll viewport is taller. One GridBagConstraints is shared and advanced by
     * each addSubgraphControl call.
     */
    private static JPanel createListPanel(ClickableListLaf laf,
        Component patternList, ListComponent<?> candlestickList, Component fibonacciList) {

        JPanel result = new JPanel(new BorderLayout());

        JPanel listPanelContent = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        result.add(listPanelContent, BorderLayout.NORTH);
        addSubgraphControl(CLASSIC_LABEL, listPanelContent, laf, patternList, gbc);
        addSubgraphControl(CANDLESTICK_LABEL, listPanelContent, laf, candlestickList, gbc);
        addSubgraphControl(FIBONACCI_LABEL, listPanelContent, laf, fibonacciList, gbc);

        return result;
    }

    /**
     * Each call uses two grid rows: the label in column 0 and the list in column 1, then a
     * separator across both columns on the next row. It leaves gbc at column 0 of the next free
     * row with gridwidth 1. Starting from row 0, the classic list takes rows 0 and 1, the
     * candlestick list rows 2 and 3, and the Fibonacci list rows 4 and 5.
     */
    private static void addSubgraphControl(String text,
        JPanel container, ClickableListLaf laf, Component panel, GridBagConstraints gbc) {
        gbc.weightx = 0.0d;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTH;

        // Padding scales with the list font. A font size of 12 gives 10 pixels above and below, 10
        // on the left and 12 on the right.
        int inset = laf.getFontLookAndFeel().getFont().getSize();
        JLabel titleLabel = new JLabel(text, SwingConstants.LEFT);
        titleLabel.setOpaque(true);
        titleLabel.setForeground(laf.getBlockItemFontColor());
        titleLabel.setBackground(laf.getBlockCathegoryBackgroundInsertColor());
        titleLabel.setBorder(BorderFactory.createEmptyBorder(inset - 2, 10, inset - 2, inset));
        container.add(titleLabel, gbc);

        gbc.gridx++;
        // Only the list column has weight, so it takes all extra width while the label column
        // stays at its preferred width.
        gbc.weightx = 1.0d;
        container.add(panel, gbc);

        // Spanning two cells makes the separator run under both the label and the list.
        gbc.gridwidth = 2;
        gbc.gridx = 0;
        gbc.gridy++;
        JSeparator separator = laf.getComponentFactory().createLineSeparator();
        separator.setForeground(laf.getBlockSeparatorColor());
        container.add(separator, gbc);
        // The span is reset so the next label takes only one cell again.
        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy++;
    }

    /**
     * Each model is wrapped as unchanged; every addElement fires intervalAdded on the list model.
     */
    private void addFibonacciPatterns(List<FibonacciPatternStorableModel> fibonacciPatterns) {
        DefaultListModel<ChangeableListModelItem<FibonacciPatternStorableModel>> model = fibonacciList.getModel();
        for (FibonacciPatternStorableModel fibonacci : fibonacciPatterns) {
            model.addElement(new ChangeableListModelItem<>(fibonacci, false));
        }
    }

    /**
     * Each indicator is registered in indicatorsStorage before its item is added, because
     * getIndicators resolves every list item through that storage. Names are not checked for
     * duplicates here or in the candlestick callback.
     */
    private void addCandlestickPatterns(List<ThinkscriptBasedIndicator> candlesticks) {
        DefaultListModel<StudyModelItem> model = candleStickList.getModel();
        for (ThinkscriptBasedIndicator candlestick : candlesticks) {
            indicatorsStorage.add(candlestick);

            ThinkscriptIndicatorModel indicatorModel = candlestick.getIndicatorModel();
            String id = indicatorModel.getCalculateSettings().getId();
            boolean invalid = indicatorsStorage.getDescriptionStorage().getDescription(id).isInvalid();
            model.addElement(new StudyModelItem(indicatorModel, invalid, false));
        }
    }

    private void addClassicPatterns(List<ClassicPatternStorableModel> patterns) {
        DefaultListModel<ChangeableListModelItem<ClassicPatternStorableModel>> model = patternsList.getModel();
        for (ClassicPatternStorableModel pattern : patterns) {
            model.addElement(new ChangeableListModelItem<>(pattern, false));
        }
    }

    /**
     * Names come back in list order as a fixed-size list backed by a new array; retainAllowed only
     * reads it.
     */
    private List<ClassicPatternName> getAddedModelNames() {
        DefaultListModel<ChangeableListModelItem<ClassicPatternStorableModel>> patternListModel = patternsList.getModel();
        int size = patternListModel.size();
        ClassicPatternName[] array = new ClassicPatternName[size];
        for (int i = 0; i < size; i++) {
            array[i] = patternListModel.get(i).getValue().getName();
        }
        return Arrays.asList(array);
    }

    private List<FibonacciPatternName> getAddedFibonacciModelNames() {
        DefaultListModel<ChangeableListModelItem<FibonacciPatternStorableModel>> fibonacciPatternListModel =
            fibonacciList.getModel();
        int size = fibonacciPatternListModel.size();
        FibonacciPatternName[] array = new FibonacciPatternName[size];
        for (int i = 0; i < size; i++) {
            array[i] = fibonacciPatternListModel.get(i).getValue().getName();
        }
        return Arrays.asList(array);
    }

    /**
     * add first filters through retainAllowed, then builds each remaining name's default model
     * from the global model and appends it. With elements [A, B] and B already listed, only A's
     * default model is added; when both are listed, nothing changes and no event fires.
     */
    public AddCallback<FibonacciPatternName> createFibonacciPatternsCallback() {
        return new AddCallback<FibonacciPatternName>() {
            @Override
            public void add(List<FibonacciPatternName> elements) {
                elements = retainAllowed(elements);
                if (elements.isEmpty()) {
                    return;
                }

                List<FibonacciPatternStorableModel> modelsToAdd = new ArrayList<>(elements.size());
                for (FibonacciPatternName element : elements) {
                    modelsToAdd.add(patternsModel.getGlobalModel().getFibDefaultModel(element));
                }
                addFibonacciPatterns(modelsToAdd);
            }

            @Override
            public List<FibonacciPatternName> retainAllowed(List<FibonacciPatternName> elements) {
                // The empty and nothing-listed shortcuts return the caller's own list rather than
                // a copy.
                if (elements.isEmpty()) {
                    return elements;
                }

                List<FibonacciPatternName> addedPatternNames = getAddedFibonacciModelNames();
                if (addedPatternNames.isEmpty()) {
                    return elements;
                }

                // The request is copied before removeAll, so the caller's list is never modified,
                // even if it has a fixed size. removeAll drops every occurrence of an already
                // listed name.
                List<FibonacciPatternName> result = new ArrayList<>(elements);
                result.removeAll(addedPatternNames);
                return result;
            }
        };
    }

    /**
     * Candlestick additions pass through unfiltered: retainAllowed returns its argument, and add
     * registers every indicator and lists it.
     */
    public AddCallback<ThinkscriptBasedIndicator> createCandlestickPatternsCallback() {
        return new AddCallback<ThinkscriptBasedIndicator>() {
            @Override
            public void add(List<ThinkscriptBasedIndicator> elements) {
                addCandlestickPatterns(elements);
            }

            @Override
            public List<ThinkscriptBasedIndicator> retainAllowed(List<ThinkscriptBasedIndicator> elements) {
                return elements;
            }
        };
    }

    /**
     * Works the same way as the Fibonacci callback, but takes defaults from getDefaultModel and
     * checks against the classic list's names.
     */
    public AddCallback<ClassicPatternName> createClassicPatternsCallback() {
        return new AddCallback<ClassicPatternName>() {
            @Override
            public void add(List<ClassicPatternName> elements) {
                elements = retainAllowed(elements);
                if (elements.isEmpty()) {
                    return;
                }

                List<ClassicPatternStorableModel> modelsToAdd = new ArrayList<>(elements.size());
                for (ClassicPatternName element : elements) {
                    modelsToAdd.add(patternsModel.getGlobalModel().getDefaultModel(element));
                }
                addClassicPatterns(modelsToAdd);
            }

            @Override
            public List<ClassicPatternName> retainAllowed(List<ClassicPatternName> elements) {
                if (elements.isEmpty()) {
                    return elements;
                }

                List<ClassicPatternName> addedPatternNames = getAddedModelNames();
                if (addedPatternNames.isEmpty()) {
                    return elements;
                }

                List<ClassicPatternName> result = new ArrayList<>(elements);
                result.removeAll(addedPatternNames);
                return result;
            }
        };
    }

    /**
     * A snapshot of the classic models in display order; later list changes do not show in the
     * returned fixed-size list.
     */
    public List<ClassicPatternStorableModel> getModels() {
        DefaultListModel<ChangeableListModelItem<ClassicPatternStorableModel>> patternListModel = patternsList.getModel();
        int size = patternListModel.size();
        ClassicPatternStorableModel[] array = new ClassicPatternStorableModel[size];
        for (int i = 0; i < size; i++) {
            array[i] = patternListModel.get(i).getValue();
        }
        return Arrays.asList(array);
    }

    public List<FibonacciPatternStorableModel> getFibModels() {
        DefaultListModel<ChangeableListModelItem<FibonacciPatternStorableModel>> patternListModel = fibonacciList.getModel();
        int size = patternListModel.size();
        FibonacciPatternStorableModel[] array = new FibonacciPatternStorableModel[size];
        for (int i = 0; i < size; i++) {
            array[i] = patternListModel.get(i).getValue();
        }
        return Arrays.asList(array);
    }

    /**
     * Non-candlestick indicators come first, then one indicator per candlestick item in list
     * order, each found through indicatorsStorage by the item's model. This needs every item's
     * model to have been registered by the constructor, addCandlestickPatterns or
     * updateCandlestickIndicator.
     */
    public List<Indicator> getIndicators() {
        List<Indicator> result = new ArrayList<>(nonCandlesticks);
        DefaultListModel<StudyModelItem> model = candleStickList.getModel();
        for (int i = 0; i < model.size(); i++) {
            StudyModelItem indicatorModel = model.get(i);
            result.add(indicatorsStorage.get(indicatorModel.getValue()));
        }
        return result;
    }

    /**
     * Each changed item is replaced by one holding the same value with changed set to false;
     * unchanged items are left alone. Every set fires contentsChanged, so patternsChangedCallback
     * and the button updater run once for each replaced item.
     */
    public void applyAll() {
        DefaultListModel<StudyModelItem> candleStickListModel = candleStickList.getModel();
        for (int i = 0; i < candleStickListModel.getSize(); i++) {
            StudyModelItem studyModelItem = candleStickListModel.get(i);
            if (studyModelItem.isChanged()) {
                StudyModelItem newItem = new StudyModelItem(studyModelItem.getValue(),
                    studyModelItem.isInvalid(), false);
                candleStickListModel.set(i, newItem);
            }
        }

        DefaultListModel<ChangeableListModelItem<ClassicPatternStorableModel>> patternsListModel = patternsList.getModel();
        for (int i = 0; i < patternsListModel.getSize(); i++) {
            ChangeableListModelItem<ClassicPatternStorableModel> item = patternsListModel.get(i);
            if (item.isChanged()) {
                ChangeableListModelItem<ClassicPatternStorableModel> newItem =
                    new ChangeableListModelItem<>(item.getValue(), false);
                patternsListModel.set(i, newItem);
            }
        }

        DefaultListModel<ChangeableListModelItem<FibonacciPatternStorableModel>> fibonacciListModel = fibonacciList.getModel();
        for (int i = 0; i < fibonacciListModel.getSize(); i++) {
            ChangeableListModelItem<FibonacciPatternStorableModel> item = fibonacciListModel.get(i);
            if (item.isChanged()) {
                ChangeableListModelItem<FibonacciPatternStorableModel> newItem =
                    new ChangeableListModelItem<>(item.getValue(), false);
                fibonacciListModel.set(i, newItem);
            }
        }
    }

    /**
     * Finds the first item whose model equals oldModel. If no item matches, both the list and
     * indicatorsStorage stay as they were. Otherwise the item is replaced by the new indicator's
     * model, keeping the old invalid flag and marking it changed so applyAll will later reset it.
     */
    void updateCandlestickIndicator(ThinkscriptIndicatorModel oldModel, ThinkscriptBasedIndicator newIndicator) {
        DefaultListModel<StudyModelItem> candleStickListModel = candleStickList.getModel();
        int index = -1;
        int size = candleStickListModel.getSize();
        for (int i = 0; i < size; i++) {
            if (candleStickListModel.get(i).getValue().equals(oldModel)) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            return;
        }

        StudyModelItem oldListItem = candleStickListModel.get(index);
        StudyModelItem newListItem = new StudyModelItem(newIndicator.getIndicatorModel(), oldListItem.isInvalid(), true);
        candleStickListModel.set(index, newListItem);
        // The storage swap keeps indicatorsStorage in step with the list, so getIndicators
        // resolves the new model and no longer holds the old one.
        indicatorsStorage.add(newIndicator);
        indicatorsStorage.remove(oldModel);
    }

    /**
     * A linear scan comparing calculation ids; it returns true on the first match and false for an
     * empty list.
     */
    boolean isCandlestickAdded(String candlestickId) {
        DefaultListModel<StudyModelItem> candleStickListModel = candleStickList.getModel();

        int size = candleStickListModel.size();
        for (int i = 0; i < size; i++) {
            if (candleStickListModel.get(i).getValue().getCalculateSettings().getId().equals(candlestickId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Static: the button works only through the three list models captured here. Each
     * removeAllElements on a non-empty model fires intervalRemoved, which runs
     * patternsChangedCallback and the enabled check. Clearing touches neither indicatorsStorage
     * nor nonCandlesticks, so getIndicators afterwards returns just the non-candlestick
     * indicators.
     */
    private static JButton createRemoveAllButton(
            ListComponent<StudyModelItem> candleStickList,
            ListComponent<ChangeableListModelItem<ClassicPatternStorableModel>> patternsList,
            ListComponent<ChangeableListModelItem<FibonacciPatternStorableModel>> fibonacciList) {

        JButton removeAll = new JButton(REMOVE_ALL_BUTTON);
        DefaultListModel<StudyModelItem> candlestickListModel = candleStickList.getModel();
        DefaultListModel<ChangeableListModelItem<ClassicPatternStorableModel>> patternsListModel = patternsList.getModel();
        DefaultListModel<ChangeableListModelItem<FibonacciPatternStorableModel>> fibonacciListModel = fibonacciList.getModel();
        RemoveAllButtonUpdater removeAllButtonUpdater =
                new RemoveAllButtonUpdater(candlestickListModel, patternsListModel, fibonacciListModel, removeAll);
        addListListener(removeAllButtonUpdater, candleStickList, patternsList, fibonacciList);
        removeAll.addActionListener(e -> {
                candlestickListModel.removeAllElements();
                patternsListModel.removeAllElements();
                fibonacciListModel.removeAllElements();
            });
        return removeAll;
    }

    private static void addListListener(ListDataListener listDataListener, ListComponent<?>... listComponents) {
        for (ListComponent<?> listComponent : listComponents) {
            listComponent.getModel().addListDataListener(listDataListener);
        }
    }

    /**
     * Turns every kind of ListDataEvent into one Runnable call, without looking at the event's
     * range.
     */
    private static class ListDataListenerAdapter implements ListDataListener {
        private final Runnable callback;

        ListDataListenerAdapter(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void intervalAdded(ListDataEvent e) {
            callback.run();
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            callback.run();
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            callback.run();
        }
    }

    /**
     * Enables the button exactly when at least one of the three lists has an item. If all three
     * lists are empty, the button is disabled; adding one classic pattern fires intervalAdded and
     * enables it.
     */
    private static class RemoveAllButtonUpdater implements ListDataListener {
        private final DefaultListModel<StudyModelItem> candlestickListModel;
        private final DefaultListModel<ChangeableListModelItem<ClassicPatternStorableModel>> patternsListModel;
        private final DefaultListModel<ChangeableListModelItem<FibonacciPatternStorableModel>> fibonacciListModel;

        private final JButton removeAll;

        RemoveAllButtonUpdater(DefaultListModel<StudyModelItem> candlestickListModel,
            DefaultListModel<ChangeableListModelItem<ClassicPatternStorableModel>> patternsListModel,
            DefaultListModel<ChangeableListModelItem<FibonacciPatternStorableModel>> fibonacciListModel,
            JButton removeAll) {

            this.candlestickListModel = candlestickListModel;
            this.patternsListModel = patternsListModel;
            this.fibonacciListModel = fibonacciListModel;
            this.removeAll = removeAll;
            // Checking once in the constructor sets the right state before any list event arrives.
            onListChange();
        }

        @Override
        public void intervalAdded(ListDataEvent e) {
            onListChange();
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            onListChange();
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            onListChange();
        }

        private void onListChange() {
            boolean candlestickNotEmpty = !candlestickListModel.isEmpty();
            boolean classicPatternsNotEmpty = !patternsListModel.isEmpty();
            boolean fibonacciPatternsNotEmpty = !fibonacciListModel.isEmpty();
            removeAll.setEnabled(candlestickNotEmpty || classicPatternsNotEmpty || fibonacciPatternsNotEmpty);
        }
    }
}

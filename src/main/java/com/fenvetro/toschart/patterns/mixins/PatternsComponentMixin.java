/*
 * Adds a Patterns drop-down button whose menu toggles pattern visibility and opens the pattern
 * selection dialog. The popup provider builds a fresh menu whenever it is called, reading the
 * current show flag. The dialog's Apply writes the chosen classic and Fibonacci models into the
 * local model and syncs the symbol subgraph's indicators with the dialog's list. OK does the same,
 * then disposes the dialog. The dialog field is set by the menu action and read by both listeners,
 * so Apply and OK only work while a dialog opened from the menu is live.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.mixins.MixinStyleLoader;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.laf.DropDownButtonControl;
import com.fenvetro.toschart.patterns.dialog.CandlestickPatternsUtils;
import com.fenvetro.toschart.patterns.dialog.SelectPatternsDialog;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;
import com.fenvetro.toschart.patterns.model.LocalPatternsModel;
import com.fenvetro.toschart.patterns.model.PatternsModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * Mixin to add candlestick/line pattern support to chart.
 *
 * Adds a drop-down button with menu items to show and select patterns.
 */
public class PatternsComponentMixin<L extends PatternsLafOwner & ComponentFactoryOwner> extends WholeComponentMixin<L> {
    /**
     * Localized labels, resolved once when the class loads.
     */
    private static final String SHOW_PATTERNS_MENU = LocalizerHook.getString_u("toschart.patterns.mixins.PatternsComponentMixin.ShowPatternsMenu", "Show patterns");
    private static final String SELECT_PATTERNS_MENU = LocalizerHook.getString_u("toschart.patterns.mixins.PatternsComponentMixin.SelectPatternsMenu", "Select patterns...");
    private static final String PATTERNS_DROPDOWN_BUTTON = LocalizerHook.getString_u("toschart.patterns.mixins.PatternsComponentMixin.PatternsDropdownButton", "Patterns");
    private static final String PATTERNS_DROPDOWN_BUTTON_TOOLTIP = LocalizerHook.getString_u("toschart.patterns.mixins.PatternsComponentMixin.PatternsDropdownButtonTooltip", "Pattern analysis tools");

    private final PatternsModel model;
    private final ChartContext context;

    private final DropDownButtonControl.PopupMenuProvider popupMenuProvider;
    /**
     * Set when "Select patterns..." opens a dialog and cleared by OK; the apply and OK listeners
     * read it.
     */
    private SelectPatternsDialog dialog;

    public PatternsComponentMixin(PatternsModel model, ChartContext context) {
        this.model = model;
        this.context = context;

        // Replaces the whole local model with one built from the dialog's current lists, then
        // syncs the candlestick indicators.
        ActionListener applyListener = event -> {
            List<ClassicPatternStorableModel> patternModels = dialog.getClassicPatternModels();
            List<FibonacciPatternStorableModel> fibonacciModels = dialog.getFibonacciModels();
            model.getLocalModel().setModel(new LocalPatternsModel(patternModels, fibonacciModels));
            applyCandlesticks();
        };

        ActionListener okListener = event -> {
            // Apply runs first, while the dialog reference is still set, because it reads the
            // dialog's lists and indicators.
            applyListener.actionPerformed(event);
            dialog.dispose();
            dialog = null;
        };

        this.popupMenuProvider = () -> {
            List<JMenuItem> menuItems = new ArrayList<>(2);
            // The check mark reflects the show flag at the moment the menu is built.
            JCheckBoxMenuItem showPatterns = new JCheckBoxMenuItem(SHOW_PATTERNS_MENU, model.getLocalModel().isShowPatterns());
            showPatterns.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The flag change alone does not hide indicators, so candlestick visibility is
                    // synced and the whole chart repainted.
                    model.getLocalModel().setShowPatterns(showPatterns.isSelected());
                    updateCandlesticksVisibility();
                    PatternsComponentMixin.this.context.getCommands().fullChartRepaint();
                }
            });
            JMenuItem selectPatterns = new JMenuItem(SELECT_PATTERNS_MENU);
            selectPatterns.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SelectPatternsDialog selectPatternsDialog = SelectPatternsDialog.createDialog(PatternsComponentMixin.this.context, model, okListener, applyListener);
                    // Stored before showDialog so the listeners fired from the dialog can find it.
                    PatternsComponentMixin.this.dialog = selectPatternsDialog;
                    selectPatternsDialog.showDialog();
                }
            });
            menuItems.add(showPatterns);
            menuItems.add(selectPatterns);
            return PopupHelperUtil.createPopup(menuItems);
        };
    }

    @Override
    public MixinStyleLoader<?> getStyleLoader() {
        // A new loader on each call, but every loader works on the same local model instance.
        return new PatternStyleLoader(model.getLocalModel());
    }

    @Override
    public AbstractButton createButton(L laf) {
        DropDownButtonControl dropDownButtonControl = laf.getComponentFactory().createFlatDropDownButton();
        dropDownButtonControl.setPopupMenuProvider(popupMenuProvider);
        dropDownButtonControl.getButton().setIcon(laf.getPatternsLookAndFeel().getPatternsIcon());
        dropDownButtonControl.getButton().setText(PATTERNS_DROPDOWN_BUTTON);
        dropDownButtonControl.getButton().setToolTipText(PATTERNS_DROPDOWN_BUTTON_TOOLTIP);
        return dropDownButtonControl.getButton();
    }

    /**
     * Syncs the symbol subgraph with the dialog's indicator list. Indicators already present are
     * moved to their index in the list, new ones are added, and any not in the list are removed.
     * Example: old {A, B}, dialog [B, C]: B moves to index 0, C is added, A is removed. Listeners
     * are then told that subscription, layout and subgraphs changed.
     */
    private void applyCandlesticks() {
        Chart chart = context.getCommands().getChart();
        // Copied into a HashSet so entries can be removed while matching, without touching the
        // read-only view; matching relies on Indicator equality.
        Collection<Indicator> oldIndicators = new HashSet<>(chart.getChartModel().getSymbolSubgraphModel().getStoreableIndicatorsRO());

        List<Indicator> newIndicators = dialog.getIndicators();
        for (int i = 0; i < newIndicators.size(); i++) {
            Indicator indicator = newIndicators.get(i);
            if (oldIndicators.contains(indicator)) {
                oldIndicators.remove(indicator);
                chart.moveToSubgraph(indicator, SubgraphId.SYMBOL_ID, i);
            } else {
                // Added with no explicit index, unlike moved indicators.
                chart.addIndicatorToSubgraph(indicator, SubgraphId.SYMBOL_ID);
            }
        }

        // Whatever remains was dropped in the dialog.
        for (Indicator oldIndicator : oldIndicators) {
            chart.removeIndicator(oldIndicator);
        }

        ChartEventManager eventManager = context.getEventManager();
        // Subscription and layout change events are sent before the chart-level SUBGRAPHS_CHANGED
        // event.
        eventManager.stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));
        eventManager.stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.LAYOUT_CHANGED));
        chart.fireChartEvent(ChartEventType.SUBGRAPHS_CHANGED, null);
    }

    private void updateCandlesticksVisibility() {
        Chart chart = context.getCommands().getChart();
        Collection<Indicator> indicators = new HashSet<>(chart.getChartModel().getSymbolSubgraphModel().getStoreableIndicatorsRO());
        final Predicate<String> userCandlestickChecker = context.getConfigurationProvider().getUserCandlestickChecker();

        for (Indicator indicator : indicators) {
            // Only indicators recognized as candlestick patterns, including user ones accepted by
            // the configured checker, follow the show flag; others are left alone.
            if (!CandlestickPatternsUtils.isCandlestick(indicator, userCandlestickChecker)) {
                continue;
            }

            // Hidden is the inverse of the show flag, so turning patterns off hides every
            // candlestick indicator.
            indicator.assignHidden(!model.getLocalModel().isShowPatterns());
        }

        chart.fireChartEvent(ChartEventType.INDICATOR_CONTENT_CHANGED, null);
    }

}

/*
 * Builds the "SYMBOL" block of a chart context menu for the bar the user clicked. The block holds
 * up to two items: one opens a bar correction dialog, and one sets that bar's close as the zero
 * level of the percent scale. createMenu finds the clicked ChartItem by its index in the visible
 * data and asks each private factory for an optional item. It adds whichever items are present,
 * correction first. The subscription provider, corrections model and percent scale model are
 * shared by every menu this creator builds, and the symbol's single HLOC model supplies the close
 * key that the zero level action reads.
 */
package com.fenvetro.toschart.thinkscript.menu;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.SimpleContextMenuBlock;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.correction.api.MutableCorrectionsModel;
import com.fenvetro.toschart.correction.ui.ShowCorrectionDialogAction;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.percentscale.MutablePercentScaleModel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class SymbolContextMenuCreator<L extends ToschartThinkScriptLafOwner> {

    private static final String SET_BAR_AS_ZERO_ACTION = LocalizerHook.getString_u(
        "toschart.thinkscript.menu.SymbolContextMenuCreator.SetBarAsZeroAction", "Set bar as 0%");

    /**
     * Asked for the subscription key each time a menu is built, so the next menu sees a changed
     * aggregation type.
     */
    private final RegularSubscriptionProvider subscriptionProvider;
    private final MutableCorrectionsModel correctionsModel;
    private final MutablePercentScaleModel percentScaleModel;

    public SymbolContextMenuCreator(RegularSubscriptionProvider subscriptionProvider,
                                    MutableCorrectionsModel correctionsModel,
                                    MutablePercentScaleModel percentScaleModel) {
        this.subscriptionProvider = subscriptionProvider;
        this.correctionsModel = correctionsModel;
        this.percentScaleModel = percentScaleModel;
    }

    public ContextMenuBlock createMenu(ThinkscriptIndicatorModel model, int index, ConvertersAndFormatters converters,
                                       VisibleChartData visibleData, L lafOwner) {
        // The capacity of 2 matches the most items the block can hold; when both factories return
        // empty, the block still gets made, with an empty list.
        List<JMenuItem> menu = new ArrayList<>(2);
        // The index is a position in the visible items, not in the whole series, and under the
        // List contract an index out of range throws IndexOutOfBoundsException.
        ChartItem item = visibleData.getVisibleItems().get(index);
        Optional<JMenuItem> correctBarMenuItem = createCorrectBarMenuItem(model, index, item, converters, lafOwner);
        Optional<JMenuItem> zeroLevelMenuItem = createZeroLevelMenuItem(model, item);
        correctBarMenuItem.ifPresent(menu::add);
        zeroLevelMenuItem.ifPresent(menu::add);
        return new SimpleContextMenuBlock("SYMBOL", menu);
    }

    private Optional<JMenuItem> createZeroLevelMenuItem(ThinkscriptIndicatorModel model, ChartItem chartItem) {
        // Checked when the menu is built, so the item appears only while percent scale is on at
        // that moment.
        if (!percentScaleModel.isPercentScaleEnabled()) {
            return Optional.empty();
        }
        return Optional.of(new JMenuItem(
            new ZeroLevelAction(model, chartItem, percentScaleModel)
        ));
    }

    private Optional<JMenuItem> createCorrectBarMenuItem(ThinkscriptIndicatorModel model, int index, ChartItem item,
                                                      ConvertersAndFormatters converters, ToschartThinkScriptLafOwner lafOwner) {
        RegularSubscriptionKey key = subscriptionProvider.getSubscriptionKey();
        // Price range aggregation gets no correction item; this and the Heikin Ashi check below
        // both return before any dialog action is created.
        if (key.getType() == ChartAggregationType.PRICE_RANGE) {
            return Optional.empty();
        }
        RegularHlocModel<PaletteBasedColor> hloc = getHloc(model);
        if (hloc.getType() == ChartHlocStyle.HEIKIN_ASHI) {
            return Optional.empty();
        }
        // The dialog action gets the subscription key, the clicked item with its visible index,
        // the shared corrections model and the Y formatter for this model.
        ShowCorrectionDialogAction dialogAction = new ShowCorrectionDialogAction(
            key, item, index, correctionsModel, lafOwner, converters.getYFormatter(model)
        );

        return Optional.of(new JMenuItem(dialogAction));
    }

    private static RegularHlocModel<PaletteBasedColor> getHloc(ThinkscriptIndicatorModel model) {
        List<RegularHlocModel<PaletteBasedColor>> hlocs =
            model.getUiSettings().getHlocs();
        // The assert runs only with assertions enabled; without it, an empty list makes get(0)
        // throw IndexOutOfBoundsException, and any HLOC after the first is ignored.
        assert hlocs.size() == 1 : "symbol model should have one HLOC";
        return hlocs.get(0);
    }

    /**
     * Menu action labelled with the localized "Set bar as 0%" text; it captures the clicked item
     * when the menu is built but reads its values only when chosen.
     */
    private static class ZeroLevelAction extends AbstractAction {
        private final ThinkscriptIndicatorModel model;
        private final ChartItem chartItem;
        private final MutablePercentScaleModel percentScaleModel;

        public ZeroLevelAction(ThinkscriptIndicatorModel model, ChartItem chartItem, MutablePercentScaleModel percentScaleModel) {
            super(SET_BAR_AS_ZERO_ACTION);
            this.model = model;
            this.chartItem = chartItem;
            this.percentScaleModel = percentScaleModel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The HLOC is looked up at click time, so the close key comes from the model's UI
            // settings as they are then; a bar with close 101.5 at time t leads to
            // setZeroLevel(101.5, t).
            RegularHlocModel<PaletteBasedColor> hloc = getHloc(model);
            double zeroLevelValue = chartItem.getValue(hloc.getCloseKey());
            long zeroLevelTime = chartItem.getTime();

            percentScaleModel.setZeroLevel(zeroLevelValue, zeroLevelTime);
        }
    }
}

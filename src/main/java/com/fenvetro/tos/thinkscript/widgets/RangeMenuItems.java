/*
 * Factory helpers for the aggregation-period picker. The button shows the active period's icon and
 * opens a popup of supported periods; a choice goes back to RangeMenuModel, which notifies its
 * listeners, including one that updates the button icon. Two deprecated factories build
 * AggregationPeriodExtHrsPanel through its Builder. The class also declares both listener
 * interfaces that the panel and model use.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class RangeMenuItems {
    private RangeMenuItems() {
    }

    private static final String SMA = LocalizerHook.getString_u(
        "toschart.thinkscript.widgets.RangeMenuItems.Sma",
        "SMA");

    /**
     * Builds a new popup on each opening, with one item per supported period in model order.
     * Choosing an item calls model.setAggregationPeriod.
     */
    private static JPopupMenu getAggSelectionPopup(RangeMenuModel model, AggregationLookAndFeel laf) {
        JPopupMenu menu = new JPopupMenu();
        for (ChartAggregationPeriod aggregationPeriod : model.getSupportedAggregations()) {
            JMenuItem item = new JMenuItem(GuiUtils.makeTitleCapitalization(aggregationPeriod.getLocalizedName()));
            item.setIcon(laf.getAggregationPeriodIcon(aggregationPeriod));
            item.addActionListener(e -> model.setAggregationPeriod(aggregationPeriod));
            menu.add(item);
        }
        return menu;
    }

    public static JButton createAggregationButton(RangeMenuModel model, AggregationLookAndFeel laf) {

        Icon aggregationPeriodIcon = getIcon(model.getActiveAggregation(), laf);
        JButton button = new JButton(aggregationPeriodIcon);

        model.addRangeSelectionListener(aggregationPeriod ->
            button.setIcon(laf.getAggregationPeriodIcon(aggregationPeriod)));

        // Shows the popup at the left edge, just below the clicked component, by using its height
        // as the y offset.
        model.setOpenMenuListener(e -> getAggSelectionPopup(model, laf).show((Component) e.getSource(),
            0,
            ((Component) e.getSource()).getHeight()));

        // A click goes to the model, which forwards it to the open-menu listener set above.
        button.addActionListener(model::openAggPeriodPopupMenu);

        // A throwaway one-item combo box supplies the height, so the button matches a combo box in
        // height while keeping its own width.
        JComboBox<String> mockComboBox = new JComboBox<>(new String[] {SMA});
        button.setPreferredSize(new Dimension(button.getPreferredSize().width, mockComboBox.getPreferredSize().height));

        return button;
    }

    /**
     * Places the button first; btnDisabled stays false, so the panel gets an interactive menu
     * button.
     */
    @Deprecated
    public static JComponent createAggregationAndRTH(
        RangeSelectionListener listenerAP,
        ChartAggregationPeriod initialAP,
        ExtendedSessionListener listenerRHT,
        boolean withExtended,
        boolean showRTH,
        AggregationLookAndFeel laf)
    {
        AggregationPeriodExtHrsPanel.Builder builder = new AggregationPeriodExtHrsPanel.Builder();
        return builder.setRangeSelectionListener(listenerAP)
            .setAggregationPeriod(initialAP)
            .setExtendedSessionListener(listenerRHT)
            .setWithExtended(withExtended)
            .setShowExtHrs(showRTH)
            .setButtonFirst(true)
            .setLaf(laf)
            .build();
    }

    /**
     * Sets no listeners. Because the button is disabled, the panel shows an icon label and
     * disables the checkbox; with showExtHrs true, the checkbox is still visible for intraday
     * periods.
     */
    @Deprecated
    public static JPanel createDisabledAggregationAndRTH(ChartAggregationPeriod aggregationPeriod,
        boolean withExtended,
        AggregationLookAndFeel laf)
    {
        AggregationPeriodExtHrsPanel.Builder builder = new AggregationPeriodExtHrsPanel.Builder();
        return builder
            .setAggregationPeriod(aggregationPeriod)
            .setWithExtended(withExtended)
            .setShowExtHrs(true)
            .setButtonFirst(true)
            .setBtnDisabled(true)
            .setLaf(laf)
            .build();
    }

    public static Icon getIcon(ChartAggregationPeriod period, AggregationLookAndFeel laf) {
        return laf.getAggregationPeriodIcon(period);
    }

    public interface RangeSelectionListener {
        void onRangeSelection(ChartAggregationPeriod aggregationPeriod);
    }

    public interface ExtendedSessionListener {
        void onExtendedSessionChange(boolean selected);
    }
}

/*
 * Builds a one-shot Swing submenu that lists the UI range types as radio items, shows the current
 * type in its title and in bold, and on selection passes the chosen type to the chart commands.
 */
package com.fenvetro.toschart.control.menu.chartaggregation;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.rangebars.RangeType;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.laf.FontStyle;
import com.fenvetro.toschart.model.ChartAggregationSettings;

import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class RangeTypeMenu {
    /**
     * Localized title format whose %s receives the current RangeType through String.format, so
     * that type's toString decides the text shown.
     */
    private static final String RANGE_TYPE_MENU = LocalizerHook.getString_u(
            "toschart.control.menu.chartaggregation.RangeTypeMenu.RangeTypeMenu",
            "Range Type (%s)");

    private final JMenu rangeTypeMenu = new JMenu();

    public RangeTypeMenu(ChartContext context) {
        ChartAggregationSettings chartAggregationSettings = context.getStyleSettings().getChartAggregationSettings();
        RangeType currentRangeType = chartAggregationSettings.getPriceAggregationSettings().getRangeType();
        rangeTypeMenu.setText(String.format(RANGE_TYPE_MENU, currentRangeType));
        // The radio items are not put in a ButtonGroup, and the menu is built once from the
        // settings read above, so only the type current at construction starts selected.
        for (RangeType type : RangeType.UI_VALUES) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(type.getName());
            rangeTypeMenu.add(item);
            if (type == currentRangeType) {
                Font bold = context.getLookAndFeel().getFontLookAndFeel().getFont(FontStyle.BOLD);
                item.setFont(bold);
                item.setSelected(true);
            }
            item.addActionListener(e -> context.getCommands().setRangeType(type));
        }
    }

    public JMenuItem getItem() {
        return rangeTypeMenu;
    }
}

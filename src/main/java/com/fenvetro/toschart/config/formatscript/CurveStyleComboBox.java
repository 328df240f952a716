/*
 * Combo box for choosing a plot's curve style, listing one shared icon per valid style. The
 * constructor selects the plot's current style, or disables the box when the plot's style can't be
 * edited. selectPaintingStrategy locks the box to style 1 for fixed-style painting strategies and
 * restores the remembered choice otherwise. getCurveStyle turns the selected icon back into a
 * chart curve style.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.thinkscript.constants.CurveConstants;
import com.fenvetro.tos.thinkscript.data.LineType;
import com.fenvetro.tos.thinkscript.functions.CurveStyle;
import com.fenvetro.tos.thinkscript.widgets.icons.CurveStyleIcon;
import com.fenvetro.toschart.core.Plot;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.ChartCurveStyle;
import com.fenvetro.util.EnumUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class CurveStyleComboBox extends JComboBox {
    
    /**
     * Built once and shared by every instance. LinkedHashMap keeps the VALID_STYLES order, which
     * becomes the item order; style 5 is left out.
     */
    private static final Map<Integer, CurveStyleIcon> CURVE_STYLE_ICONS = new LinkedHashMap<>();

    static {
        for (int style : (List<Integer>) (List) CurveStyle.VALID_STYLES) {
            if (style != 5) {
                CURVE_STYLE_ICONS.put(style, new CurveStyleIcon(style));
            }
        }
    }

    private Plot plot;
    /**
     * Remembers the user's index while the box is locked to style 1; it starts at 0, so unlocking
     * a box that was never locked selects the first style.
     */
    private int selectedStyleIndex;

    CurveStyleComboBox(Plot plot) {
        super();
        ((JLabel) renderer).setVerticalAlignment(JLabel.CENTER);
        ((JLabel) renderer).setHorizontalAlignment(JLabel.LEFT);
        this.plot = plot;
        for (CurveStyleIcon icon : CURVE_STYLE_ICONS.values()) {
            addItem(icon);
        }
        if (plot.isStyleEditable()) {
            setSelectedItem(CURVE_STYLE_ICONS.get(plot.getLineStyle()));
        } else {
            setEnabled(false);
        }
        selectPaintingStrategy(plot.getPaintingStrategy());
    }

    /**
     * Does nothing for plots whose style can't be edited. Locking saves the current index only
     * when the box is enabled, so repeated fixed strategies don't overwrite it with the forced
     * style; unlocking restores the index only when the box was disabled.
     */
    public void selectPaintingStrategy(int paintingStrategy) {
        if (!plot.isStyleEditable()) {
            return;
        }
        if (!LineType.FIXED_CURVE_STYLE.contains(paintingStrategy)) {
            if (!isEnabled()) {
                setEnabled(true);
                setSelectedIndex(selectedStyleIndex);
            }
        } else {
            if (!isEnabled()) {
                return;
            }
            selectedStyleIndex = getSelectedIndex();
            setSelectedItem(CURVE_STYLE_ICONS.get(1));
            setEnabled(false);
        }
    }

    public ChartCurveStyle getCurveStyle() {
        CurveStyleIcon icon = (CurveStyleIcon) getSelectedItem();
        // The selected icon's style number is looked up as a CurveConstants id and converted for
        // the chart model.
        CurveConstants curveStyle = EnumUtils.findEnumValueById(CurveConstants.class, icon.getStyle()); 
        return ThinkscriptUiIntegrationUtil.convertToChartCurve(curveStyle);
    }

}

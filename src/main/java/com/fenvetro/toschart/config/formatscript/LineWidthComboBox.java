/*
 * Offers plot line weights 1 to 5, preselects the plot's own weight, and is disabled for
 * fixed-line-style painting strategies and the squared histogram.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.thinkscript.data.LineType;
import com.fenvetro.toschart.core.Plot;

import javax.swing.JComboBox;

class LineWidthComboBox extends JComboBox {
    private final Plot plot;

    LineWidthComboBox(Plot plot) {
        this.plot = plot;
        for (int weight = 1; weight <= 5; weight++)
            addItem(weight);
        // A weight outside 1 to 5 matches no item, so the first item, 1, stays selected.
        setSelectedItem(plot.getLineWeight());
        selectPaintingStrategy(plot.getPaintingStrategy());
    }

    public int getLineWidth() {
        return (Integer) getSelectedItem();
    }

    public void selectPaintingStrategy(int paintingStrategy) {
        boolean codition = !LineType.FIXED_LINE_STYLE.contains(paintingStrategy);
        codition = codition && !LineType._SQUARED_HISTOGRAM.id.equals(paintingStrategy);
        setEnabled(codition);
    }
}

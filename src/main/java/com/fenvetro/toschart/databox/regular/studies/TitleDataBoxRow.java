/*
 * Supplies the title row of a floating data box for one thinkscript indicator. The row's only
 * component is a name label, and getValueComponent returns null. On every update the label text is
 * taken from ThinkScriptFloatingDataBoxProvider.getName, using the two storages, and the label
 * color from chooseColor.
 */
package com.fenvetro.toschart.databox.regular.studies;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.floating.SingleItemDataBoxRow;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Title row for the thinkscript indicator data box.
 *
 * @param <L> type of the look and feel used by rows
 */
public class TitleDataBoxRow<L extends StatusStringLaf & DataBoxLafOwner & PaletteLafOwner>
    extends SingleItemDataBoxRow<L>
{
    /**
     * A single label is created once with the row and reused on every update.
     */
    private final JLabel title = new JLabel();
    private final ThinkscriptIndicatorModel model;
    private final ScriptsStorage scriptsStorage;
    private final ThinkscriptDescriptionStorage descriptionStorage;

    public TitleDataBoxRow(ThinkscriptIndicatorModel model, ScriptsStorage scriptsStorage,
                           ThinkscriptDescriptionStorage descriptionStorage, ChartFormatter formatter) {
        super(formatter);
        this.model = model;
        this.scriptsStorage = scriptsStorage;
        this.descriptionStorage = descriptionStorage;
    }

    @Override
    public JComponent getNameComponent() {
        return title;
    }

    @Override
    public JComponent getValueComponent() {
        return null;
    }

    @Override
    protected void update(ChartItem chartItem, ChartFormatter formatter, L laf) {
        // The text is recomputed on every update rather than cached in the constructor.
        title.setText(ThinkScriptFloatingDataBoxProvider.getName(model, scriptsStorage, descriptionStorage));
        title.setForeground(chooseColor(chartItem, laf));
    }

    /**
     * Starts from the first plot's default painting color and switches to the per-bar color when
     * the value is not NaN and a color is stored. The model must have at least one plot, or get(0)
     * throws IndexOutOfBoundsException. A hidden first plot is still used.
     */
    protected Color chooseColor(ChartItem chartItem, L laf) {
        ThinkscriptPlotModel firstPlot = model.getUiSettings().getPlots().get(0);
        Color currentColor = firstPlot.getPaintingSettings().getColor().getColor(laf.getPaletteLookAndFeel());
        double value = chartItem.getValue(firstPlot.getValuesKey());
        if (!Double.isNaN(value)) {
            PaletteBasedColor color = chartItem.getValue(firstPlot.getColorKey());
            if (color != null)
                currentColor = color.getColor(laf.getPaletteLookAndFeel());
        }
        return currentColor;
    }
}

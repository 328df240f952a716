/*
 * Data box row that shows the symbol of the currently subscribed instrument as a bold label and
 * has no value part.
 */
package com.fenvetro.toschart.fred.ui.chart.databox;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionKey;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredSubscriptionProvider;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FredSymbolDataBoxRow implements FloatingDataBoxRow<FredLookAndFeel> {
    /**
     * One label instance is kept and relabelled on every update, so the component returned by
     * getNameComponent stays the same object.
     */
    private final JLabel name = new JLabel("");
    private final FredSubscriptionProvider keyProvider;

    FredSymbolDataBoxRow(FredSubscriptionProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, FredLookAndFeel laf) {
        // The bold font is rebuilt from the look and feel on every update, so a font change there
        // shows up on the next update.
        updateFont(laf);
        FredSubscriptionKey subscriptionKey = keyProvider.getSubscriptionKey();
        // The text comes from the provider's current subscription key; the chart item and
        // crosshair point are not used.
        name.setText(subscriptionKey.getInstrument().getSymbol());
    }

    private void updateFont(FredLookAndFeel laf) {
        Font font = laf.getFontLookAndFeel().getFont();
        // Keeps the look-and-feel font's name and size and only forces the bold style.
        Font boldFont = new Font(font.getFontName(), Font.BOLD, font.getSize());
        name.setFont(boldFont);
    }

    @Override
    @NotNull
    public JComponent getNameComponent() {
        return name;
    }

    @Nullable
    @Override
    public JComponent getValueComponent() {
        // Null here means the row has a name part only.
        return null;
    }
}

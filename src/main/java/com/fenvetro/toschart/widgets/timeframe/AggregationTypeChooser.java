/*
 * Builds a row with a label and one radio button per aggregation type, spaced in proportion to the
 * look-and-feel font size. Clicking a button passes its type to the supplied consumer.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.FlowLayout;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class AggregationTypeChooser extends JPanel {

    private static final float H_GAP_SIZE = 0.7f;
    private static final float V_GAP_SIZE = 0.5f;

    /**
     * Buttons are laid out after the label in this order, and a type missing from this array gets
     * no button.
     */
    private static final ChartAggregationType[] ORDERED_TYPES = {
        ChartAggregationType.TIME,
        ChartAggregationType.TICK,
        ChartAggregationType.PRICE_RANGE
    };

    public AggregationTypeChooser(ChartLookAndFeel laf, ChartAggregationType initial, Consumer<ChartAggregationType> typeConsumer) {
        super(createLayout(laf));
        add(new JLabel(StringConstants.AGGREGATION_TYPE_LABEL));
        ButtonGroup group = new ButtonGroup();
        for (ChartAggregationType type : ORDERED_TYPES) {
            // Only the button whose type equals initial starts selected; if initial is not in
            // ORDERED_TYPES, no button is selected at first.
            JRadioButton radio = new JRadioButton(type.getName(), type == initial);
            radio.setFocusPainted(false);
            // Action events fire on every click, including a click on the button that is already
            // selected, so the consumer may receive the same type again.
            radio.addActionListener(e -> typeConsumer.accept(type));
            group.add(radio);
            add(radio);
        }
    }

    private static FlowLayout createLayout(ChartLookAndFeel laf) {
        FontSizeConverter fontSizeConverter = laf.getFontSizeConverter();
        // Both gaps are given in font-size units and converted to pixels, so the spacing grows
        // with the font.
        int hGap = fontSizeConverter.convertFontSizeToPixels(H_GAP_SIZE);
        int vGap = fontSizeConverter.convertFontSizeToPixels(V_GAP_SIZE);
        return new FlowLayout(FlowLayout.LEADING, hGap, vGap);
    }
}

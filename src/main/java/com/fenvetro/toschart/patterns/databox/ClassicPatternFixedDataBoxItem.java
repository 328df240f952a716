/*
 * Fills one fixed data box entry for a classic pattern: the name of the pattern under the
 * crosshair and its predicted price range, written as low..high. The constructor lays out a value
 * panel of two value labels around a separator and sets the full, untrimmed model name. update
 * then sets visibility, colour and text on each crosshair move, asking the shared runtime data for
 * patterns at the mouse point.
 */
package com.fenvetro.toschart.patterns.databox;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.mixins.ClassicPatternsRuntimeData;
import com.fenvetro.toschart.patterns.mixins.PatternBackgroundPainter;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.PatternPredictedRange;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ClassicPatternFixedDataBoxItem<L extends PatternsLafOwner> implements FixedDataBoxItem<L> {
    private final ClassicPatternsRuntimeData runtimeData;
    private final ClassicPatternStorableModel model;
    private final ConvertersAndFormatters converters;

    private final JLabel name = new JLabel();
    private final JPanel value = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    private final ValueLabel from;
    private final ValueLabel to;

    public ClassicPatternFixedDataBoxItem(
            ClassicPatternsRuntimeData runtimeData,
            ClassicPatternStorableModel model,
            ConvertersAndFormatters converters
    ) {
        this.runtimeData = runtimeData;
        this.model = model;
        this.converters = converters;
        from = new ValueLabel();
        to = new ValueLabel();
        // The separator's null foreground lets it take the value panel's colour set in update; the
        // panel's null background likewise inherits its parent's background.
        final JLabel middle = new JLabel("..");
        middle.setForeground(null);
        value.setBackground(null);
        value.add(from);
        value.add(middle);
        value.add(to);
        name.setText(model.getName().getName());
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        FractionalPipsLookAndFeel fractionalPipsLaf = laf.getFractionalPipsLookAndFeel();
        from.installLaf(fractionalPipsLaf);
        to.installLaf(fractionalPipsLaf);
        // Lookup happens only when the crosshair lies in the current subgraph; otherwise an empty
        // list hides both parts.
        List<ClassicPattern> patternsUnderMouse = mousePoint.getLocation() == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH ? runtimeData.getPatternUnderMouse(model, mousePoint.toPoint(), converters) : Collections.emptyList();
        // The first pattern in the list is the only one displayed.
        ClassicPattern pattern = patternsUnderMouse.isEmpty() ? null : patternsUnderMouse.get(0);
        PatternPredictedRange predictedRange = pattern == null ? null : pattern.getPredictedRange();
        name.setVisible(!patternsUnderMouse.isEmpty());
        // Name and value visibility differ: a pattern without a predicted range shows its name
        // only, and earlier colours and values stay untouched.
        value.setVisible(predictedRange != null);
        if (predictedRange == null) {
            return;
        }
        ChartColor customColor = PatternBackgroundPainter.getColor(pattern.getDirection(),
                model.getPatternDisplayParameters());
        Color color = customColor.getColor(laf.getPaletteLookAndFeel());
        name.setForeground(color);
        value.setForeground(color);
        // The value labels get the colour directly here, while the separator follows the panel
        // through its null foreground.
        from.setForeground(color);
        to.setForeground(color);
        final double start = predictedRange.getStartPoint().getValue();
        final double end = predictedRange.getEndPoint().getValue();
        // Endpoints are ordered so the text always runs low to high; before formatting, start 1.25
        // and end 1.10 become from 1.10 and to 1.25.
        final double min = Math.min(start, end);
        final double max = Math.max(start, end);
        final ChartFormatter formatter = converters.getYFormatter(null);
        from.setValue(formatter.formatValue(min));
        to.setValue(formatter.formatValue(max));
    }

    @Override
    public JComponent getNameComponent() {
        return name;
    }

    @Override
    public JComponent getValueComponent() {
        return value;
    }
}

/*
 * Shows the predicted price range of the classic pattern under the crosshair as a status string
 * entry, formatted low .. high and coloured by the pattern's direction. The constructor fills the
 * wrapped panel with two value labels around a separator, whose null foreground lets it inherit
 * the panel colour. update runs the base update and installs the fractional pips look and feel. It
 * then asks the shared runtime data for patterns at the mouse point and fills in the values only
 * when the first pattern has a predicted range.
 */
package com.fenvetro.toschart.patterns.databox;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.mixins.ClassicPatternsRuntimeData;
import com.fenvetro.toschart.patterns.mixins.PatternBackgroundPainter;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.Direction;
import com.fenvetro.toschart.patterns.model.PatternPredictedRange;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ClassicPatternValueStatusStringItem<L extends PatternsLafOwner> extends StatusStringItem<JPanel, L> {
    private final ClassicPatternsRuntimeData runtimeData;
    private final ClassicPatternStorableModel model;
    private final ValueLabel from;
    private final ValueLabel to;
    private final ConvertersAndFormatters converters;

    public ClassicPatternValueStatusStringItem(
            ClassicPatternsRuntimeData runtimeData,
            ClassicPatternStorableModel model,
            ConvertersAndFormatters converters
    ) {
        // FlowLayout with zero gaps places the from value, separator and to value side by side
        // with no spacing.
        super(new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)));
        this.converters = converters;
        this.runtimeData = runtimeData;
        this.model = model;
        from = new ValueLabel();
        to = new ValueLabel();

        JPanel panel = getOriginal();
        panel.add(from);
        final JLabel result = new JLabel(" .. ");
        result.setForeground(null);
        panel.add(result);
        panel.add(to);
    }
    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        super.update(chartItem, mousePoint, laf);
        final FractionalPipsLookAndFeel fractionalPipsLaf = laf.getFractionalPipsLookAndFeel();
        // Installed on each update, before the lookup, so the labels carry the current look and
        // feel even while hidden.
        from.installLaf(fractionalPipsLaf);
        to.installLaf(fractionalPipsLaf);
        // Lookup only runs while the crosshair is in the current subgraph; elsewhere the empty
        // list hides the entry.
        List<ClassicPattern> patternsUnderMouse = mousePoint.getLocation() == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH ? runtimeData.getPatternUnderMouse(model, mousePoint.toPoint(), converters) : Collections.emptyList();
        ClassicPattern pattern = patternsUnderMouse.isEmpty() ? null : patternsUnderMouse.get(0);
        PatternPredictedRange predictedRange = pattern == null ? null : pattern.getPredictedRange();
        // Unlike the name item, visibility needs a predicted range on the first pattern; a pattern
        // without one hides the entry and leaves the old values in place.
        getComponent().setVisible(predictedRange != null);
        if (predictedRange != null) {
            Direction direction = pattern.getDirection();
            final ChartColor customColor = PatternBackgroundPainter.getColor(direction, model.getPatternDisplayParameters());
            final Color color = customColor.getColor(laf.getPaletteLookAndFeel());
            (getOriginal()).setForeground(color);
            // The panel colour reaches the separator through its null foreground; the value labels
            // are coloured directly.
            from.setForeground(color);
            to.setForeground(color);
            final double start = predictedRange.getStartPoint().getValue();
            final double end = predictedRange.getEndPoint().getValue();
            // Ordering makes the text run low to high regardless of direction: start 50.0 and end
            // 42.5 give from 42.5 and to 50.0 before formatting.
            final double min = Math.min(start, end);
            final double max = Math.max(start, end);
            final ChartFormatter formatter = converters.getYFormatter(null);
            from.setValue(formatter.formatValue(min));
            to.setValue(formatter.formatValue(max));
        }
    }
}

/*
 * Shows one floating data box row for the classic pattern under the crosshair: its name and, when
 * the pattern has a predicted range, that range as low .. high. The constructor builds the name
 * label and a value panel of two value labels around a separator. update refreshes visibility,
 * colour and text on each crosshair move. Pattern lookup goes through the shared runtime data,
 * using the model and converters given at construction.
 */
package com.fenvetro.toschart.patterns.databox;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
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
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ClassicPatternDataBoxRow<L extends PatternsLafOwner> implements FloatingDataBoxRow<L> {
    private final JLabel name = new JLabel();
    private final JPanel value = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    private final ValueLabel from;
    private final ValueLabel to;

    private final ClassicPatternsRuntimeData runtimeData;
    private final ClassicPatternStorableModel model;
    private final ConvertersAndFormatters converters;

    public ClassicPatternDataBoxRow(
            ClassicPatternsRuntimeData runtimeData,
            ClassicPatternStorableModel model,
            ConvertersAndFormatters converters
    ) {
        this.runtimeData = runtimeData;
        this.model = model;
        this.converters = converters;
        // The pattern name is trimmed with UiUtils.trimToLength to a length of 22 before display.
        String text = UiUtils.trimToLength(model.getName().getName(), 22);
        name.setText(text);

        from = new ValueLabel();
        to = new ValueLabel();

        value.add(from);
        final JLabel middle = new JLabel(" .. ");
        value.add(middle);
        value.add(to);

        // A null foreground makes each label inherit its parent's colour, so setting the value
        // panel's foreground in update recolours the separator and both values at once.
        middle.setForeground(null);
        from.setForeground(null);
        to.setForeground(null);
    }
    @Override
    public JComponent getNameComponent() {
        return name;
    }

    @Override
    public JComponent getValueComponent() {
        return value;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        FractionalPipsLookAndFeel fractionalPipsLaf = laf.getFractionalPipsLookAndFeel();
        from.installLaf(fractionalPipsLaf);
        to.installLaf(fractionalPipsLaf);
        // Patterns are only looked up when the crosshair is in this subgraph; elsewhere the empty
        // list hides both the name and the value.
        List<ClassicPattern> patternsUnderMouse = mousePoint.getLocation() == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH ? runtimeData.getPatternUnderMouse(model, mousePoint.toPoint(), converters) : Collections.emptyList();
        // Only the first pattern returned is shown, even if several lie under the mouse.
        ClassicPattern pattern = patternsUnderMouse.isEmpty() ? null : patternsUnderMouse.get(0);
        PatternPredictedRange predictedRange = pattern == null ? null : pattern.getPredictedRange();
        name.setVisible(!patternsUnderMouse.isEmpty());
        // The name can show alone when the first pattern has no predicted range; colours and
        // values are then left as the last update that had a range set them.
        value.setVisible(predictedRange != null);
        if (predictedRange == null) {
            return;
        }
        Direction direction = pattern.getDirection();
        // Colour is chosen from the pattern's direction and the model's display parameters, then
        // resolved against the palette look and feel.
        ChartColor customColor = PatternBackgroundPainter.getColor(direction, model.getPatternDisplayParameters());
        Color color = customColor.getColor(laf.getPaletteLookAndFeel());
        name.setForeground(color);
        value.setForeground(color);
        final double start = predictedRange.getStartPoint().getValue();
        final double end = predictedRange.getEndPoint().getValue();
        // Ordering the endpoints makes the range read low to high whatever its direction: start
        // 105.2 and end 101.7 show as 101.7 .. 105.2.
        final double min = Math.min(start, end);
        final double max = Math.max(start, end);
        final ChartFormatter formatter = converters.getYFormatter(null);
        from.setValue(formatter.formatValue(min));
        to.setValue(formatter.formatValue(max));
    }
}

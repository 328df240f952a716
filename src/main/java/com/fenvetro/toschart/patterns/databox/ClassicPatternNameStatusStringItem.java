/*
 * Shows the name of the classic pattern under the crosshair as a status string entry, coloured by
 * the pattern's direction. The wrapped label gets the model name once, at construction. update
 * first runs the base class update, then asks the shared runtime data for patterns at the mouse
 * point and toggles the entry's visibility.
 */
package com.fenvetro.toschart.patterns.databox;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.mixins.ClassicPatternsRuntimeData;
import com.fenvetro.toschart.patterns.mixins.PatternBackgroundPainter;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.Direction;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;

public class ClassicPatternNameStatusStringItem<L extends PatternsLafOwner> extends StatusStringItem<JLabel, L> {
    private final ClassicPatternsRuntimeData runtimeData;
    private final ClassicPatternStorableModel model;
    private final ConvertersAndFormatters converters;

    public ClassicPatternNameStatusStringItem(
            ClassicPatternsRuntimeData runtimeData,
            ClassicPatternStorableModel model,
            ConvertersAndFormatters converters
    ) {
        super(new JLabel());
        this.runtimeData = runtimeData;
        this.model = model;
        this.converters = converters;
        getOriginal().setText(model.getName().getName());
    }
    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        super.update(chartItem, mousePoint, laf);
        // Patterns are only queried when the crosshair is in the current subgraph; otherwise the
        // empty list hides the entry.
        List<ClassicPattern> patternsUnderMouse = mousePoint.getLocation() == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH ? runtimeData.getPatternUnderMouse(model, mousePoint.toPoint(), converters) : Collections.emptyList();
        // Only the first pattern found is used.
        ClassicPattern pattern = patternsUnderMouse.isEmpty() ? null : patternsUnderMouse.get(0);
        // Visibility depends only on a pattern being found, not on a predicted range; when none is
        // found, the previous colour is kept.
        getComponent().setVisible(pattern != null);
        if (pattern != null) {
            final Direction direction = pattern.getDirection();
            // Colour comes from the pattern direction and the model's display parameters, resolved
            // against the palette look and feel.
            final ChartColor customColor = PatternBackgroundPainter.getColor(direction, model.getPatternDisplayParameters());
            final Color color = customColor.getColor(laf.getPaletteLookAndFeel());
            getOriginal().setForeground(color);
        }
    }
}

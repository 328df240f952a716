/*
 * Base class for pattern items placed at a candle index in the editor; callers tell candles, mixed
 * candles and trends apart through the consume and match visitors. The public paint looks up the
 * item's style, REGULAR by default, and forwards to the abstract paint with offset 0. paintDragged
 * forwards with the caller's horizontal offset and the dragged look instead. Subclasses implement
 * only the offset-aware paint, plus their underlying item and button.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.patterns.wizard.laf.PatternItemLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.function.Consumer;
import java.util.function.Function;

public abstract class CalculatedPatternItem implements Paintable, Clickable {

    private final int index;

    CalculatedPatternItem(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }

    @Override
    public void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner,
        PatternWizardStyles styles) {
        PatternItemStyle style = styles.getStyle(this, PatternItemStyle.REGULAR);
        // Offset 0 draws the item at its computed position.
        paint(g2, converters, 0, style.getLookAndFeel(lafOwner), lafOwner);
    }

    final void paintDragged(Graphics2D g2, Converters converters, int offset, PatternWizardLafOwner lafOwner) {
        // Uses getDraggedPatternItemLaf directly, which differs from the DRAGGED style, since that
        // style reads getCurrentDraggedPatternItemLaf.
        paint(g2, converters, offset, lafOwner.getPatternWizardLaf().getDraggedPatternItemLaf(), lafOwner);
    }

    abstract PatternItem getUnderlying();

    abstract PatternItemButton getButton();

    /**
     * A subclass passes itself to the consumer for its own type, as CalculatedMixedCandles does,
     * and ignores the others.
     */
    public abstract void consume(Consumer<CalculatedCandle> candleConsumer,
        Consumer<CalculatedMixedCandles> mixedCandlesConsumer, Consumer<CalculatedTrend> trendConsumer);

    public abstract <R> R match(Function<CalculatedCandle, R> candleFunction,
        Function<CalculatedMixedCandles, R> mixedCandlesFunction,
        Function<CalculatedTrend, R> trendFunction);

    public abstract void ifWithHloc(Consumer<CalculatedPatternItemWithHloc> consumer);

    abstract void paint(Graphics2D g2, Converters converters, int offset, PatternItemLaf laf,
        PatternWizardLafOwner lafOwner);

    /**
     * Styles select only the look and feel; the offset and geometry come from the paint call
     * itself.
     */
    enum PatternItemStyle implements PatternWizardStyle<CalculatedPatternItem, PatternItemStyle> {

        REGULAR {
            @Override
            PatternItemLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
                return lafOwner.getPatternWizardLaf().getRegularPatternItemLaf();
            }
        },

        HOVER {
            @Override
            PatternItemLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
                return lafOwner.getPatternWizardLaf().getHoverPatternItemLaf();
            }
        },

        DRAGGED {
            @Override
            PatternItemLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
                return lafOwner.getPatternWizardLaf().getCurrentDraggedPatternItemLaf();
            }
        };

        abstract PatternItemLaf getLookAndFeel(PatternWizardLafOwner lafOwner);
    }
}

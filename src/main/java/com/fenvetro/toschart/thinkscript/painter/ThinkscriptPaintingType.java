/*
 * Gives each thinkscript painting type a foreground and a background priority, and declares the
 * PaintLambda callback used to hand a painter, its model, a y converter and a formatter to drawing
 * code. Priorities are boxed, so a type can have a null foreground priority, as eleven of the
 * sixteen do; the other five use the same number for both passes.
 */
package com.fenvetro.toschart.thinkscript.painter;

import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;

/**
 * This enum used to identify order of painting, given by {@code foregroundPriority} and {@code backgroundPriority}.
 */
public enum ThinkscriptPaintingType {
    OVERLAPPED_VOLUME(null, 450),
    HLOC(800, 800),
    SWAMI(null, 100),
    CLOUD(900, 900),
    PLOT(1000, 1000),
    ORDER(1100, 1100),
    VERTICAL_LINE(null, 1200),
    /**
     * PROFILE_POC_VA and MONKEY_BARS_CLOSE share 240, and PROFILE_VALUES and MONKEY_BARS_VALUES
     * share 250, so priority alone does not order these pairs.
     */
    PROFILE_POC_VA(null, 240),
    PROFILE_VALUES(null, 250),
    MONKEY_BARS_POC_VA(null, 210),
    MONKEY_BARS_INITIAL_BALANCE(null, 220),
    MONKEY_BARS_OPEN(null, 230),
    MONKEY_BARS_CLOSE(null, 240),
    MONKEY_BARS_VALUES(null, 250),
    MONKEY_BARS_VOLUME(null, 205),
    VALUE_LABEL(4000, 4000);


    private final Integer foregroundPriority;
    private final Integer backgroundPriority;

    ThinkscriptPaintingType(Integer foregroundPriority, Integer backgroundPriority) {
        this.foregroundPriority = foregroundPriority;
        this.backgroundPriority = backgroundPriority;
    }

    public Integer getForegroundPriority() {
        return foregroundPriority;
    }

    public Integer getBackgroundPriority() {
        return backgroundPriority;
    }

    public interface PaintLambda<L> {
        <T> void paint(DataSequencePainter<? super L, T> painter, T model, YAxisConverter yAxisConverter,
            ChartFormatter formatter);
    }
}

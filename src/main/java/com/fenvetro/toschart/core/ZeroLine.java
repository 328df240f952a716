/*
 * Paints a horizontal line across the indicator panel at the zero-level value from the common
 * style settings. It draws only when that value is not NaN and the y axis uses percent scale.
 * Normal painting uses a 1-pixel stroke, and the highlighted pass uses 2 pixels. The mouse counts
 * as over the line when it is within 4 pixels of it. init registers a symbol listener that resets
 * the zero level when the symbol changes, and close removes that listener.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.drawings.IndicatorBasedPaintable;
import com.fenvetro.toschart.model.Highlightable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class ZeroLine extends IndicatorBasedPaintable implements Highlightable {

    private static final int WIDTH = 1;
    private boolean highlighted;
    private ModelListener<ContextEvent<?>> symbolChangedlListener;

    /**
     * init runs before setBasedOn, so the symbol listener is registered before the indicator is
     * attached.
     */
    public ZeroLine(ChartContext context, SymbolIndicator indicator) {
        init(context);
        setBasedOn(indicator);
    }

    @Override
    public void init(@NotNull ChartContext context) {
        super.init(context);
        // The listener is seeded with the current symbol, so a later event carrying the same
        // symbol does not reset the zero level.
        symbolChangedlListener = new SymbolChangeListener(context.getSymbolName());
        getContext().addListener(symbolChangedlListener);
    }

    @Override
    public void setHighlighted(boolean highlighted) {
       this.highlighted = highlighted;
    }

    @Override
    public boolean takeHighlighted() {
        return highlighted;
    }

    @Override
    public void paintIfHighlighted(Graphics2D g) {
        if (!highlighted) return;

        // Unlike paint, this pass receives no y model, so it takes the one from the based-on
        // indicator.
        YAxisModel yModel = getBasedOn().getYModel();
        double zeroLevelValue = getContext().getCommonStyleSettings().getZeroLevelValue();
        if (Double.isNaN(zeroLevelValue) || !yModel.isPersentScale())
            return;
        // Drawing on a copy keeps the stroke and color changes out of the caller's Graphics; the
        // copy is disposed after the line is drawn.
        Graphics2D g2 = (Graphics2D) g.create();
        int y = yModel.calcCoordByValue(zeroLevelValue);
        Color axisForecolor =  context.getColor(context.getCommonStyleSettings().getColorSettings().getGridTypeColor());

        g2.setStroke(new BasicStroke(2));
        g2.setColor(axisForecolor);
        g2.drawLine(0, y, getIndicatorPanel().getWidth(), y);
        g2.dispose();
    }

    @Override
    public void paint(YAxisModel yModel, Graphics2D g, JComponent host) {
        double zeroLevelValue = getContext().getCommonStyleSettings().getZeroLevelValue();
        if (Double.isNaN(zeroLevelValue) || !yModel.isPersentScale())
            return;

        Graphics2D g2 = (Graphics2D) g.create();
        int y = yModel.calcCoordByValue(zeroLevelValue);
        Color axisForecolor =  context.getColor(context.getCommonStyleSettings().getColorSettings().getGridTypeColor());

        g2.setStroke(new BasicStroke(WIDTH));
        g2.setColor(axisForecolor);
        g2.drawLine(0, y, getIndicatorPanel().getWidth(), y);
        g2.dispose();
    }

    @Override
    public boolean isHiddenZ() {
        // Any chart mode other than REGULAR hides the line.
        return !getContext().getCommonStyleSettings().getChartModeName().equals(ChartModeName.REGULAR);
    }

    @Override
    public boolean isMouseOver(Point point, YAxisModel yModel, JComponent host) {
        double zeroLevelValue = getContext().getCommonStyleSettings().getZeroLevelValue();
        if (Double.isNaN(zeroLevelValue) || !yModel.isPersentScale())
            return false;

        // Example: with the line at y=100, a point at y=103 is a hit and one at y=104 is not.
        return Math.abs(point.getY() - yModel.calcCoordByValue(zeroLevelValue)) < 4;
    }

    @Override
    public void close() {
        getContext().removeListener(symbolChangedlListener);
    }

    private class SymbolChangeListener implements ModelListener<ContextEvent<?>> {
        private String symbol;

        private SymbolChangeListener(String symbol) {
            this.symbol = symbol;
        }

        @Override
        public void onModelChange(ContextEvent<?> event) {
            if (!event.getType().equals(ContextEvent.ContextEventType.SYMBOL_CHANGED)) return;

            @SuppressWarnings("unchecked")
            ContextEvent<String> symbolEvent = (ContextEvent<String>) event;
            String newSymbol = symbolEvent.getNewValue();

            // A first non-empty symbol is only recorded. The zero level is reset only when one
            // non-empty symbol is replaced by a different non-empty one.
            if (symbol != null && !symbol.isEmpty() ) {
                // An empty new symbol is ignored and the old symbol is kept, so going A, then
                // empty, then A again causes no reset.
                if (newSymbol.isEmpty()) return;

                if (symbol.equals(newSymbol)) return;

                symbol = newSymbol;

                getContext().getCommonStyleSettings().resetZeroLevel();

            } else {
                symbol = newSymbol;
            }
        }
    }
}

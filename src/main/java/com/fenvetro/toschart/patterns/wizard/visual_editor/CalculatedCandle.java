/*
 * Represents one candle of a pattern after layout. It holds the candle's computed high, low, open
 * and close, and hands drawing and hit testing to a PaintableCandle delegate chosen in the
 * constructor. When bound, the delegate is built from the prices. Otherwise it gets only the
 * index. The Y coordinates of candle points come from mapping open and close onto the body's top,
 * bottom or centre according to the candle type. A nested button draws a menu icon at the
 * delegate's centre and keeps the painted circle for mouse hit testing.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.patterns.wizard.laf.PatternItemButtonLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternItemLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;
import com.fenvetro.toschart.patterns.wizard.model.CandleType;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public final class CalculatedCandle extends CalculatedPatternItemWithHloc {

    /**
     * The model candle; its type picks the delegate, the colors and the open/close mapping.
     */
    private final PatternItem.Candle underlying;
    private final PaintableCandle delegate;
    private final CandleCenterButton button = new CandleCenterButton();

    CalculatedCandle(int index, PatternItem.Candle candle, double high, double low, double open, double close,
                     boolean bound) {
        super(index, high, low, open, close);
        this.underlying = candle;
        // Bound prices are passed from low to high, with the lower body price first: open for UP
        // and close for DOWN. A doji gets a single body price.
        if (bound) {
            switch (underlying.getCandleType()) {
                case UP:
                    delegate = new FixedPaintableCandle(index, low, open, close, high);
                    break;
                case DOWN:
                    delegate = new FixedPaintableCandle(index, low, close, open, high);
                    break;
                case DOJI:
                    delegate = new DojiPaintableCandle(index, low, open, high);
                    break;
                default:
                    throw new IllegalStateException("Unhandled CandleType value: " + underlying.getCandleType());
            }
        } else {
            // Without bound prices the delegate receives only the index, but a doji still needs
            // its own single-line variant.
            if (underlying.getCandleType() == CandleType.DOJI) {
                delegate = new UnboundDojiPaintableCandle(index);
            } else {
                delegate = new PaintableCandle(index);
            }
        }
    }

    @Override
    PatternItem.Candle getUnderlying() {
        return underlying;
    }

    @Override
    CandleCenterButton getButton() {
        return button;
    }

    @Override
    public void consume(Consumer<CalculatedCandle> candleConsumer,
                        Consumer<CalculatedMixedCandles> mixedConsumer, Consumer<CalculatedTrend> trendConsumer) {
        // Visitor-style dispatch: a candle always takes the candle branch, and the mixed and trend
        // consumers are not called.
        candleConsumer.accept(this);
    }

    @Override
    public <R> R match(Function<CalculatedCandle, R> candleFunction,
                       Function<CalculatedMixedCandles, R> mixedFunction, Function<CalculatedTrend, R> trendFunction) {
        return candleFunction.apply(this);
    }

    @Override
    int calculateYCoordinate(CandlePointType type, YAxisConverter yConverter, FontSizeConverter fontSizeConverter) {
        switch (type) {
            case HIGH:
                return delegate.getHigh(yConverter, fontSizeConverter);
            case LOW:
                return delegate.getLow(yConverter, fontSizeConverter);
            case OPEN:
                // An UP candle opens at the body bottom and closes at the top. DOWN is the
                // reverse, and a doji's open and close both sit on its centre line.
                switch (underlying.getCandleType()) {
                    case UP:
                        return delegate.getBottom(yConverter, fontSizeConverter);
                    case DOWN:
                        return delegate.getTop(yConverter, fontSizeConverter);
                    case DOJI:
                        return delegate.getCenterY(yConverter);
                }
            case CLOSE:
                switch (underlying.getCandleType()) {
                    case UP:
                        return delegate.getTop(yConverter, fontSizeConverter);
                    case DOWN:
                        return delegate.getBottom(yConverter, fontSizeConverter);
                    case DOJI:
                        return delegate.getCenterY(yConverter);
                }
            default:
                throw new IllegalStateException("Unhandled CandlePointType value: " + type);
        }
    }

    @Override
    public int getPriority(PatternWizardStyles styles) {
        // Candles report the fixed PATTERN_ITEM priority, whereas the priority of candle points
        // follows their style.
        return PATTERN_ITEM;
    }

    @Override
    void paint(Graphics2D g2, Converters converters, int offset, PatternItemLaf laf,
               PatternWizardLafOwner lafOwner) {
        // Border and fill colors come from the candle type, and the index label is painted after
        // the body.
        delegate.paint(g2, converters, offset, underlying.getCandleType().getBorderColor(laf),
            underlying.getCandleType().getFillColor(laf), lafOwner);
        delegate.paintIndex(g2, converters, offset, laf, lafOwner);
    }

    @Override
    Clickable getPaintingDelegate() {
        return delegate;
    }

    @NonNls
    @Override
    public String toString() {
        return "CalculatedCandle{" + "index=" + getIndex() +
            ", HLOC={" + getHigh() + "," + getLow() + ", " + getOpen() + ", " + getClose() + "}" +
            ", underlying=" + underlying +
            '}';
    }

    /**
     * The button drawn at the candle body's centre. It reports NONE as its default style.
     */
    final class CandleCenterButton extends PatternItemButton {

        /**
         * Set on each paint. It stays null before the first paint, so isMouseOver returns false
         * until then.
         */
        private Shape shape;

        @Override
        public CalculatedCandle getCalculatedPatternItem() {
            return CalculatedCandle.this;
        }

        @Override
        public Point getCenter(Converters converters) {
            return delegate.getCenter();
        }

        @Override
        public void paint(Graphics2D g2, PatternItemButtonLaf laf, PatternWizardLafOwner lafOwner) {
            Point center = delegate.getCenter();
            FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
            int x = (int) center.getX();
            int y = (int) center.getY();
            // Uses the same circle routine and radius as candle points, so the button looks like
            // one.
            shape = CalculatedCandlePoint.paintCandlePoint(g2, fontSizeConverter, x, y,
                laf.getCandleButtonFillColor(), laf.getCandleButtonBorderColor());
            Icon icon = laf.getMenuIcon();
            // Offsetting by half the icon's width and height centres the icon on the circle. No
            // component is passed to paintIcon.
            icon.paintIcon(null, g2, x - icon.getIconWidth() / 2, y - icon.getIconHeight() / 2);
        }

        @Override
        Style getDefaultStyle() {
            return Style.NONE;
        }

        @Override
        public boolean isMouseOver(Point cursor, Converters converters) {
            return shape != null && shape.contains(cursor);
        }
    }
}

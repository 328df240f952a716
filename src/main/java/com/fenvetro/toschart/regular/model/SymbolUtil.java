/*
 * Collects shared item keys for a symbol's data: numeric series such as open, high, low, close,
 * volume and vwap, plus object keys for flags, the last-price bubble and palette colors. The
 * private constructor leaves the class as static fields only.
 */
package com.fenvetro.toschart.regular.model;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

public class SymbolUtil {

    public static final DoubleKey OPEN = new DoubleKey("open");
    public static final DoubleKey HIGH = new DoubleKey("high");
    public static final DoubleKey LOW = new DoubleKey("low");
    public static final DoubleKey CLOSE = new DoubleKey("close");
    public static final DoubleKey VOLUME = new DoubleKey("volume");
    public static final DoubleKey COUNT = new DoubleKey("count");
    public static final DoubleKey IMP_VOLATILITY = new DoubleKey("implied volatility");
    public static final DoubleKey VWAP = new DoubleKey("vwap");
    public static final DoubleKey OPEN_INTEREST = new DoubleKey("open interest");
    /**
     * Object keys are typed by class: this one carries a LastPriceBubbleModel, and the two Boolean
     * keys below carry flags.
     */
    public static final CommonObjectKey<LastPriceBubbleModel> LAST_PRICE_BUBBLE = new CommonObjectKey<>(LastPriceBubbleModel.class);
    public static final CommonObjectKey<Boolean> ZERO_VOLUME = new CommonObjectKey<>(Boolean.class);
    public static final DoubleKey FPL = new DoubleKey("fpl");
    public static final CommonObjectKey<Boolean> MARK_PHANTOM_BARS = new CommonObjectKey<>(Boolean.class);
    /**
     * Both color keys take PaletteBasedColor, so a ChartColor fits either one, but they are
     * separate key instances.
     */
    public static final ItemObjectKey<PaletteBasedColor> PRICE_COLORING_KEY = new ItemObjectKey<>(PaletteBasedColor.class);
    public static final ItemObjectKey<PaletteBasedColor> SYMBOL_COLOR_KEY = new ItemObjectKey<>(PaletteBasedColor.class);

    private SymbolUtil() {

    }
}

/*
 * Abstract monkey bars profile that adds fixed open, close, point of control, value area and
 * initial balance colors and a fixed open price to the shared profile geometry. Subclasses supply
 * the parts that change: the rows, the largest used value, the close price, the point of control
 * and value area indexes and the initial balance range.
 */
package com.fenvetro.toschart.thinkscript.model.profiles.monkeybars;

import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.model.profiles.DefaultChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileClosePriceValue;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileInitialBalanceValue;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileOpenPriceValue;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfilePocVaValue;

public abstract class MonkeyBarsValue extends DefaultChartProfileValue implements
        ProfileOpenPriceValue, ProfileClosePriceValue, ProfilePocVaValue, ProfileInitialBalanceValue {

    /**
     * Colors are set once by the constructor and returned by the getters without locking.
     */
    private final PaletteBasedColor openColor;
    private final PaletteBasedColor closeColor;
    private final PaletteBasedColor pocColor;
    private final PaletteBasedColor vaColor;
    private final PaletteBasedColor initBalanceColor;
    /**
     * Open price given at construction; unlike the close, nothing here updates it afterwards.
     */
    private final double open;

    protected MonkeyBarsValue(double minPrice, double maxPrice,
                              int originalItemsCount, int profileItemsCount,
                              float opacity, PaletteBasedColor openColor,
                              PaletteBasedColor closeColor, PaletteBasedColor pocColor,
                              PaletteBasedColor vaColor, PaletteBasedColor initBalanceColor,
                              double open, double priceStep, double yMin) {
            super(minPrice, maxPrice, originalItemsCount, profileItemsCount, opacity, priceStep, yMin);
        this.openColor = openColor;
        this.closeColor = closeColor;
        this.pocColor = pocColor;
        this.vaColor = vaColor;
        this.initBalanceColor = initBalanceColor;
        this.open = open;
    }

    /**
     * Returns the monkey data of one profile row.
     *
     * @param barIndex index of the profile row
     * @return a copy of the row's values
     */
    public abstract int[] getProfileItem(int barIndex);

    /**
     * Largest value any row holds; RealMonkeyBarsValue reports the highest interval plus one,
     * taken before any sign flip, so it stays positive.
     */
    public abstract int getMaxUsedValue();

    @Override
    public PaletteBasedColor getCloseColor() {
        return closeColor;
    }

    @Override
    public PaletteBasedColor getOpenColor() {
        return openColor;
    }

    @Override
    public double getOpen() {
        return open;
    }

    @Override
    public PaletteBasedColor getPocColor() {
        return pocColor;
    }

    @Override
    public PaletteBasedColor getVaColor() {
        return vaColor;
    }

    @Override
    public PaletteBasedColor getInitialBalanceColor() {
        return initBalanceColor;
    }

}

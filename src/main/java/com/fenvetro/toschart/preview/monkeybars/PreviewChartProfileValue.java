/*
 * Adapts a preview monkey-bars value into a chart profile for the volume column. The constructor
 * hands the wrapped value's price range, item counts and colors to the superclass, along with an
 * evenly divided price step. Bar widths and the point-of-control and value-area indices are read
 * from the wrapped value on each call.
 */
package com.fenvetro.toschart.preview.monkeybars;

import com.fenvetro.toschart.monkeybars.api.ToggleValueModel;
import com.fenvetro.toschart.monkeybars.api.ValueAreaModel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;

/**
 * Preview implementation of {@link SimpleChartProfileValue}
 */
public class PreviewChartProfileValue extends SimpleChartProfileValue {
    private final PreviewMonkeyBarsValue profile;
    private final double maxValue;

    /**
     * Splits the price range evenly per item, so 100 to 600 over 6 items gives about 83.33. A zero
     * item count yields infinity or NaN, not an exception.
     */
    private static double calcPriceStep(PreviewMonkeyBarsValue profile) {
        return (profile.getMaxPrice() - profile.getMinPrice()) / profile.getProfileItemsCount();
    }

    public PreviewChartProfileValue(PreviewMonkeyBarsValue profile, PaletteBasedColor color, PaletteBasedColor pocColor,
                                    ToggleValueModel<ValueAreaModel> vaModel) {
        super(profile.getMinPrice(), profile.getMaxPrice(),
            profile.getProfileItemsCount(), 100.0F,
            profile.getOriginalItemsCount(), color,
            pocColor, vaModel.isEnabled() ? vaModel.getValue().getColor() : null,
            calcPriceStep(profile), profile.getMinPrice());
        this.profile = profile;
        this.maxValue = profile.getMaxBarLength();
    }

    @Override
    public double getValue(int index) {
        // Scales the row's entry count by the wrapped value's max bar length, so a 3-entry row
        // against a max of 9 gives 0.333.
        double value = profile.getProfileItem(index).length;
        return value / maxValue;
    }

    @Override
    public int getPocIndex() {
        return profile.getPocIndex();
    }

    @Override
    public int getHighVaIndex() {
        return profile.getHighVaIndex();
    }

    @Override
    public int getLowVaIndex() {
        return profile.getLowVaIndex();
    }
}

/*
 * Describes a cloud between two series: DoubleKey instances named "cloud 1" and "cloud 2" for its
 * two values, two keys typed to PaletteBasedColor for its colors, and a border flag. Each instance
 * creates its own four keys in the constructor.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

public class CloudModel {

    private final CommonObjectKey<PaletteBasedColor> firstColorKey;
    private final CommonObjectKey<PaletteBasedColor> secondColorKey;
    private final DoubleKey first;
    private final DoubleKey second;
    private final boolean showBorder;

    /**
     * Defaults to no border.
     */
    public CloudModel() {
        this(false);
    }

    public CloudModel(boolean showBorder) {
        firstColorKey = new CommonObjectKey<>(PaletteBasedColor.class);
        secondColorKey = new CommonObjectKey<>(PaletteBasedColor.class);
        first = new DoubleKey("cloud 1");
        second = new DoubleKey("cloud 2");
        this.showBorder = showBorder;
    }

    public CommonObjectKey<PaletteBasedColor> getFirstColorCommonKey() {
        return firstColorKey;
    }

    public CommonObjectKey<PaletteBasedColor> getSecondColorCommonKey() {
        return secondColorKey;
    }

    public DoubleKey getFirst() {
        return first;
    }

    public DoubleKey getSecond() {
        return second;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    /**
     * Only the border flag carries over; the copy's four keys are new objects, not the ones this
     * model holds.
     */
    public CloudModel copy() {
        return new CloudModel(isShowBorder());
    }
}

/*
 * Tick-size converter reporting a fixed pixel height of 100; SimpleYAxisChoosingLogic uses it
 * until a real converter is created.
 */
package com.fenvetro.toschart.base;

import com.fenvetro.toschart.facade.painters.TickSizeBasedYAxisConverter;
import com.fenvetro.toschart.ticksize.CurrentTickSize;

public final class DummyYAxisConverter extends TickSizeBasedYAxisConverter {

    /**
     * Uses the same offset for top and bottom.
     */
    public DummyYAxisConverter(CurrentTickSize currentTickSize, int offset) {
        this(currentTickSize, offset, offset);
    }

    public DummyYAxisConverter(CurrentTickSize currentTickSize, int topOffset, int bottomOffset) {
        super(currentTickSize, topOffset, bottomOffset);
    }

    @Override
    public int getPixelHeight() {
        return 100;
    }
}

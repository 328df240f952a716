/*
 * Converts Y values using the tick size with top and bottom pixel offsets. It reads the pixel
 * height from the parent component each time, so the height follows the component's current size.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.ticksize.CurrentTickSize;

import javax.swing.JComponent;

public class DefaultYAxisConverter extends TickSizeBasedYAxisConverter {
    private final JComponent parent;

    /**
     * Uses one offset for both top and bottom. Note that the argument order differs from the other
     * constructor.
     */
    public DefaultYAxisConverter(final int offset, final CurrentTickSize currentTickSize, final JComponent parent) {
        this(currentTickSize, offset, offset, parent);
    }

    public DefaultYAxisConverter(final CurrentTickSize currentTickSize,
                                 final int topOffset,
                                 final int bottomOffset,
                                 final JComponent parent) {
        super(currentTickSize, topOffset, bottomOffset);
        this.parent = parent;
    }

    @Override
    public int getPixelHeight() {
        // Reads the parent's height live instead of storing it, so a resize takes effect at once.
        return parent.getHeight();
    }
}

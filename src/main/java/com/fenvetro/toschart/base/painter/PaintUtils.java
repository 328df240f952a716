/*
 * Maps a visible item index to pixel x positions through the axis converter.
 */
package com.fenvetro.toschart.base.painter;

import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.facade.painters.XAxisConverter;

public class PaintUtils {

    private PaintUtils() {
    }

    /**
     * Item i spans from index i to index i + 1; if the converter put indices 10 pixels apart,
     * index 3 would span 30 to 40.
     */
    public static ItemXBounds calculateItemXBounds(XAxisConverter xConverter, int currentIndex) {
        double xLeft = xConverter.convertVisibleIndexToCoordinate(currentIndex);
        double xRight = xConverter.convertVisibleIndexToCoordinate(currentIndex + 1);

        return new ItemXBounds(xLeft, xRight);
    }

    /**
     * Uses the half index, so the same spacing gives a center of 35 for index 3.
     */
    public static double calculateBarCenter(XAxisConverter xConverter, int currentIndex) {
        return xConverter.convertVisibleIndexToCoordinate(currentIndex + 0.5);
    }

}

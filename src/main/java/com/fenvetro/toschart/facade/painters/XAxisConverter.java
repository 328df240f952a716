package com.fenvetro.toschart.facade.painters;

/**
 * Visible index is used to perform functions of bijection from points
 * of chart (several indices above each point) to graphics coordinates and back.
 * They should be proportional to original chart item indices.
 * <p>
 * Concepts:
 * <ul>
 * <li>zoom : number of visible indices / number of pixels</li>
 * <li>origin : visible index of point in first pixel to start drawing chart items</li>
 * <li>pixel : measuring graphics coordinates</li>
 * </ul>
 * <p>
 *
 * Responsible for converting item indices between the following coordinate systems:
 *
 * chart representation :    0   1   2   3   4   5   6   7   8
 * item index           :   -   -   0   1   2   3   4   5   6   7   8   9   -
 * visible index        :                   0   1   2   3   4   5   6
 * pixel                : 0   1   2   3   4   5   6   7   8   9   10  11  12
 * <p>
 * Items have integral indices and span one visible index, so their bounds
 * also have well-defined visible index and pixel coordinates.
 * <p>
 * It is convenient to have an inverse bijection too: from
 * pixel or visible index back to chart item index.
 */
public interface XAxisConverter {
    /**
     * Items span one visible index each, so flooring the result gives the visible index of the
     * item under the pixel.
     */
    double convertCoordinateToVisibleIndex(double pixel);

    /**
     * Returns a double so that item bounds keep sub-pixel precision until they are cast, as
     * ItemXBounds does in its getters.
     */
    double convertVisibleIndexToCoordinate(double index);

    double calculateVisibleIndexWidth(int pixel);

    /** Converts the given chart item index to visible index
     *
     * @param index a chart item index
     * @return the calculated visible index
     */
    double convertIndexToVisibleIndex(double index);

    /** Gets the number of displayed pixels
     *
     * @return number of displayed pixels
     */
    int getPixelAmount();
}

package com.fenvetro.toschart.widgets.icons;

import java.awt.Polygon;

/**
 * Triangle of an order arrow inside the box whose top left corner is (x, y) and whose size is
 * width by height. VERTICAL points up or down, HORIZONTAL right or left.
 */
public enum BaseOrderArrow {
    VERTICAL {
        /**
         * Up: the tip is in the middle of the top edge and the base is the bottom edge; down is the
         * mirror image.
         */
        @Override
        public Polygon getTriangle(int x, int y, int width, int height, boolean up) {
            int tipY = up ? y : y + height;
            int baseY = up ? y + height : y;
            return new Polygon(new int[] {x, x + width / 2, x + width}, new int[] {baseY, tipY, baseY}, 3);
        }
    },
    HORIZONTAL {
        /**
         * Right: the tip is in the middle of the right edge and the base is the left edge; left is
         * the mirror image.
         */
        @Override
        public Polygon getTriangle(int x, int y, int width, int height, boolean right) {
            int tipX = right ? x + width : x;
            int baseX = right ? x : x + width;
            return new Polygon(new int[] {baseX, tipX, baseX}, new int[] {y, y + height / 2, y + height}, 3);
        }
    };

    /**
     * @param direction up for VERTICAL, right for HORIZONTAL
     */
    public abstract Polygon getTriangle(int x, int y, int width, int height, boolean direction);
}

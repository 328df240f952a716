/*
 * Shared stroke and size constants for axis drawing: a dotted one-unit stroke, a solid one-unit
 * stroke and two integer sizes.
 */
package com.fenvetro.toschart.axis;

import java.awt.BasicStroke;
import java.awt.Stroke;

public class AxisUtil {
    /**
     * Dash array {1, 5} draws one unit on and five off, starting at phase 0.
     */
    public static final Stroke DASH_STROKE = new BasicStroke(1, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER, 10,  new float[]{1, 5}, 0);
    public static final Stroke SOLID_STROKE = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
    public static final int GAP = 6;
    public static final int ENDS = 5;

    private AxisUtil() {
    }
}

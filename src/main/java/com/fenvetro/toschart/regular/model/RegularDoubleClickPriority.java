/*
 * Integer priorities for double-click handling, spaced from NOTIFICATION at 1300 down to AUTO_ZOOM
 * at 300, with every value distinct.
 */
package com.fenvetro.toschart.regular.model;

public class RegularDoubleClickPriority {

    public static final int NOTIFICATION = 1300;
    public static final int LIKEFOLIO = 1200;
    public static final int DRAWING = 1000;
    public static final int STUDY = 900;
    public static final int CORP_ACTION = 800;
    public static final int ORDER = 500;
    public static final int PATTERN = 400;

    public static final int AUTO_ZOOM = 300;

    private RegularDoubleClickPriority() {
    }
}

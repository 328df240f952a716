/*
 * Side on which GroupingPainter draws brackets; LEFT is drawn as a mirror image of RIGHT.
 */
package com.fenvetro.toschart.core.groupingarea;

public enum BracketType {
    LEFT, RIGHT
}

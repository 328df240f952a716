/*
 * Hit test: reports whether a point lies over an element using converters.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import java.awt.Point;

interface Clickable {

    boolean isMouseOver(Point p, Converters converters);

}

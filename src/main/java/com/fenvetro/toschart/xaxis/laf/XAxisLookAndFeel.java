/*
 * Shared axis look and feel plus the right expansion icon.
 */
package com.fenvetro.toschart.xaxis.laf;

import com.fenvetro.toschart.laf.AxisLookAndFeel;

import javax.swing.Icon;

public interface XAxisLookAndFeel extends AxisLookAndFeel {

    Icon getRightExpansionIcon();
}

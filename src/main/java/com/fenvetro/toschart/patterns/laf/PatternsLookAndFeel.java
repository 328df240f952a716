/*
 * Declares the hint icon and the patterns icon; DefaultPatternsLaf implements both.
 */
package com.fenvetro.toschart.patterns.laf;

import javax.swing.Icon;

public interface PatternsLookAndFeel {

    Icon getHintIcon();

    Icon getPatternsIcon();
}

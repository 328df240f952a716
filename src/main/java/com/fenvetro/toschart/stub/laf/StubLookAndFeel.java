/*
 * Icons and text color that a stub painter draws with.
 */
package com.fenvetro.toschart.stub.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface StubLookAndFeel {
    Icon getLogoIcon();

    Icon getSmallLogoIcon();

    Color getMessageColor();
}

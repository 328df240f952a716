/*
 * Declares the two icons that mark call and put options.
 */
package com.fenvetro.toschart.options.laf;

import javax.swing.Icon;

public interface OptionsLaf {
    Icon getCallIcon();
    Icon getPutIcon();
}

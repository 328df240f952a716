/*
 * Gives access to the style settings look and feel.
 */
package com.fenvetro.toschart.laf;

public interface StyleSettingsLafOwner {
  StyleSettingsLookAndFeel getStyleSettingsLookAndFeel();
}

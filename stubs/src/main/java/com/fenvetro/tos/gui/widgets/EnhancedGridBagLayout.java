// Stand-in for the trading platform's grid-bag layout.
package com.fenvetro.tos.gui.widgets;

import java.awt.GridBagLayout;

/**
 * The platform's grid-bag layout for settings panels; lays out as {@link GridBagLayout}.
 */
public class EnhancedGridBagLayout extends GridBagLayout {
}

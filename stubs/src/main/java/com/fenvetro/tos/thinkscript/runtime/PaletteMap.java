// Stand-in for the thinkScript engine's named colours of a plot.
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.data.CustomColor;

import java.util.HashMap;

/**
 * Colours of a plot by name (DefineColor of the language).
 */
public class PaletteMap extends HashMap<String, CustomColor> {
    private static final long serialVersionUID = 1L;
}

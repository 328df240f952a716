/*
 * Holds monkey bar colors in a read-only copy of the given list, so later changes to the caller's
 * list do not show and callers of getMonkeyColors cannot modify it; a null list throws
 * NullPointerException.
 */
package com.fenvetro.toschart.thinkscript.model.profiles.monkeybars;

import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThinkscriptMonkeyBarsColorSettings implements MonkeyBarsColorSettings {

    private final List<PaletteBasedColor> colors;

    public ThinkscriptMonkeyBarsColorSettings(List<PaletteBasedColor> colors) {
        this.colors = Collections.unmodifiableList(new ArrayList<>(colors));
    }

    @Override
    public List<PaletteBasedColor> getMonkeyColors() {
        return colors;
    }

}

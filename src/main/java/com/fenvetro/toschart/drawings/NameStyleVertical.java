package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.StringConstants;

/**
 * Where a vertical drawing (such as a time level) shows its name or date: not at all, at the
 * upper edge or at the lower edge of the subgraph.
 */
public enum NameStyleVertical {
    DO_NOT_SHOW(StringConstants.DO_NOT_SHOW),
    UPPER_EDGE(LocalizerHook.getString_u("toschart.drawings.NameStyleVertical.UpperEdge", "At the top")),
    LOWER_EDGE(LocalizerHook.getString_u("toschart.drawings.NameStyleVertical.LowerEdge", "At the bottom"));

    private final String name;

    NameStyleVertical(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

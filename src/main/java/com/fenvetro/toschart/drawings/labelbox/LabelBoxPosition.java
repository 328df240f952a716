/*
 * Lists where along a drawing its label box can attach. Each constant carries a localized menu
 * name, looked up once when the enum loads, with English fallback text.
 */
package com.fenvetro.toschart.drawings.labelbox;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum LabelBoxPosition {
    START(LocalizerHook.getString_u("toschart.drawings.labelbox.LabelBoxPosition.Start", "On the start")),
    LEFT(LocalizerHook.getString_u("toschart.drawings.labelbox.LabelBoxPosition.Left", "On the left")),
    RIGHT(LocalizerHook.getString_u("toschart.drawings.labelbox.LabelBoxPosition.Right", "On the right")),
    MIDDLE(LocalizerHook.getString_u("toschart.drawings.labelbox.LabelBoxPosition.Middle", "In the middle"));

    private final String menuName;

    LabelBoxPosition(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuName() {
        return menuName;
    }

    /**
     * The string form is the menu name, so any place that converts a constant to text shows that
     * localized name.
     */
    @Override
    public String toString() {
        return menuName;
    }
}

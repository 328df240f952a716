/*
 * Decides whether a drawing's label box is shown. Each constant overrides shouldShowLabelBox with
 * its own rule and carries a localized menu name. LabelBox paints nothing when the owner's current
 * mode returns false.
 */
package com.fenvetro.toschart.drawings.labelbox;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum LabelBoxShowing {
    ALWAYS(LocalizerHook.getString_u("toschart.drawings.labelbox.LabelBoxShowing.Always", "Always")) {
        @Override
        public boolean shouldShowLabelBox(LabelBoxOwner labelBoxOwner) {
            return true;
        }
    },

    ON_HOVER(LocalizerHook.getString_u("toschart.drawings.labelbox.LabelBoxShowing.OnHover", "On hover")) {
        @Override
        public boolean shouldShowLabelBox(LabelBoxOwner labelBoxOwner) {
            // Shows the box while the owner is highlighted, or while its controller is in
            // modification drawing mode or in modification mode.
            if (labelBoxOwner.takeHighlighted()) {
                return true;
            }
            if (labelBoxOwner.takeController().isModificationDrawingMode()) {
                return true;
            }
            return labelBoxOwner.takeController().isModificationMode();
        }
    },

    NEVER(LocalizerHook.getString_u("toschart.drawings.labelbox.LabelBoxShowing.Never", "Never")) {
        @Override
        public boolean shouldShowLabelBox(LabelBoxOwner labelBoxOwner) {
            return false;
        }
    };

    private final String menuName;

    LabelBoxShowing(String menuName) {
        this.menuName = menuName;
    }

    public abstract boolean shouldShowLabelBox(LabelBoxOwner labelBoxOwner);

    public String getMenuName() {
        return menuName;
    }

    /**
     * The string form is the menu name.
     */
    @Override
    public String toString() {
        return menuName;
    }
}

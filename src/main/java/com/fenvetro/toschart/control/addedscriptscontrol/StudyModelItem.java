/*
 * Pairs a study's indicator model with two flags for the added-studies list. The invalid flag is
 * fixed at construction and turns the row red; the changed flag, held by the superclass, appends
 * an asterisk to the row text.
 */
package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.toschart.regular.widgets.clickablelist.ChangeableListModelItem;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

public class StudyModelItem extends ChangeableListModelItem<ThinkscriptIndicatorModel> {
    private final boolean invalid;

    public StudyModelItem(ThinkscriptIndicatorModel model, boolean invalid, boolean changed) {
        super(model, changed);
        this.invalid = invalid;
    }

    public boolean isInvalid() {
        return invalid;
    }
}

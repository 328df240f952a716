/*
 * Callbacks that menu items invoke on one indicator model at a time to edit it, remove it, or
 * switch its left-axis use.
 */
package com.fenvetro.toschart.thinkscript.menu;

import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

public interface ScriptActionsPerformer {
    void formatModel(ThinkscriptIndicatorModel model);

    void removeIndicator(ThinkscriptIndicatorModel model);

    void changeLeftAxis(ThinkscriptIndicatorModel model);
}

/*
 * Declares init, through which a controller receives the function call text to show.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.controller;

import com.fenvetro.tos.thinkscript.script.FunctionCallStack;

public interface InspectorContextPanelController {
    void init(FunctionCallStack.FunctionText f);
}

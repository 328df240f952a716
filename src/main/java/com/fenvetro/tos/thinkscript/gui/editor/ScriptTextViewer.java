/*
 * A ScriptTextPane built from the given look-and-feel and the language strategy's function
 * provider, with clearErrors overridden to do nothing.
 */
package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.gui.ScriptTextPane;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.script.ScriptType;

public class ScriptTextViewer extends ScriptTextPane {

    public ScriptTextViewer(LanguageStrategy languageStrategy, ScriptType scriptType, ThinkScriptLaf lookAndFeel) {
        super(lookAndFeel, languageStrategy.getFunctionProvider());
    }

    @Override
    protected void clearErrors() {}
}

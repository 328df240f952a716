/*
 * Answers script-name and script-body lookups from the delegate collection first. The user-defined
 * source is consulted only when the delegate returns null, so the delegate wins when both know a
 * name.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;

public class ScriptCollectionWithUserScripts implements ScriptCollection {
    private final ScriptCollection delegate;
    private final ScriptSource userDefined;

    public ScriptCollectionWithUserScripts(ScriptCollection delegate, ScriptSource userDefined) {
        this.delegate = delegate;
        this.userDefined = userDefined;
    }

    @Override
    public String getRealName(String anyCaseName) {
        String realName = delegate.getRealName(anyCaseName);
        if (realName != null) {
            return realName;
        }
        // Returns whatever the user source gives, which may also be null.
        return userDefined.getRealName(anyCaseName);
    }

    @Override
    public String getBody(String anyCaseName) {
        String sourceCode = delegate.getBody(anyCaseName);
        if (sourceCode != null) {
            return sourceCode;
        }
        return userDefined.getBody(anyCaseName);
    }
}

// Stand-in for the thinkScript engine's collection of the studies a script may reference by name.
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;

/**
 * The predefined studies, looked up by name in any case.
 */
public final class ServerStudyHolder implements ScriptCollection {
    private static final ServerStudyHolder INSTANCE = new ServerStudyHolder();

    private ServerStudyHolder() {
    }

    public static ServerStudyHolder getInstance() {
        return INSTANCE;
    }

    @Override
    public String getRealName(String anyCaseName) {
        return PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION.getRealName(anyCaseName);
    }

    @Override
    public String getBody(String anyCaseName) {
        return PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION.getBody(anyCaseName);
    }
}

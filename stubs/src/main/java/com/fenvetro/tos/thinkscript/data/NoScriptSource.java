// Stand-in for the thinkScript engine's empty script source.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.script.ScriptType;

import java.util.Collections;
import java.util.Set;

/**
 * A script source without scripts.
 */
public final class NoScriptSource implements ScriptSource {
    public static final NoScriptSource INSTANCE = new NoScriptSource();

    private NoScriptSource() {
    }

    @Override
    public Set<String> names() {
        return Collections.emptySet();
    }

    @Override
    public ScriptType getType(String name) {
        return null;
    }

    @Override
    public String getRealName(String anyCaseName) {
        return null;
    }

    @Override
    public String getBody(String anyCaseName) {
        return null;
    }
}

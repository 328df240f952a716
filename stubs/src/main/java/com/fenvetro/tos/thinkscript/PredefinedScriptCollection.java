// Stand-in for the collection of the platform's predefined thinkScript studies.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;

import org.jetbrains.annotations.Nullable;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The predefined studies and strategies by name (any case), with their bodies from {@link ScriptUtils}.
 */
public final class PredefinedScriptCollection implements ScriptCollection {
    public static final PredefinedScriptCollection PREDEFINED_SCRIPT_COLLECTION = new PredefinedScriptCollection();

    private volatile Map<String, Map.Entry<String, String>> scripts;

    private PredefinedScriptCollection() {
    }

    private Map<String, Map.Entry<String, String>> scripts() {
        if (scripts == null) {
            Map<String, Map.Entry<String, String>> map = new TreeMap<>();
            for (Map.Entry<String, String> e : ScriptUtils.getPredefinedScripts().entrySet())
                map.put(e.getKey().toLowerCase(Locale.ROOT), e);
            scripts = map;
        }
        return scripts;
    }

    @Nullable
    @Override
    public String getRealName(String anyCaseName) {
        Map.Entry<String, String> e = anyCaseName == null ? null : scripts().get(anyCaseName.toLowerCase(Locale.ROOT));
        return e == null ? null : e.getKey();
    }

    @Nullable
    @Override
    public String getBody(String anyCaseName) {
        Map.Entry<String, String> e = anyCaseName == null ? null : scripts().get(anyCaseName.toLowerCase(Locale.ROOT));
        return e == null ? null : e.getValue();
    }
}

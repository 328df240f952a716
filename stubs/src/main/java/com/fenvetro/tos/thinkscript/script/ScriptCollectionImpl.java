// Stand-in for a collection of some of the predefined scripts of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;

import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The predefined scripts of the given names.
 */
public class ScriptCollectionImpl implements ScriptCollection {
    private final Map<String, String> names = new TreeMap<>();

    public ScriptCollectionImpl(Collection<String> scriptNames) {
        for (String name : scriptNames)
            names.put(name.toLowerCase(Locale.ROOT), name);
    }

    @Nullable
    @Override
    public String getRealName(String anyCaseName) {
        String name = anyCaseName == null ? null : names.get(anyCaseName.toLowerCase(Locale.ROOT));
        return name == null ? null : PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION.getRealName(name);
    }

    @Nullable
    @Override
    public String getBody(String anyCaseName) {
        String name = getRealName(anyCaseName);
        return name == null ? null : PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION.getBody(name);
    }
}

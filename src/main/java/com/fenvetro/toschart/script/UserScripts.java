/*
 * Holds a case-insensitive map from script name to ScriptEssence, plus a transient reverse index
 * from each essence's own name to its map key. The reverse index is rebuilt only when the whole
 * map is replaced through the setter. The risk-agree accessors report false and ignore writes.
 */
package com.fenvetro.toschart.script;

import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;

/**
 * Deprecated holder of user scripts (see {@link ScriptEssence}).
 * Kept for reading old configurations.
 */
@Deprecated()
public class UserScripts {
    /**
     * Saved scripts keyed by name.
     */
    private Map<String, ScriptEssence> scriptEssences = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Being transient, this index is not serialized. Only setScriptName2Body fills it, so changes
     * made through the map returned by the getter do not reach it.
     */
    private final transient Map<String, String> currentNames = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    @Deprecated()
    public Map<String, ScriptEssence> getScriptName2Body() {
        return this.scriptEssences;
    }

    @Deprecated()
    public void setScriptName2Body(Map<String, ScriptEssence> scriptEssenceMap) {
        // The caller's map is stored as given, so its own key ordering and case rules apply from
        // then on.
        this.scriptEssences = scriptEssenceMap;
        currentNames.clear();
        for (Map.Entry<String, ScriptEssence> entry : scriptEssenceMap.entrySet()) {
            // Essence names that match case-insensitively collide here, and the later entry in
            // iteration order wins.
            currentNames.put(entry.getValue().getName(), entry.getKey());
        }
    }

    @Deprecated()
    public boolean isRiskAgree() {
        return false;
    }

    @Deprecated()
    public void setRiskAgree(boolean riskAgree) {
    }

    @Override
    @NonNls
    public String toString() {
        return "UserScripts{" +
               "size=" + scriptEssences.size() +
               '}';
    }
}

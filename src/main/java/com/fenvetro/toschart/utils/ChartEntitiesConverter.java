/*
 * Converts chart scripts in both directions between the model-side ChartScript and the
 * ScriptCode/ScriptEssence pair used by the script layer, mapping between the two script type
 * enums. Both type mappings throw IllegalArgumentException on a type they cannot map, so a
 * conversion either fully succeeds or throws.
 */
package com.fenvetro.toschart.utils;

import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.model.ChartScript;
import com.fenvetro.toschart.script.ScriptEssence;

import java.util.Collection;
import java.util.stream.Collectors;

public class ChartEntitiesConverter {

    private ChartEntitiesConverter() {
    }

    /**
     * Builds the essence from the script's uuid, code and mapped type, then wraps it with the
     * script's name. An unmappable type throws before anything is built.
     */
    public static ScriptCode convertChartScript(ChartScript script) {
        ScriptType scriptType = convertChartScriptType(script.getType());
        ScriptEssence scriptEssence = new ScriptEssence(script.getUuid(), script.getCode(), scriptType);
        return new ScriptCode(script.getName(), scriptEssence);
    }

    /**
     * Maps the elements in iteration order into a new list. One unmappable element aborts the
     * whole conversion with the exception.
     */
    public static Collection<ScriptCode> convertChartScriptCollection(Collection<ChartScript> scriptCollection) {
        return scriptCollection.stream().map(ChartEntitiesConverter::convertChartScript).collect(Collectors.toList());
    }

    /**
     * The type is mapped before the ChartScript is built, so a ScriptType.BOTH essence throws
     * instead of producing a partial object.
     */
    public static ChartScript convertScriptCode(ScriptCode scriptCode) {
        ScriptEssence essence = scriptCode.getEssence();
        ChartScript.Type type = convertScriptType(essence.takeScriptType());
        return new ChartScript(essence.getName(), scriptCode.getCurrentName(), type, essence.getBody());
    }

    private static ScriptType convertChartScriptType(ChartScript.Type srcType) {
        // A switch on a null enum throws NullPointerException, not the IllegalArgumentException
        // from the default branch.
        switch (srcType) {
            case STUDY: {
                return ScriptType.STUDY;
            }
            case STRATEGY: {
                return ScriptType.STRATEGY;
            }
            default: {
                throw new IllegalArgumentException("Unknown script type: " + srcType);
            }
        }
    }

    private static ChartScript.Type convertScriptType(ScriptType srcType) {
        // The == chain lets null fall through to the last branch, which reports "Unknown script
        // type: null".
        if (srcType == ScriptType.STUDY) {
            return ChartScript.Type.STUDY;
        } else if (srcType == ScriptType.STRATEGY) {
            return ChartScript.Type.STRATEGY;
        } else if (srcType == ScriptType.BOTH) {
            throw new IllegalArgumentException("Scripts with type \"BOTH\" are not supported");
        } else {
            throw new IllegalArgumentException("Unknown script type: " + srcType);
        }
    }
}

// Stand-in for the thinkScript engine's constant families of the inputs of a script.
package com.fenvetro.tos.thinkscript.data;

import java.util.HashMap;
import java.util.Map;

/**
 * For each input whose default is a constant of the language, the family of that constant
 * (e.g. input period = AggregationPeriod.DAY has the family "AggregationPeriod").
 */
public class ConstInputsData {
    private final Map<String, String> familyByInput = new HashMap<>();

    public void registerInputFamily(String inputName, String familyName) {
        familyByInput.put(inputName, familyName);
    }

    /** The family of the constant input of that name, or null. */
    public String getFamilyNameByPropertyName(String inputName) {
        return familyByInput.get(inputName);
    }
}

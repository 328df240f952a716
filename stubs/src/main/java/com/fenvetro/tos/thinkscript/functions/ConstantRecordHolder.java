// Stand-in for the table of constants of the thinkScript engine.
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Constants by their full names in lower case.
 */
public class ConstantRecordHolder {
    /** The constants by lower-case full name, in the order they were registered. */
    public final Map<String, ConstantRecord> map = new LinkedHashMap<>();

    public void registerConstant(ConstantRecord record) {
        map.put(record.getConstantName().toLowerCase(Locale.ROOT), record);
    }

    /** The constant of that full name (any case), or null after telling the holder of the error. */
    @Nullable
    public ConstantRecord processConstant(String text, ErrorHolder errors, Token token) {
        ConstantRecord record = map.get(text.toLowerCase(Locale.ROOT));
        if (record == null)
            errors.addError(new ScriptingException("No such constant: " + text, token));
        return record;
    }

    /** The constants of a family (any case) by their names in it. */
    public Map<String, ConstantRecord> getConstantsByFamily(String family) {
        Map<String, ConstantRecord> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (ConstantRecord record : map.values()) {
            if (record.getFamily().equalsIgnoreCase(family))
                result.put(record.getName(), record);
        }
        return result;
    }
}

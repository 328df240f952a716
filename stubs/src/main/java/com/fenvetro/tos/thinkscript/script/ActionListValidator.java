// Stand-in for the check of a recorded parse of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

/**
 * Checks that a recorded parse is whole: no missing records, and (when strict) no invalid parts.
 */
public final class ActionListValidator {
    private ActionListValidator() {
    }

    /**
     * @throws IllegalStateException when a record is missing, or when strict and a record is INVALID
     */
    public static void validate(ListActionRecord list, boolean strict) {
        for (int i = 0; i < list.size(); i++) {
            ActionRecord record = list.get(i);
            if (record == null || record.getAction() == null)
                throw new IllegalStateException("Missing record at " + i);
            if (strict && record.getAction() == IContext.Action.INVALID)
                throw new IllegalStateException("Invalid record at " + i);
        }
    }
}

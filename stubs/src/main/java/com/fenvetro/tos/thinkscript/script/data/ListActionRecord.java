// Stand-in for a list of parse events of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script.data;

import com.fenvetro.tos.thinkscript.script.ActionRecord;

/**
 * Parse events in text order.
 */
public interface ListActionRecord extends Iterable<ActionRecord> {
    ActionRecord get(int index);

    int size();
}

// Stand-in for the transformer of the thinkScript engine that links operations to their operands.
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

/**
 * The plain parse already keys the operands of an operation under it, so the parse stays as it is.
 */
public final class OperationLinker {
    private OperationLinker() {
    }

    public static ListActionRecord process(ListActionRecord list) {
        return list;
    }
}

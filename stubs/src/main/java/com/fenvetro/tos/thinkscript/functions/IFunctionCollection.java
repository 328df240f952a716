// Stand-in for a table of functions of the thinkScript engine.
package com.fenvetro.tos.thinkscript.functions;

import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * Function records by script name (any case).
 */
public interface IFunctionCollection {
    /** Adds the record under its script name. */
    void addFunction(FunctionRecord record);

    /** Puts the record under the name, replacing any record of that name. */
    void put(String name, FunctionRecord record);

    @Nullable
    FunctionRecord get(String name);

    Collection<FunctionRecord> values();
}

// Stand-in for the function table of a language of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * The functions that scripts of a language may call.
 */
public interface IFunctionProvider {
    /** Whether a function of that name (any case) exists. */
    boolean contains(String name);

    /** The function the token names (any case), or null. */
    @Nullable
    FunctionImpl getFunctionRecordIfExists(Token name);

    Collection<FunctionImpl> getAllFunctionRecords();
}

// Stand-in for the result of a plain parse of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

/**
 * The events of a parse and its errors.
 */
public interface IParsingResult {
    ListScriptingException getErrors();

    ListActionRecord getList();
}

/*
 * Provides a static assertValue with a condition parameter and a message defaulting to "Assert
 * failed".
 */
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class FakeAssertionFunction {

    private FakeAssertionFunction() {
    }

    /**
     * The body is empty, so calls return without checking the condition or reading the message.
     */
    public static void assertValue(@FunctionParameterName("condition") final boolean value,
        @FunctionParameterName("message") @DefaultStringValue("\"Assert failed\"") final Any message)
        throws ThinkScriptArgumentException {
    }

}

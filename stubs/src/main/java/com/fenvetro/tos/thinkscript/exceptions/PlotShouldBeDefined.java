// Stand-in for a compile error of the thinkScript engine.
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

/**
 * A plot declared without a value.
 */
public class PlotShouldBeDefined extends ScriptingException {
    public PlotShouldBeDefined(String message) {
        super(message, null);
    }

    public PlotShouldBeDefined(String message, Token token) {
        super(message, token);
    }
}

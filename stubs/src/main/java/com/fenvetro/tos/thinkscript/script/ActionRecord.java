// Stand-in for one recorded parse event of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

/**
 * One event of a parse: its action, its key, its main tokens and object, and the arguments of its callback.
 */
public class ActionRecord {
    private final IContext.Action action;
    private final ActionKey key;
    private final Token token;
    private final Token token2;
    private final Object o;
    private final Object[] args;

    public ActionRecord(IContext.Action action, ActionKey key, Token token, Token token2, Object o, Object... args) {
        this.action = action;
        this.key = key;
        this.token = token;
        this.token2 = token2;
        this.o = o;
        this.args = args;
    }

    public IContext.Action getAction() {
        return action;
    }

    public ActionKey getKey() {
        return key;
    }

    /** The main token (the name, the number, the syntactic token). */
    public Token getToken() {
        return token;
    }

    /** The second token (e.g. the name after the object of a call). */
    public Token getToken2() {
        return token2;
    }

    /** The event's object (e.g. the operator of an operation). */
    public Object getO() {
        return o;
    }

    /** The arguments of the callback of the action. */
    Object[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return action + (token == null ? "" : " " + token.image);
    }
}

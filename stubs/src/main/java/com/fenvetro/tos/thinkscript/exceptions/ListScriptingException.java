// Stand-in for the list of compile errors of the thinkScript engine.
package com.fenvetro.tos.thinkscript.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A growable list of script errors.
 */
public class ListScriptingException implements IListScriptingException {
    private final List<ScriptingException> list = new ArrayList<>();

    public static ListScriptingException emptyList() {
        return new ListScriptingException();
    }

    public static ListScriptingException singletonList(ScriptingException e) {
        ListScriptingException result = new ListScriptingException();
        result.add(e);
        return result;
    }

    public void add(ScriptingException e) {
        list.add(e);
    }

    @Override
    public List<ScriptingException> values() {
        return list;
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public ScriptingException get(int index) {
        return list.get(index);
    }

    @Override
    public String toString() {
        return list.toString();
    }
}

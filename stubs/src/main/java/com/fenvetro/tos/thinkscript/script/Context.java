// Stand-in for the replay of recorded parse events of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Replays recorded events onto a receiver by calling the callback of each record's action.
 */
public final class Context {
    private static final Map<IContext.Action, Method> CALLBACKS = new HashMap<>();

    static {
        for (IContext.Action action : IContext.Action.values()) {
            if (action.getCallback() == null)
                continue;
            for (Method m : IContext.class.getMethods()) {
                if (m.getName().equals(action.getCallback()))
                    CALLBACKS.put(action, m);
            }
        }
    }

    private Context() {
    }

    public static void processRecords(IContext context, ListActionRecord list) {
        for (int i = 0; i < list.size(); i++)
            processRecord(list.get(i), context, i);
    }

    /** Calls the callback of the record's action on the receiver; actions without a callback are skipped. */
    public static void processRecord(ActionRecord record, IContext context, int index) {
        if (context instanceof NoCommentsFormatter)
            ((NoCommentsFormatter) context).take(record);
        Method m = CALLBACKS.get(record.getAction());
        if (m == null)
            return;
        try {
            m.invoke(context, record.getArgs());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            if (cause instanceof Error)
                throw (Error) cause;
            throw new IllegalStateException("Record " + index + " " + record, cause);
        }
    }
}

// Stand-in for the per-thread operation trace of the maker's utility library.
package com.fenvetro.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps, per thread, the stack of operations being run.
 */
public class ThreadLocalLog {
    private static final ThreadLocal<Deque<String>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private ThreadLocalLog() {}

    /**
     * Marks the start of an operation on this thread without logging it.
     */
    public static void quietEnter(String operation) {
        STACK.get().push(operation);
    }

    /**
     * Marks the end of the innermost operation on this thread.
     */
    public static void quietLeave() {
        STACK.get().poll();
    }
}

// Stand-in for the trading platform's guard against listener feedback loops.
package com.fenvetro.tos.gui.util;

/**
 * Marks code that changes a widget programmatically: listeners check {@link #busy()} and ignore
 * the events such code causes. Enter and leave calls nest.
 */
public class EventController {

    private int depth;

    public void enter() {
        depth++;
    }

    public void leave() {
        if (depth > 0)
            depth--;
    }

    public boolean busy() {
        return depth > 0;
    }
}

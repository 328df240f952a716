/*
 * A WindowAdapter that also accepts pin toggles and ignores them, so subclasses override only what
 * they need.
 */
package com.fenvetro.toschart.widgets.window;

import com.fenvetro.toschart.widgets.PinActionListener;

import java.awt.event.WindowAdapter;

public class PinableWindowAdapter extends WindowAdapter implements PinActionListener {
    @Override
    public void onPin(boolean pinned) {
        /* do nothing */
    }
}

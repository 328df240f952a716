/*
 * An undecorated, resizable JDialog whose own title panel is the drag-to-move area; the builder
 * places that panel and wires up the mouse handling. setTitle updates both the dialog title and
 * the visible label.
 */
package com.fenvetro.toschart.widgets.window;

import java.awt.Point;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

final class UndecoratedDialog extends JDialog implements Resizable {
    private final UndecoratedWindowTitle titlePanel = new UndecoratedWindowTitle();

    UndecoratedDialog(Window owner) {
        super(owner);
        setUndecorated(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    @Override
    public int getResizeAreaWidth() {
        // Shares the builder's band width, so dialogs and frames resize alike.
        return UndecoratedWindowBuilder.DEFAULT_RESIZE_AREA_WIDTH;
    }

    @Override
    public void setTitle(final String s) {
        super.setTitle(s);
        titlePanel.setTitle(s);
    }

    @Override
    public boolean isOverMoveArea(final Point point) {
        return titlePanel.contains(point);
    }

    UndecoratedWindowTitle getTitlePanel() {
        return titlePanel;
    }
}

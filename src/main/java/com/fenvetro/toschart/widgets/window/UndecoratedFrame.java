/*
 * The JFrame counterpart of the dialog: its title panel is the move area, and its border band has
 * the builder's default width. setTitle changes only the visible label, while setTaskBarTitle sets
 * the native frame title. Each time the frame is shown it is brought to the front.
 */
package com.fenvetro.toschart.widgets.window;

import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

final class UndecoratedFrame extends JFrame implements Resizable {
    private final UndecoratedWindowTitle titlePanel = new UndecoratedWindowTitle();

    UndecoratedFrame() throws HeadlessException {
        setUndecorated(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                toFront();
            }
        });
    }

    @Override
    public boolean isOverMoveArea(final Point point) {
        return titlePanel.contains(point);
    }

    @Override
    public int getResizeAreaWidth() {
        return UndecoratedWindowBuilder.DEFAULT_RESIZE_AREA_WIDTH;
    }

    UndecoratedWindowTitle getTitlePanel() {
        return titlePanel;
    }

    @Override
    public void setTitle(String title) {
        titlePanel.setTitle(title);
    }

    /**
     * Sets the native window title, which the builder fills from taskBarTitle or else title.
     */
    public void setTaskBarTitle(String title) {
        super.setTitle(title);
    }
}

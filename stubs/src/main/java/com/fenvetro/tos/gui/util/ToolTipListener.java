// Stand-in for the trading platform's tooltips for clipped list cells.
package com.fenvetro.tos.gui.util;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Added to a list as component listener: when the list is shown or resized, the cell under the
 * mouse gets its full text as tooltip when the list is too narrow to show it.
 */
public class ToolTipListener extends ComponentAdapter {

    private boolean installed;

    @Override
    public void componentResized(ComponentEvent e) {
        install(e.getComponent());
    }

    @Override
    public void componentShown(ComponentEvent e) {
        install(e.getComponent());
    }

    private void install(Component c) {
        if (installed || !(c instanceof JList))
            return;
        installed = true;
        JList<?> list = (JList<?>) c;
        list.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                list.setToolTipText(clippedText(list, e.getPoint()));
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String clippedText(JList list, Point p) {
        int index = list.locationToIndex(p);
        if (index < 0)
            return null;
        Rectangle bounds = list.getCellBounds(index, index);
        if (bounds == null || !bounds.contains(p))
            return null;
        Object value = list.getModel().getElementAt(index);
        ListCellRenderer renderer = list.getCellRenderer();
        Component cell = renderer.getListCellRendererComponent(list, value, index, false, false);
        return cell.getPreferredSize().width > list.getVisibleRect().width ? String.valueOf(value) : null;
    }
}

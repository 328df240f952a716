/*
 * Builds the inherited categories panel around a list, then adjusts it. The vertical scroll bar
 * always shows and the horizontal one never does. The list gets the given renderer, and the panel
 * a line border in the given colour. A tooltip listener is added, and a mouse adapter passes
 * clicks to the supplied behaviour callbacks.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.gui.util.ToolTipListener;
import com.fenvetro.tos.gui.widgets.JListWithCategories;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ExtendedJListWithCategories<E> extends JListWithCategories<E> {

    public ExtendedJListWithCategories(String lookupTitle, JList<E> list,
                                       ListCellWithHintIconRenderer renderer, Color borderColor,
                                       ExtendedJListWithCategoriesBehaviour<E> loopbacks)
    {
        super(lookupTitle, list);
        JComponent categoriesPanel = getJPanel();
        // Relies on the superclass panel holding its scroll pane as child 1; any other layout
        // there throws here, through the index lookup or the cast.
        JScrollPane pane = (JScrollPane) categoriesPanel.getComponent(1);
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        list.setCellRenderer(renderer);
        categoriesPanel.setBorder(BorderFactory.createLineBorder(borderColor));
        list.setBorder(BorderFactory.createEmptyBorder());
        list.addComponentListener(new ToolTipListener());
        list.addMouseListener(new JListWithCategoriesMouseAdapter<>(list, renderer, loopbacks));
    }
}

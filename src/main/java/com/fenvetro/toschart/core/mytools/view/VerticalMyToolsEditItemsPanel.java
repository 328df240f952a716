/*
 * Lays out one dropdown edit button per listed item in a single stretched column and places drops
 * by vertical position. The layout is set before update() so buttons are added under
 * GridBagLayout.
 */
package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;
import com.fenvetro.toschart.core.mytools.model.MyToolsItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.AbstractButton;

/**
 * Vertical buttons implementation of {@link com.fenvetro.toschart.core.mytools.view.MyToolsEditItemsPanel}.
 */
public class VerticalMyToolsEditItemsPanel extends MyToolsEditItemsPanel {

    public VerticalMyToolsEditItemsPanel(MyToolsEditorModel model, MyToolsEditorMenuProvider provider, MyToolsLafOwner lafOwner) {
        super(model, provider, lafOwner, new MyToolsDialogDropLinePainter(lafOwner));
        setLayout(new GridBagLayout());
        update();
    }

    @Override
    protected void updateView() {
        removeAll();
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1;
        // gridx 0 with the default relative gridy stacks each button below the previous one;
        // horizontal fill and weightx 1 stretch it to the panel width.
        cons.gridx = 0;
        for (MyToolsItem item : getListedDataModel().getDataList()) {
            AbstractButton editItemButton = createDropdownButton(item);
            add(editItemButton, cons);
        }
    }

    @Override
    protected boolean shouldDropAfterItem(Rectangle itemBounds, Point dropPoint) {
        return dropPoint.getY() > itemBounds.getCenterY();
    }
}

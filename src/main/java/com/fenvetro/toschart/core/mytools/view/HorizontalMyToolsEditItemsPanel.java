package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;
import com.fenvetro.toschart.core.mytools.model.MyToolsItem;
import com.fenvetro.toschart.widgets.shrinkable.DefaultShrinkableLayoutLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableButtonLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableComponentLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutManager;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.AbstractButton;

/**
 * Panel for {@code MyToolsItem}s horizontal layout.
 */
public class HorizontalMyToolsEditItemsPanel extends MyToolsEditItemsPanel {

    /**
     * {@code HorizontalMyToolsEditItemsPanel} constructor.
     *
     * @param model    {@code MyToolsEditItemsPanel} model
     * @param provider {@code MyToolsEditorMenuProvider} provider to be used
     * @param lafOwner look and feel of MyTools
     */
    public HorizontalMyToolsEditItemsPanel(MyToolsEditorModel model, MyToolsEditorMenuProvider provider, MyToolsLafOwner lafOwner) {
        super(model, provider, lafOwner, new MyToolsPanelDropLinePainter(lafOwner));
        // Set the layout before update(), because updateView() adds each button with
        // ShrinkableConstraints, and only ShrinkableLayoutManager reads them. update() also writes
        // the current list back into the editor model.
        setLayout(new ShrinkableLayoutManager(DefaultShrinkableLayoutLogic.EVENLY));
        update();
    }

    @Override
    protected void updateView() {
        removeAll();
        // Priority starts at 100 and drops by 1 for each item, so earlier items get higher values.
        // For example, the third item gets 98, and the 101st item gets 0.
        float priority = 100f;
        for (int i = 0; i < getListedDataModel().getDataList().size(); i++) {
            MyToolsItem item = getListedDataModel().getDataList().get(i);
            AbstractButton editItemButton = createDropdownButton(item);

            // wrap item button into a shrinkable component logic
            ShrinkableComponentLogic logic = new ShrinkableButtonLogic<>(editItemButton);

            // add the item button to the panel
            add(editItemButton, new ShrinkableConstraints(logic, priority));
            priority -= 1f;
        }
    }

    @Override
    protected boolean shouldDropAfterItem(Rectangle itemBounds, Point dropPoint) {
        // A drop lands after the item only when the point is strictly right of the item's
        // horizontal center. A point exactly on the center drops before.
        return dropPoint.getX() > itemBounds.getCenterX();
    }
}

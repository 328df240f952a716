package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.toschart.core.mytools.laf.DefaultMyToolsIconProvider;
import com.fenvetro.toschart.core.mytools.laf.MyToolsIconProvider;
import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;
import com.fenvetro.toschart.core.mytools.model.MyToolsItem;
import com.fenvetro.toschart.regular.widgets.dnd.ListedDataPanelTransferHandler;
import com.fenvetro.toschart.regular.widgets.listeddatapanel.ListedDataPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Base panel for {@code MyToolsItem}s layout.
 */
public abstract class MyToolsEditItemsPanel extends ListedDataPanel<MyToolsItem, JComponent> {

    private final MyToolsEditorModel model;
    private final MyToolsLafOwner lafOwner;
    private final MyToolsEditorMenuProvider provider;
    private final MyToolsIconProvider iconProvider;

    /**
     * {@code MyToolsEditItemsPanel} constructor.
     *
     * @param model           {@code MyToolsEditItemsPanel} model
     * @param provider        {@code MyToolsEditorMenuProvider} provider to be used
     * @param lafOwner        look and feel of MyTools
     * @param dropLinePainter painter for drop line
     */
    protected MyToolsEditItemsPanel(MyToolsEditorModel model, MyToolsEditorMenuProvider provider, MyToolsLafOwner lafOwner, MyToolsDropLinePainter dropLinePainter) {
        // The panel works on the model's item list, with a transfer handler limited to MyToolsItem
        // for drag and drop.
        super(model.getItems(), ListedDataPanelTransferHandler.createFor(MyToolsItem.class), dropLinePainter);
        this.provider = provider;
        this.model = model;
        this.lafOwner = lafOwner;
        iconProvider = new DefaultMyToolsIconProvider(lafOwner);
    }

    @Override
    public void update() {
        // The model is synced from the panel's current list first, and the view is rebuilt from
        // that same list second.
        updateModel();
        updateView();
    }

    private void updateModel() {
        // Copy the list so the model gets its own list, not the panel's data list. It is presized
        // to the current count.
        List<MyToolsItem> list = new ArrayList<>(getListedDataModel().getDataList().size());
        for (MyToolsItem item : getListedDataModel().getDataList()) {
            list.add(item);
        }
        model.setItems(list);
    }

    /**
     * Updates view of {@code MyToolsItem} panel.
     */
    protected abstract void updateView();

    /**
     * Creates button for specified item that will appear in the editor panel.
     *
     * @param item the item specified
     * @return button for specified item
     */
    protected AbstractButton createDropdownButton(MyToolsItem item) {
        AbstractButton button = lafOwner.getComponentFactory().createDropdownButton();
        String itemName = item.getName();
        button.setText(itemName);
        button.setIcon(iconProvider.getIcon(item));
        button.setToolTipText(itemName);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // JPopupMenu.show needs its invoker on screen; an action fired on a hidden button
                // would fail there.
                if (!button.isShowing()) {
                    // the button is not on screen, so no menu can be shown for it
                    return;
                }

                // The index is looked up at click time, so it reflects the item's current position
                // after any drag and drop. Selection is set before the menu is created so the menu
                // acts on this item.
                int selectedIndex = indexForComponent(button);
                model.setSelectedIndex(selectedIndex);
                // The menu opens at the button's right edge, aligned with its top.
                provider.createEditMyToolMenu().show(button, button.getWidth(), 0);
            }
        });
        return button;
    }

}

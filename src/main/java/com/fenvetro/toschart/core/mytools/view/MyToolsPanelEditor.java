/*
 * Builds the editing view for my tools buttons: a panel under the shrinkable layout that holds a
 * horizontal items-editing panel followed by an add-tool dropdown button. The constructor stores
 * the model, menu provider and look-and-feel owner, then calls updateView once. getView returns
 * that inner panel, not this component itself. updateView can be called again to rebuild both
 * children from the current model.
 */
package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;
import com.fenvetro.toschart.widgets.shrinkable.DefaultShrinkableLayoutLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableButtonLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutManager;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkablePanelLogic;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Tools panel for editing my tools buttons
 */
public class MyToolsPanelEditor extends JPanel implements MyToolsEditor {

    /** Main view component. */
    private final JPanel toolsPanel;

    private final MyToolsEditorModel model;
    private final MyToolsEditorMenuProvider provider;
    private final MyToolsLafOwner lafOwner;

    public MyToolsPanelEditor(MyToolsEditorModel model, MyToolsEditorMenuProvider provider, MyToolsLafOwner lafOwner) {
        this.model = model;
        this.provider = provider;
        this.lafOwner = lafOwner;
        this.toolsPanel = new JPanel(new ShrinkableLayoutManager(DefaultShrinkableLayoutLogic.UNEVENLY));
        updateView();
    }

    @Override
    public JComponent getView() {
        return toolsPanel;
    }

    @Override
    public MyToolsEditorModel getModel() {
        return model;
    }

    @Override
    public void updateView() {
        // Both children are recreated on each call, so the add button's enabled state, fixed when
        // it is built, matches the model's item count as of this call.
        toolsPanel.removeAll();

        JPanel editPanel = new HorizontalMyToolsEditItemsPanel(model, provider, lafOwner);
        AbstractButton addMyTool = MyToolsUtils.createAddMyToolButton(lafOwner, provider, model);

        toolsPanel.add(editPanel,
            new ShrinkableConstraints(new ShrinkablePanelLogic(editPanel), 99.0F));
        toolsPanel.add(addMyTool,
            new ShrinkableConstraints(new ShrinkableButtonLogic(addMyTool), 100.0F));

        // Children were swapped on a panel that may already be shown, so layout is recomputed and
        // the old drawing repainted.
        toolsPanel.revalidate();
        toolsPanel.repaint();
    }
}

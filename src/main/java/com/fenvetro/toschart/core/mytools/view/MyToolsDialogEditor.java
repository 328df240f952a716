/*
 * Editor view for the dialog. This panel holds one tools panel at NORTH, and updateView() refills
 * it with a new vertical item panel built from the model plus an add-tool button below it.
 */
package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

class MyToolsDialogEditor extends JPanel implements MyToolsEditor {

    /**
     * Created once and attached once in initEditorView(); afterwards only its children are
     * replaced.
     */
    private final JPanel toolsPanel = new JPanel();
    private final MyToolsEditorModel model;
    private final MyToolsEditorMenuProvider provider;
    private final MyToolsLafOwner lafOwner;

    MyToolsDialogEditor(MyToolsEditorModel model, MyToolsEditorMenuProvider provider, MyToolsLafOwner lafOwner) {
        this.model = model;
        this.provider = provider;
        this.lafOwner = lafOwner;
        initEditorView();
    }

    @Override
    public JComponent getView() {
        return this;
    }

    @Override
    public void updateView() {
        toolsPanel.removeAll();
        toolsPanel.setLayout(new BorderLayout());
        toolsPanel.setOpaque(false);

        JComponent items = new VerticalMyToolsEditItemsPanel(model, provider, lafOwner);
        toolsPanel.add(items, BorderLayout.CENTER);

        AbstractButton addMyTool = MyToolsUtils.createAddMyToolButton(lafOwner, provider, model);
        toolsPanel.add(addMyTool, BorderLayout.SOUTH);

        // The children were replaced on a panel that may already be shown, so the layout and
        // painting must be refreshed.
        toolsPanel.revalidate();
        toolsPanel.repaint();
    }

    @Override
    public MyToolsEditorModel getModel() {
        return model;
    }

    private void initEditorView() {
        removeAll();
        setLayout(new BorderLayout());
        add(toolsPanel, BorderLayout.NORTH);
    }

}

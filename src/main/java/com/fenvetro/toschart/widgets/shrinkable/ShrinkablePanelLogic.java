package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Logic to represent panel with shrinkable content to a parent shrinkable layout.
 */
public class ShrinkablePanelLogic implements ShrinkableComponentLogic {
    /**
     * Layout manager of {@link #panel}
     */
    private final ShrinkableLayoutManager layout;

    /**
     * The ui panel. MUST use ShrinkableLayoutManager as the layout manager.
     */
    private final Container panel;

    /**
     * Create a shrinkable panel logic for specified panel and its layout.
     *
     * @param panel the ui panel.
     * @throws IllegalArgumentException if the panel's layout isn't an instance of ShrinkableLayoutManager.
     */
    public ShrinkablePanelLogic(JPanel panel) throws IllegalArgumentException {
        // The component argument of the logic methods is ignored. Every call goes to this panel
        // and its own layout, so the nested panel's whole state sequence becomes this component's
        // states.
        this.panel = panel;

        LayoutManager layoutManager = panel.getLayout();
        if (!(layoutManager instanceof ShrinkableLayoutManager)) {
            // Throws when the panel uses any other layout manager.
            throw new IllegalArgumentException("Unsupported layout manager: " + layoutManager.getClass().getName() + ". " +
                    "Only " + ShrinkableLayoutManager.class.getName() + " is supported.");
        }

        this.layout = (ShrinkableLayoutManager) layoutManager;
    }

    @Override
    public int getStateWidth(Component component, int stateIndex) {
        return layout.getStateWidth(panel, stateIndex);
    }

    @Override
    public void setState(Component component, int stateIndex) {
        layout.setState(panel, stateIndex);
    }

    @Override
    public int getStatesCount() {
        return layout.getStatesCount();
    }

    @Override
    public boolean hasHiddenState() {
        // A nested panel never reports a zero-width state.
        return false;
    }
}

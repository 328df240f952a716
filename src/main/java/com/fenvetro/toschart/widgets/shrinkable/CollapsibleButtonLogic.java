/*
 * Gives an AbstractButton three width states (with its text, without text, and zero) and applies
 * them by resizing the button and clearing or restoring its text. It listens to the button's own
 * property changes so that a new text or another visual change re-measures the widths. A flag
 * makes it ignore the events its own state switches cause.
 */
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

public class CollapsibleButtonLogic implements ShrinkableComponentLogic, PropertyChangeListener {
    /**
     * Index 0 holds the preferred width with text, index 1 the preferred width without text, and
     * index 2 is always 0.
     */
    private final int[] widths = new int[3];
    private String originalText;
    /**
     * True while setState runs, so the property event from its own setText call does not start
     * another re-measure.
     */
    private boolean updating;

    public CollapsibleButtonLogic(AbstractButton button) {
        originalText = button.getText();
        button.addPropertyChangeListener(this);
        fillWidths(button);
    }

    public int getStateWidth(Component component, int stateIndex) {
        return widths[stateIndex];
    }

    public int getStatesCount() {
        return widths.length;
    }

    public void setState(Component component, int stateIndex) {
        try {
            updating = true;
            AbstractButton button = (AbstractButton) component;
            button.setSize(new Dimension(widths[stateIndex], button.getHeight()));
            switch (stateIndex) {
                case 0:
                    button.setText(originalText);
                    break;
                case 1:
                case 2:
                    button.setText(null);
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected state index: " + stateIndex);
            }
        } finally {
            updating = false;
        }
    }

    public boolean hasHiddenState() {
        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (updating)
            return;
        if ("text".equals(evt.getPropertyName())) {
            // A null or unchanged text keeps the stored text, so clearing the label never erases
            // what state 0 restores.
            String newValue = (String) evt.getNewValue();
            if (originalText.equals(newValue) || newValue == null)
                return;
            originalText = newValue;
        }
        // Margin changes are skipped; any other property, including a newly stored text,
        // re-measures the widths.
        if (!"margin".equals(evt.getPropertyName())) {
            fillWidths((AbstractButton) evt.getSource());
        }
    }

    /**
     * Measures by actually switching the button: first its preferred width with text, then
     * without. It ends back in state 0, so the button shows its text after each re-measure.
     */
    private void fillWidths(AbstractButton button) {
        setState(button, 0);
        widths[0] = button.getPreferredSize().width;
        setState(button, 1);
        widths[1] = button.getPreferredSize().width;
        widths[2] = 0;
        setState(button, 0);
    }

}

/*
 * Caches one width per state of a text-bearing component: state 0 shows the saved original text,
 * state 1 clears it, and an optional state 2 keeps a width of zero. Widths are measured by
 * applying each state and reading the preferred width, and are measured again whenever the
 * component fires a property change that this class did not cause itself. Subclasses supply how
 * text is read and written.
 */
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Base class to enable UI elements to shrink by changing its text content.
 */
public abstract class SimpleShrinkableLogic<T extends JComponent> implements ShrinkableComponentLogic, PropertyChangeListener {
    private final String textChangedPropertyName;
    private final int[] widths;
    private final boolean hasHiddenState;

    private String originalText;
    private boolean updating;

    protected SimpleShrinkableLogic(T component, String textChangedPropertyName) {
        this(component, textChangedPropertyName, false);
    }

    protected SimpleShrinkableLogic(T component, String textChangedPropertyName, boolean hasHiddenState) {
        // The third slot is never written, so the hidden state always reports a width of 0.
        widths = new int[hasHiddenState ? 3 : 2];
        this.hasHiddenState = hasHiddenState;
        this.textChangedPropertyName = textChangedPropertyName;
        originalText = getText(component);

        // The listener is added before measuring, so the updating flag must stop the measurement's
        // own text changes from re-entering propertyChange.
        component.addPropertyChangeListener(this);
        fillWidths(component);
    }

    @Override
    public int getStateWidth(Component component, int stateIndex) {
        return widths[stateIndex];
    }

    @Override
    public int getStatesCount() {
        return widths.length;
    }

    @Override
    public void setState(Component component, int stateIndex) {
        try {
            // While set, propertyChange ignores events, so the setText calls below do not
            // overwrite originalText or trigger a nested re-measure; the finally block clears it
            // even if a state index is rejected.
            updating = true;

            @SuppressWarnings("unchecked")
            T typedComponent = (T) component;

            switch (stateIndex) {
                case 0:
                    applyNotShrinkedState(typedComponent);
                    break;
                case 1:
                    applyShrinkedState(typedComponent);
                    break;
                // The hidden state changes no text; its zero width comes from the widths array.
                case 2:
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected state index: " + stateIndex);
            }

        } finally {
            updating = false;
        }
    }

    @Override
    public boolean hasHiddenState() {
        return hasHiddenState;
    }

    protected void applyNotShrinkedState(T component) {
        setText(component, originalText);
    }

    protected void applyShrinkedState(T component) {
        setText(component, null);
    }

    /**
     * Recalculates state widths when a property of the component changes.
     *
     * @param evt the property change event
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (updating)
            return;

        if (textChangedPropertyName.equals(evt.getPropertyName())) {
            String newValue = (String) evt.getNewValue();

            // A null value or an unchanged text returns without re-measuring. Changes to any other
            // property, such as a font, fall through and re-measure with the same originalText.
            if (originalText.equals(newValue) || newValue == null)
                return;

            originalText = newValue;
        }

        fillWidths((T) evt.getSource());
    }

    private void fillWidths(T button) {
        // Measure widths of the shrinked and not shrinked states
        setState(button, 1);
        // The shrunk state is measured first so that the last call restores state 0, leaving the
        // component showing its full text.
        widths[1] = button.getPreferredSize().width;
        setState(button, 0);
        widths[0] = button.getPreferredSize().width;
    }

    protected abstract String getText(T component);
    protected abstract void setText(T component, String text);
}

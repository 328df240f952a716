/*
 * Gives a shrinkable component a ladder of display states that differ only in their text. State 0
 * shows the original text, the middle states show text picked by a subclass, and an optional last
 * state sets the text to null. Each state's width is measured by applying that state and reading
 * the component's preferred width, then cached for getStateWidth. The instance listens to the
 * component's property changes and remeasures on any change it did not cause itself, and it
 * records new original text when the named property changes. Subclasses must call fillWidths once
 * they are constructed, because the constructor only sizes the cache.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.toschart.widgets.shrinkable.ShrinkableComponentLogic;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

abstract class TextChangingShrinkableLogic<T extends JComponent> implements ShrinkableComponentLogic, PropertyChangeListener {
    /**
     * One cached preferred width per state, indexed by state. Its length is the number of text
     * changes, plus one for the original state, plus one more when the hidden state is on; for
     * example, 2 changes with a hidden state gives 4 entries.
     */
    private final int[] widths;
    private final boolean hasHiddenState;
    private final String textChangedPropertyName;

    private String originalText;
    /**
     * True only while setState runs, so the property events caused by its own text and tooltip
     * updates do not start a remeasure that would call setState again.
     */
    private boolean updating;

    protected TextChangingShrinkableLogic(T component, String textChangedPropertyName, int numberOfTextChanges, boolean hasHiddenState) {
        // Zero is accepted and leaves only the original state, plus the hidden state when that is
        // enabled.
        if (numberOfTextChanges < 0) {
            throw new IllegalArgumentException("Number of text changes should be positive");
        }
        int numberOfBaseStates = hasHiddenState ? 2 : 1;
        widths = new int[numberOfTextChanges + numberOfBaseStates];

        this.hasHiddenState = hasHiddenState;
        this.textChangedPropertyName = textChangedPropertyName;
        originalText = getText(component);
        // Every width reads as zero until fillWidths has run.
        component.addPropertyChangeListener(this);
    }

    @Override
    public int getStateWidth(Component component, int stateIndex) {
        return widths[stateIndex];
    }

    @Override
    public void setState(Component component, int stateIndex) {
        updating = true;
        // Only the last index can be the hidden state. With 4 states and hidden enabled, index 3
        // gives null text, and indexes 1 and 2 map to text changes 0 and 1.
        boolean isHiddenState = hasHiddenState && stateIndex == widths.length - 1;
        String text;
        if (stateIndex == 0) {
            text = originalText;
        } else if (isHiddenState) {
            text = null;
        } else {
            int textChangeIndex = stateIndex - 1;
            text = chooseText((T)component, textChangeIndex);
        }
        setText((T)component, text);
        updateTooltip((T)component, stateIndex);
        updating = false;
    }

    @Override
    public int getStatesCount() {
        return widths.length;
    }

    @Override
    public boolean hasHiddenState() {
        return hasHiddenState;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (updating) {
            return;
        }
        // Any other property change skips this block but still reaches fillWidths, so it
        // remeasures without touching originalText.
        if (textChangedPropertyName.equals(evt.getPropertyName())) {
            String newValue = (String) evt.getNewValue();
            // A null or unchanged text value returns early, with no remeasuring.
            if (newValue == null || newValue.equals(originalText)) {
                return;
            }
            originalText = newValue;
        }
        fillWidths((T)evt.getSource());
    }

    //should be called after creation
    @SuppressWarnings("WeakerAccess")
    protected void fillWidths(T component) {
        // States are measured in ascending order, so widths[0] is filled before chooseText needs
        // getOriginalWidth for the later states. The component is left showing the last state when
        // the loop ends.
        for (int i = 0; i < widths.length; i++) {
            setState(component, i);
            widths[i] = component.getPreferredSize().width;
        }
    }

    protected abstract String getText(T component);

    protected abstract void setText(T component, String text);

    protected void updateTooltip(T component, int stateIndex) {
    }

    /**
     * Valid only after fillWidths has measured state 0.
     */
    protected int getOriginalWidth(JLabel label) {
        return getStateWidth(label, 0);
    }

    protected String getOriginalText() {
        return originalText;
    }

    protected abstract String chooseText(T component, int textChangeIndex);
}

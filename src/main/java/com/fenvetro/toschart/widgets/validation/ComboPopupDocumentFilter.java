/*
 * Applies the settings popup filter to an editable combo box, watching the combo's editor
 * component. On each focus gain it remembers the editor's item. When focus leaves with text the
 * validator rejects, or blank text, it puts that remembered item back into both the editor and the
 * selection. focusLost first lets the superclass hide any balloon.
 */
package com.fenvetro.toschart.widgets.validation;

import com.fenvetro.toschart.laf.ComponentFactoryOwner;

import java.awt.Component;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class ComboPopupDocumentFilter<T, N> extends SettingsPopupDocumentFilter<T> {

    protected JComboBox<N> combo;

    /*
     * Used to restore the last correct value when the edited one is invalid
     */
    private Object lastKnownGood;

    public ComboPopupDocumentFilter(StateChangeListener parent, JComboBox<N> combo,
                                    ValueValidator<T> validator, ComponentFactoryOwner factoryOwner) {
        super(parent, combo, combo.getEditor().getEditorComponent(), validator, factoryOwner);
    }

    public ComboPopupDocumentFilter(JComboBox<N> combo, ValueValidator<T> validator, ComponentFactoryOwner factoryOwner) {
        super(combo, combo.getEditor().getEditorComponent(), validator, factoryOwner);
    }

    @Override
    protected void init(JComponent component) {
        // init runs from the PopupDocumentFilter constructor, before this constructor body, so
        // combo and lastKnownGood are set here rather than in the constructor.
        combo = (JComboBox<N>) component;

        lastKnownGood = getValue();

        super.init(component);
    }

    @Override
    public void focusGained(FocusEvent e) {
        // This replaces the superclass focusGained, so no revalidation balloon is shown when the
        // combo gains focus.
        lastKnownGood = getValue();
    }

    @Override
    public void focusLost(FocusEvent e) {
        super.focusLost(e);

        Component editorComponent = combo.getEditor().getEditorComponent();
        String strValue = (editorComponent instanceof JTextComponent) ?
                ((JTextComponent) editorComponent).getText() : getValue().toString();
        // Whitespace-only text counts as invalid here even if the validator would accept it.
        boolean notValid = !validator.isValid(strValue) || strValue.trim().isEmpty();
        if (notValid && lastKnownGood != null) {
            setValue(lastKnownGood);
        }
    }

    protected void setValue(Object value) {
        combo.getEditor().setItem(value);
        combo.setSelectedItem(value);
    }

    protected Object getValue() {
        return combo.getEditor().getItem();
    }
}

/*
 * Combo-box editor that shows items as text in a borderless 9-column field. It turns edited text
 * back into a value of the given class through that class's public valueOf(String), found by
 * reflection. The last item set is kept, so unchanged or unparseable text yields that item again.
 */
package com.fenvetro.toschart.widgets;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;

import org.jetbrains.annotations.NonNls;

public class RevertibleComboBoxEditor<T> implements ComboBoxEditor {
    protected final JTextField editor;
    private final Class<T> valueClass;
    private final Method valueOfMethod;
    private T oldValue;

    public RevertibleComboBoxEditor(Class<T> valueClass) {
        try {
            // getMethod finds only public methods, so a class without a public valueOf(String) is
            // rejected here rather than on the first edit.
            this.valueOfMethod = valueClass.getMethod("valueOf", String.class);
        } catch (NoSuchMethodException cause) {
            throw new IllegalArgumentException("Value class doesn't have valueOf(String s) method", cause);
        }

        this.valueClass = valueClass;
        this.editor = createEditorComponent();
    }

    @Override
    public Component getEditorComponent() {
        return editor;
    }

    protected static JTextField createEditorComponent() {
        JTextField editor = new JTextField("", 9);
        editor.setBorder(null);
        return editor;
    }

    @NonNls
    @Override
    public void setItem(Object anObject) {
        if (anObject != null && !valueClass.isInstance(anObject)) {
            @NonNls String pattern = "Object has incorrect class. Expected:%s actual: %s";
            throw new IllegalArgumentException(String.format(pattern, valueClass.getSimpleName(),
                    anObject.getClass().getSimpleName()));
        }

        String text;
        if (anObject != null) {
            text = anObject.toString();
            // The cast holds because of the isInstance check above. A null item clears the text
            // but keeps the previous oldValue.
            oldValue = (T) anObject;
        } else {
            text = "";
        }

        if (!text.equals(editor.getText())) {
            editor.setText(text);
        }
    }

    @Override
    public T getItem() {
        String text = editor.getText();

        if (valueClass.equals(String.class)) {
            return (T) text;
        }

        T newValue = null;
        // With no item set yet there is nothing to fall back on, so values of any class other than
        // String come back null.
        if (oldValue != null) {
            if (text.equals(oldValue.toString())) {
                return oldValue;
            }
            try {
                // For a static valueOf the receiver is ignored. With Integer and an old value of
                // 5, text 7 gives 7, while text x throws inside invoke and 5 is returned. The
                // parsed value is not stored as oldValue.
                newValue = (T) this.valueOfMethod.invoke(oldValue, text);
            } catch (Exception ignored) {
                newValue = oldValue;
            }
        }
        return newValue;
    }

    @Override
    public void selectAll() {
        editor.selectAll();
        editor.requestFocus();
    }

    @Override
    public void addActionListener(ActionListener l) {
        editor.addActionListener(l);
    }

    @Override
    public void removeActionListener(ActionListener l) {
        editor.removeActionListener(l);
    }
}

/*
 * Adds change notification to the popup filter. After an edit passes validation, the optional
 * parent gets fireStateChanged, but only if the document text actually differs from the text
 * before the edit.
 */
package com.fenvetro.toschart.widgets.validation;

import com.fenvetro.toschart.laf.ComponentFactoryOwner;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class SettingsPopupDocumentFilter<T> extends PopupDocumentFilter<T> {
    private final StateChangeListener parent;

    protected SettingsPopupDocumentFilter(JComponent component, Component editor,
                                          ValueValidator<T> validator, ComponentFactoryOwner factoryOwner) {
        this(null, component, editor, validator, factoryOwner);
    }

    protected SettingsPopupDocumentFilter(StateChangeListener parent, JComponent component, Component editor,
                                          ValueValidator<T> validator, ComponentFactoryOwner factoryOwner) {
        super(component, editor, validator, factoryOwner);
        this.parent = parent;
    }

    @Override
    protected void onSuccessfulChange(Document document, String oldText) throws BadLocationException {
        // Replacing "5" with "5" passes validation but fires nothing because the text is
        // unchanged; a null parent from the shorter constructor turns notification off.
        if (parent != null && !oldText.equals(document.getText(0, document.getLength())))
            parent.fireStateChanged();
    }
}

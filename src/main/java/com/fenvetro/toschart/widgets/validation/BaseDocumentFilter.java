/*
 * Checks every edit to a Swing text document before applying it. Each of insertString, remove and
 * replace builds the text the document would hold after the edit and asks isValid about it. Only
 * if that passes does it hand the edit to the superclass, then call onSuccessfulChange with the
 * text from before. A rejected edit is dropped and the document stays as it was. The three edit
 * methods are final, so subclasses change behaviour only through isValid and onSuccessfulChange.
 */
package com.fenvetro.toschart.widgets.validation;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

public class BaseDocumentFilter<T> extends DocumentFilter {

    protected final ValueValidator<T> validator;

    public BaseDocumentFilter(ValueValidator<T> validator) {
        this.validator = validator;
    }

    public final void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        Document document = fb.getDocument();
        // The pre-edit text is kept so onSuccessfulChange can compare it with the document after
        // the superclass applies the edit.
        String oldText = document.getText(0, document.getLength());
        StringBuilder text = new StringBuilder(document.getText(0, document.getLength()));
        // Example: document "12", offset 1, string "5" gives the candidate "152" that isValid
        // judges.
        text.insert(offset, string);

        if (isValid(text.toString())) {
            super.insertString(fb, offset, string, attr);
            onSuccessfulChange(document, oldText);
        }
    }

    public final void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        Document document = fb.getDocument();
        String oldText = document.getText(0, document.getLength());
        StringBuilder text = new StringBuilder(document.getText(0, document.getLength()));
        text.delete(offset, offset + length);

        if (isValid(text.toString())) {
            super.remove(fb, offset, length);
            onSuccessfulChange(document, oldText);
        }
    }

    public final void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {

        Document document = fb.getDocument();
        String oldText = document.getText(0, document.getLength());
        StringBuilder resultText = new StringBuilder(document.getText(0, document.getLength()));
        resultText.replace(offset, offset + length, text);

        if (isValid(resultText.toString())) {
            super.replace(fb, offset, length, text, attrs);
            onSuccessfulChange(document, oldText);
        }
    }

    protected void onSuccessfulChange(Document document, String oldText) throws BadLocationException {
        // do nothing by default
    }

    public boolean isValid(String strValue) {
        return validator.isValid(strValue);
    }

    /**
     * The document is cast to AbstractDocument, so a component whose document is another type
     * throws ClassCastException here.
     */
    public static void setDocumentFilter(JTextComponent txtComponent, DocumentFilter filter) {
        ((AbstractDocument) txtComponent.getDocument()).setDocumentFilter(filter);
    }
}

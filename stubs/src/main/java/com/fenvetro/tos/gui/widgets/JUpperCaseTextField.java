// Stand-in for the trading platform's upper-case text field (symbol entry).
package com.fenvetro.tos.gui.widgets;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/**
 * Text field that turns all typed or pasted text to upper case.
 */
public class JUpperCaseTextField extends JTextField {

    public JUpperCaseTextField() {
        this(0);
    }

    public JUpperCaseTextField(int columns) {
        super(columns);
        PlainDocument document = new PlainDocument();
        document.setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                super.insertString(fb, offset, text == null ? null : text.toUpperCase(), attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                super.replace(fb, offset, length, text == null ? null : text.toUpperCase(), attrs);
            }
        });
        setDocument(document);
    }
}

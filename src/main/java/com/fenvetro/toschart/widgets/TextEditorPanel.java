/*
 * Panel showing a title label followed by a colon above a scrollable multi-line text area sized to
 * five text rows. It can optionally focus the area once it is placed in a window. Callers reach
 * the area through getTextPane.
 */
package com.fenvetro.toschart.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class TextEditorPanel extends JPanel {
    private JTextArea textPane;
    /**
     * Row count used to size the scroll pane's preferred height.
     */
    public static final int ROWS_IN_IN_TEXT_EDITOR = 5;
    //  This constant indicates that the text field should
    //  not be set automatically to focus owner.
    private static final boolean DEFAULT_AUTOFOCUS = false;
    //Distance between the MultiText editor field and the
    //surrounding panel, parameters have same values as EmptyBorder parameters.
    private static final int BORDER_MAX = 5;
    private static final int BORDER_MIN = 0;
    public TextEditorPanel(String title, String value) {
        this(title, value, DEFAULT_AUTOFOCUS);
    }
    public TextEditorPanel(String title, String value, boolean autoFocusEnabled) {
        setLayout(new BorderLayout());
        JLabel label = new JLabel(title + ": ");
        add(label, BorderLayout.NORTH);
        // The area must exist before createScrollPane wraps it.
        createTextPane(value, autoFocusEnabled);
        add(createScrollPane(), BorderLayout.CENTER);
    }
    private void createTextPane(String value, boolean autoFocus) {
        textPane = new JTextArea();
        if (autoFocus) {
            // Focus is requested once the area or an ancestor is added, because before that there
            // is no window to focus in.
            textPane.addAncestorListener(new AncestorListener() {
                @Override
                public void ancestorAdded(AncestorEvent event) {
                    event.getComponent().requestFocusInWindow();
                }
                @Override
                public void ancestorRemoved(AncestorEvent event) { /*no op*/ }
                @Override
                public void ancestorMoved(AncestorEvent event) { /*no op*/ }
            });
        }
        // A null value becomes an empty area.
        textPane.setText((value != null) ? value : "");
    }
    private JScrollPane createScrollPane() {
        JScrollPane scroll = new JScrollPane(textPane);
        // Height is one line height times five rows, e.g. a 16-pixel line gives 80 pixels. The
        // width is the panel's preferred width at this point, while it still holds only the label.
        int height = getFontMetrics(getFont()).getHeight() * ROWS_IN_IN_TEXT_EDITOR;
        scroll.setPreferredSize(new Dimension(getPreferredSize().width, height));
        return scroll;
    }
    public JTextArea getTextPane() {
        return textPane;
    }
}

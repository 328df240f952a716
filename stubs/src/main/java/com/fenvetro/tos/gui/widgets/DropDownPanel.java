// Stand-in for the trading platform's collapsible section panel.
package com.fenvetro.tos.gui.widgets;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Section with a header (a toggle button with the title, then an optional title component) and a
 * content component that shows only while the section is expanded. Sections start collapsed;
 * clicking the header toggles them and notifies the action listeners.
 */
public class DropDownPanel extends JPanel {

    private final JToggleButton toggle;
    private final JComponent content;

    public DropDownPanel(String buttonText, JComponent title, JComponent content) {
        super(new BorderLayout());
        this.content = content;
        toggle = new JToggleButton(buttonText, new ArrowIcon(ArrowIcon.Direction.RIGHT));
        toggle.setSelectedIcon(new ArrowIcon(ArrowIcon.Direction.DOWN));
        toggle.setBorderPainted(false);
        toggle.setContentAreaFilled(false);
        toggle.setFocusPainted(false);
        toggle.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        toggle.addActionListener(e -> doSetExpanded(toggle.isSelected()));

        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(false);
        header.add(toggle, BorderLayout.WEST);
        if (title != null)
            header.add(title, BorderLayout.CENTER);
        add(header, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
        doSetExpanded(false);
    }

    public void setExpanded(boolean expanded) {
        doSetExpanded(expanded);
    }

    public boolean isExpanded() {
        return toggle.isSelected();
    }

    /** Shows or hides the content; subclasses may add to it. */
    protected void doSetExpanded(boolean expanded) {
        toggle.setSelected(expanded);
        content.setVisible(expanded);
        revalidate();
        repaint();
    }

    /** The listener hears each click on the header, after the section toggled. */
    public void addActionListener(ActionListener listener) {
        toggle.addActionListener(e -> listener.actionPerformed(new ActionEvent(this, e.getID(), e.getActionCommand())));
    }
}

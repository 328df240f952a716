// Stand-in for the trading platform's message body with a bold title.
package com.fenvetro.tos.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Message for an option dialog: a bold title line above the message text.
 */
public class TitledMessage extends JPanel {

    public TitledMessage(String title, String message) {
        super(new BorderLayout(0, 6));
        setOpaque(false);
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        add(titleLabel, BorderLayout.NORTH);
        add(new JLabel(message.startsWith("<html>") ? message : "<html>" + message.replace("\n", "<br>") + "</html>"),
                BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
    }
}

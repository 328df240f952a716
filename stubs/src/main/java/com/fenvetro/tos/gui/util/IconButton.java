// Stand-in for the trading platform's borderless icon button.
package com.fenvetro.tos.gui.util;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * Flat button that shows an icon and another icon while the mouse is over it.
 */
public class IconButton extends JButton {

    /**
     * @param iconKey         UIManager key of the icon
     * @param rolloverIconKey UIManager key of the icon under the mouse
     */
    public IconButton(String iconKey, String rolloverIconKey, ActionListener listener) {
        this(UIManager.getIcon(iconKey), UIManager.getIcon(rolloverIconKey), null, listener);
    }

    public IconButton(Icon icon, Icon rolloverIcon, String toolTip, ActionListener listener) {
        super(icon);
        setRolloverIcon(rolloverIcon);
        setRolloverEnabled(true);
        setToolTipText(toolTip);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusable(false);
        if (listener != null)
            addActionListener(listener);
    }
}

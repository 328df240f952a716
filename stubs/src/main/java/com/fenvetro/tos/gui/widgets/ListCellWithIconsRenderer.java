// Stand-in for the trading platform's list cell renderer with icons.
package com.fenvetro.tos.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * List cell: an optional fixed icon at the left, then the value's text with the icon that
 * {@link #getRightIcon(Object)} gives (after the text by default). Mouse positions can be tested
 * against both icons.
 */
public class ListCellWithIconsRenderer extends JPanel implements ListCellRenderer<Object> {

    /** The text part of the cell. */
    protected final JLabel label = new JLabel();
    private final Icon leftIcon;
    private final int borderSize;

    public ListCellWithIconsRenderer(Icon leftIcon, int borderSize) {
        super(new BorderLayout());
        this.leftIcon = leftIcon;
        this.borderSize = borderSize;
        if (leftIcon != null)
            add(new JLabel(leftIcon), BorderLayout.WEST);
        label.setHorizontalTextPosition(SwingConstants.LEADING);
        add(label, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(borderSize, borderSize, borderSize, borderSize));
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        label.setText(value == null ? "" : value.toString());
        label.setIcon(getRightIcon(value));
        label.setFont(list.getFont());
        setOpaque(true);
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return this;
    }

    /** @return the icon shown with the text, none by default */
    protected Icon getRightIcon(Object value) {
        return null;
    }

    /** Where the text's icon stands relative to the text, e.g. {@link SwingConstants#RIGHT}. */
    public void setHorizontalTextPosition(int position) {
        label.setHorizontalTextPosition(position);
    }

    /** Whether the event (in list coordinates) is over the fixed left icon. */
    public boolean isLeftIconArea(MouseEvent event) {
        return leftIcon != null && event.getX() < borderSize + leftIcon.getIconWidth();
    }

    /** Whether the event (in list coordinates) is over the text's icon of the cell under it. */
    public boolean isRightIconArea(MouseEvent event, JList<?> list) {
        Point point = event.getPoint();
        int index = getIndexOnPoint(list, point);
        if (index < 0)
            return false;
        Rectangle cell = list.getCellBounds(index, index);
        getListCellRendererComponent(list, list.getModel().getElementAt(index), index, false, false);
        Icon icon = label.getIcon();
        if (icon == null)
            return false;
        setBounds(0, 0, cell.width, cell.height);
        doLayout();
        Rectangle view = SwingUtilities.calculateInnerArea(label, null);
        Rectangle iconArea = new Rectangle();
        SwingUtilities.layoutCompoundLabel(label, label.getFontMetrics(label.getFont()), label.getText(), icon,
                label.getVerticalAlignment(), label.getHorizontalAlignment(), label.getVerticalTextPosition(),
                label.getHorizontalTextPosition(), view, iconArea, new Rectangle(), label.getIconTextGap());
        iconArea.translate(cell.x + label.getX(), cell.y + label.getY());
        return iconArea.contains(point);
    }

    /** @return the index of the cell under the point, or -1 when the point is on no cell */
    public static int getIndexOnPoint(JList<?> list, Point point) {
        int index = list.locationToIndex(point);
        if (index < 0)
            return -1;
        Rectangle bounds = list.getCellBounds(index, index);
        return bounds != null && bounds.contains(point) ? index : -1;
    }
}

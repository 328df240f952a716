/*
 * A combo box listing painting-strategy icons. Its width is fixed once, from the longest text
 * among the numerical and boolean strategies. It caches the last selected icon so that the chosen
 * strategy id can be read back. `updateItems` swaps the whole list, and selecting index 0
 * refreshes that cache.
 */
package com.fenvetro.toschart.config.formatscript.preview;

import com.fenvetro.tos.thinkscript.data.LineType;
import com.fenvetro.toschart.widgets.renderers.BaseListCellRenderer;

import java.awt.Dimension;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

public class PaintingStrategyComboBox extends JComboBox {
    private PaintingStrategyIcon paintingStartegyIcon;

    /**
     * a preferred width of this
     */
    private static final int COMBO_WIDTH;
    /**
     * a preferred width of each {@link PaintingStrategyIcon}
     */
    public static final int ICON_WIDTH;


    static {
        // Only the numerical and boolean strategies are measured. Preview icons have an empty
        // `toString`, so in practice the text entries decide the width.
        String longestString = "";
        for (PaintingStrategyIcon icon : PaintingStrategyType.NUMERICAL.getAssociatedStrategies().values()) {
            if (icon.toString().length() > longestString.length())
                longestString = icon.toString();
        }
        for (PaintingStrategyIcon icon : PaintingStrategyType.BOOLEAN.getAssociatedStrategies().values()) {
            if (icon.toString().length() > longestString.length())
                longestString = icon.toString();
        }

        JLabel fontLabel = new JLabel();
        int longestWidth = fontLabel.getFontMetrics(fontLabel.getFont()).stringWidth(longestString + "XX"); // +XX for margins

        // Both widths have a 70 px floor. For example, a text width of 100 gives COMBO_WIDTH 100
        // and ICON_WIDTH max(70, 55) = 70. A text width of 200 gives 200 and 110.
        COMBO_WIDTH = Math.max(longestWidth, 70);
        ICON_WIDTH = Math.max(70, (int)Math.round(0.55 * COMBO_WIDTH));
    }

    public PaintingStrategyComboBox(Map<Integer, PaintingStrategyIcon> paintingStrategyIcons) {
        for (PaintingStrategyIcon icon : paintingStrategyIcons.values())
            addItem(icon);
        // Only the width is overridden; the look-and-feel's preferred height is kept.
        setPreferredSize(new Dimension(COMBO_WIDTH, getPreferredSize().height));

        setRenderer(new BaseListCellRenderer() {
            @Override
            public JLabel getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel renderer;
                // Text strategies are rendered by their name. Preview icons return an empty
                // string, so they are handed to the base renderer unchanged.
                if (value instanceof PaintingStrategyIcon && value.toString().length() > 0)
                    // text painting strategies
                    renderer = super.getListCellRendererComponent(list, value.toString(), index, isSelected, cellHasFocus);
                else
                    // others
                    renderer = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                renderer.setVerticalAlignment(SwingConstants.CENTER);
                return renderer;
            }
        });

    }

    @Override
    public void setSelectedItem(Object paintingStartegyIcon) {
        super.setSelectedItem(paintingStartegyIcon);
        this.paintingStartegyIcon = (PaintingStrategyIcon) paintingStartegyIcon;
    }

    /**
     * updates data & selection state
     */
    void updateItems(Map<Integer, PaintingStrategyIcon> paintingStrategyIcons) {
        // `updateItems` expects a non-empty map, because `setSelectedIndex(0)` is out of range on
        // an empty combo. Selecting by index goes through `setSelectedItem`, so the cached icon
        // follows the new first entry.
        removeAllItems();
        for (PaintingStrategyIcon icon : paintingStrategyIcons.values())
            addItem(icon);
        setSelectedIndex(0);
    }

    /**
     * The id comes from the cached icon rather than from the model. It falls back to the auto line
     * type while nothing has been selected through `setSelectedItem`.
     */
    int getSelectedPaintingStrategy() {
        if (paintingStartegyIcon != null)
            return paintingStartegyIcon.getPaintingStrategy();

        return LineType._AUTO.getId();        
    }
}

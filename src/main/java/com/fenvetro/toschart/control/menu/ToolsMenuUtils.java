/*
 * Fills a popup menu with icon-only items for the context's drawing tools, laid out as a grid.
 * prepareDefaultToolsPopup offers every tool and makes a click set that tool as active, while
 * prepareToolsPopup accepts any filter and any action mapping. createToolMenuItem builds each item
 * square, and the item whose tool equals the style settings' active tool is marked selected.
 */
package com.fenvetro.toschart.control.menu;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ToolsMenuUtils {
    private static final int TOOLS_MENU_COLUMNS_NUMBER = 2;
    private static final int SINGLE_COLUMN = 1;
    private static final float SEPARATOR_WIDTH = 0.1f;

    private ToolsMenuUtils() {
    }

    public static void prepareDefaultToolsPopup(JPopupMenu popupMenu, ChartContext context) {
        Function<Tool, ActionListener> actionMapper = tool -> e ->
                context.getEventManager().setActiveTool(tool);
        prepareToolsPopup(popupMenu, context, actionMapper, tool -> true);
    }

    public static void prepareToolsPopup(JPopupMenu popupMenu, ChartContext context,
                                         Function<Tool, ActionListener> actionListenerMapper, Predicate<Tool> toolFilter) {
        Objects.requireNonNull(popupMenu);

        List<Tool> actualTools = Arrays.stream(context.getTools())
            .filter(toolFilter)
            .collect(Collectors.toList());

        // Two columns are used unless fewer than two tools pass the filter; with 0 or 1 tool the
        // grid has a single column.
        int columns = TOOLS_MENU_COLUMNS_NUMBER;
        if (actualTools.size() < columns) {
            columns = SINGLE_COLUMN;
        }
        // The items keep the popup's original background while the popup itself takes the border
        // color, so the grid gaps show that color as lines between cells.
        Color itemColor = popupMenu.getBackground();
        popupMenu.setBackground(context.getLookAndFeel().getBorderColor());
        // SEPARATOR_WIDTH is a value relative to font size; it is converted to pixels and used for
        // both the horizontal and the vertical gap.
        int gap = context.getLookAndFeel().getFontSizeConverter().convertFontSizeToPixels(SEPARATOR_WIDTH);
        // Zero rows lets GridLayout work out the row count from the number of items, so 5 tools in
        // 2 columns give 3 rows.
        popupMenu.setLayout(new GridLayout(
            0, //Keep number of rows unspecified
            columns,
            gap,
            gap));

        Tool activeTool = context.getStyleSettings().takeActiveTool();

        List<JMenuItem> items = actualTools.stream()
                .map(tool -> createToolMenuItem(tool, context, actionListenerMapper, tool.equals(activeTool), itemColor))
                .collect(Collectors.toList());
        items.forEach(popupMenu::add);
    }

    private static JMenuItem createToolMenuItem(
            Tool tool,
            ChartContext context,
            Function<Tool, ActionListener> actionListenerMapper,
            boolean selected,
            Color color
    ) {
        ChartLookAndFeel lookAndFeel = context.getLookAndFeel();
        JMenuItem item = new JMenuItem(lookAndFeel.getDrawingsLookAndFeel().getDrawingToolIcon(tool));
        item.setBackground(color);
        item.setToolTipText(tool.getName());
        item.addActionListener(actionListenerMapper.apply(tool));
        item.setSelected(selected);
        // Each side gets padding of half the icon height, so a 16-pixel icon gets an 8-pixel empty
        // border.
        int borderSize = item.getIcon().getIconHeight() / 2;
        item.setBorder(lookAndFeel.getBorderFactory().createEmptyBorder(borderSize));
        Dimension preferredSize = item.getPreferredSize();
        // The width is set to the preferred height, with the border included, which makes the item
        // square: a preferred size of 40 by 28 becomes 28 by 28.
        item.setPreferredSize(new Dimension(preferredSize.height, preferredSize.height));
        return item;
    }


}

/*
 * Builds the "Add a drawing" context-menu block, whose submenu lists only tools that ChartContext
 * reports as drawing tools; picking one starts a single drawing with that tool. The menu items are
 * not built up front but deferred through a supplier handed to LazyContextMenuBlock.
 */
package com.fenvetro.toschart.control.menu;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.LazyContextMenuBlock;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Tool;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class AddDrawingBlock {

    private static final String ADD_DRAWING =
        LocalizerHook.getString_u("toschart.control.menu.AddDrawingBlock.AddDrawing", "Add a drawing");

    private AddDrawingBlock() {}

    public static ContextMenuBlock createMenuBlock(ChartContext context, MouseEvent mouseEvent) {
        // The supplier captures context and mouseEvent, so items built later still use the
        // original click event.
        return new LazyContextMenuBlock("ADD_DRAWING", () -> createMenuItems(context, mouseEvent));
    }

    private static List<JMenuItem> createMenuItems(ChartContext context, MouseEvent mouseEvent) {
        JMenu menu = new JMenu(ADD_DRAWING);
        // Each tool's listener ignores its own event argument and passes the captured mouseEvent
        // to startSingleDrawing.
        Function<Tool, ActionListener> actionMapper = tool -> e -> context.getCommands()
            .startSingleDrawing(tool, mouseEvent);
        ToolsMenuUtils.prepareToolsPopup(menu.getPopupMenu(), context,  actionMapper,
            tool -> ChartContext.isDrawingTool(tool.getToolClass()));
        return Collections.singletonList(menu);
    }
}

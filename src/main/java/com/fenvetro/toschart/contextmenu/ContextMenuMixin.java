/*
 * Turns a right-click on a chart subgraph into one action that gathers menu blocks from every
 * provider, lets the optional logic filter or merge them, and shows the result as a popup. The
 * click handler only captures the click context in a ShowMenuAction; providers are called, labels
 * trimmed and the popup built only when that action runs. Blocks become one flat item list in
 * which null entries separate non-empty blocks.
 */
package com.fenvetro.toschart.contextmenu;

import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.ClickEventType;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.widgets.MenuColumnLayout;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.Nullable;

/**
 * Mixin provider of a right-click context menu for mouse click event in a chart.
 *
 * @param <I> indicator model type
 * @param <L> laf type
 */
public class ContextMenuMixin<I extends IndicatorModel, L> extends SubgraphMixin<I, L> {

    /**
     * Pixel width above which a label is shortened, with its full text moved to the tooltip.
     */
    private static final int MENU_STRING_MAX_WIDTH = 300;

    private final List<ContextMenuProvider<I, L>> providers;
    private final ContextMenuLogic preProcessingLogic;

    /**
     * preProcessingLogic may be null, in which case the provider blocks are shown unchanged.
     */
    public ContextMenuMixin(List<ContextMenuProvider<I, L>> providers, @Nullable ContextMenuLogic preProcessingLogic) {
        // Read-only view, so the mixin cannot change the provider order, which is the order blocks
        // appear in.
        this.providers = Collections.unmodifiableList(providers);
        this.preProcessingLogic = preProcessingLogic;
    }

    @Override
    public Prioritized<List<Action>> getClickActions(L lafOwner, SubgraphModel<I> subgraphModel,
        ClickEventType eventType, MouseEvent mouseEvent, VisibleChartData visibleData, ConvertersAndFormatters converters)
    {
        // Other click types yield null rather than an empty action list.
        if (eventType != ClickEventType.RIGHT_CLICK) {
            return null;
        }

        ContextMenuMixin<I, L>.ShowMenuAction action =
            new ShowMenuAction(lafOwner, subgraphModel, mouseEvent, visibleData, converters);

        return new Prioritized<>(1, Collections.singletonList(action));
    }

    /**
     * Holds the context of one click so the menu is built from it when the action fires.
     */
    private class ShowMenuAction extends AbstractAction {

        private final L lafOwner;
        private final SubgraphModel<I> subgraphModel;
        private final MouseEvent mouseEvent;
        private final VisibleChartData visibleData;
        private final ConvertersAndFormatters converters;

        public ShowMenuAction(L lafOwner, SubgraphModel<I> subgraphModel, MouseEvent mouseEvent,
            VisibleChartData visibleData, ConvertersAndFormatters converters)
        {
            this.lafOwner = lafOwner;
            this.subgraphModel = subgraphModel;
            this.mouseEvent = mouseEvent;
            this.visibleData = visibleData;
            this.converters = converters;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            List<JMenuItem> menu = createMenu();
            // With nothing to show, no popup is created at all.
            if (menu.isEmpty()) {
                return;
            }

            Component component = mouseEvent.getComponent();
            // getGraphics gives a new context that must be disposed; the finally block does so
            // even if trimming throws, and the null check covers a component without one.
            Graphics graphics = component.getGraphics();
            try {
                // Trims menu labels to the specified width before the popup is created
                ContextMenuUtils.trimMenuLabelsToWidth(menu, graphics, MENU_STRING_MAX_WIDTH);
            } finally {
                if (graphics != null) {
                    graphics.dispose();
                }
            }

            JPopupMenu popup = PopupHelperUtil.createPopup(menu);
            // Splits a long popup into columns
            MenuColumnLayout.wrapLongMenu(popup, component.getGraphicsConfiguration());

            // The popup opens at the click point, in the clicked component's coordinates.
            Point point = mouseEvent.getPoint();
            popup.show(component, point.x, point.y);
        }

        /**
         * Creates menu.
         */
        private List<JMenuItem> createMenu() {
            // Blocks keep provider order, and within a provider the order it returned them.
            List<ContextMenuBlock> menuBlocks = new ArrayList<>();
            for (ContextMenuProvider<I, L> provider : providers) {
                List<ContextMenuBlock> blocks =
                    provider.createContextMenuItems(lafOwner, subgraphModel, mouseEvent, visibleData, converters);
                menuBlocks.addAll(blocks);
            }
            List<ContextMenuBlock> blocksToShow = menuBlocks;
            // The logic receives the full list and its result replaces it.
            if (preProcessingLogic != null) {
                blocksToShow = preProcessingLogic.apply(menuBlocks);
            }
            return formatMenuBlocks(blocksToShow);
        }

        /**
         * Adds separator between non-empty blocks of menu items.
         */
        private List<JMenuItem> formatMenuBlocks(List<ContextMenuBlock> blocks) {
            if (blocks.isEmpty()) {
                return Collections.emptyList();
            }
            List<JMenuItem> menu = new ArrayList<>();
            // The first block is added unconditionally; if it is empty the menu stays empty until
            // a later block adds items.
            ContextMenuBlock block = blocks.get(0);
            menu.addAll(block.getMenuItems());

            for (int i = 1; i < blocks.size(); i++) {
                List<JMenuItem> menuItems = blocks.get(i).getMenuItems();
                if (!menuItems.isEmpty()) {
                    // A separator goes only between non-empty blocks: for blocks [A], [], [B, C]
                    // the result is A, null, B, C, and for [], [B] it is just B with no leading
                    // null.
                    if (!menu.isEmpty()) {
                        menu.add(null);
                    }
                    menu.addAll(menuItems);
                }
            }
            return menu;
        }
    }
}

/*
 * Builds the list of context-menu blocks for a right-click on the chart, choosing them from the
 * subgraph under the mouse and from what lies at the click point. Most blocks are lazy: each holds
 * a supplier that builds its Swing items only when the supplier is called, so trading, settings,
 * undo and all-drawings items read the chart state at that moment. The order of additions sets the
 * block order: add-drawing, trading, main settings, undo, scaling and all-drawings, followed by
 * blocks for active drawings, orders and the zero line when the click point hits them.
 */
package com.fenvetro.toschart.control.menu;

import com.fenvetro.toschart.actions.undo.ExtendedUndoManager;
import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.ContextMenuProvider;
import com.fenvetro.toschart.contextmenu.LazyContextMenuBlock;
import com.fenvetro.toschart.contextmenu.SimpleContextMenuBlock;
import com.fenvetro.toschart.control.menu.drawings.ActiveDrawingsMenuCreator;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ZeroLine;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NotNull;

public class LegacyContextMenuProvider<I extends IndicatorModel> implements ContextMenuProvider<I, ChartLookAndFeel> {

    /**
     * Created once with the provider and reused for every menu it builds.
     */
    private final ActiveDrawingsMenuCreator activeDrawingsMenuCreator;
    private final ChartContext context;

    public LegacyContextMenuProvider(ChartContext context) {
        this.context = context;
        activeDrawingsMenuCreator = new ActiveDrawingsMenuCreator(context);
    }

    @Override
    public List<ContextMenuBlock> createContextMenuItems(ChartLookAndFeel lafOwner,
                                                         SubgraphModel<I> subgraphModel,
                                                         MouseEvent mouseEvent,
                                                         VisibleChartData visibleData,
                                                         ConvertersAndFormatters converters) {
        List<ContextMenuBlock> blocks = new ArrayList<>();
        // All hit tests below run against this subgraph at the event's point.
        SubgraphController subgraph = context.getCommands().getChart().getSubGraphUnderMouse(mouseEvent);
        boolean unableToPaintDrawing = subgraph.getView().getIndicatorPanel().isUnableToPaintDrawing();

        // The add-drawing block is offered only when this subgraph's indicator panel can paint
        // drawings.
        if (!unableToPaintDrawing) {
            blocks.add(AddDrawingBlock.createMenuBlock(context, mouseEvent));
        }
        // In thinkBack mode the trading block is left out entirely.
        if (!context.isThinkBackMode()) {
            blocks.add(createTradingMenuBlock(subgraph));
        }
        blocks.add(createMainSettingsMenuBlock());
        blocks.add(createUndoMenuBlock(context));
        blocks.add(ScalingMenuBlock.createMenuBlock(context));
        // Items are built only when the supplier runs, so their enabled state reflects the drawing
        // storage at that time.
        blocks.add(new LazyContextMenuBlock("ALL_DRAWINGS", () -> MultipleDrawingMenuItemsCreator.createItems(context)));
        List<Drawing> activeDrawings = subgraph.findActiveDrawings(mouseEvent.getPoint());

        if (!activeDrawings.isEmpty()) {
            blocks.add(activeDrawingsMenuCreator.createMenuBlock(activeDrawings));
        }
        List<?> activeOrders = subgraph.findActiveTradingPaintables(mouseEvent.getPoint());

        if (!activeOrders.isEmpty()) {
            // This block carries no items; it is added only when at least one trading paintable
            // lies under the point.
            blocks.add(new SimpleContextMenuBlock("ORDER", Collections.emptyList()));
        }

        Optional<ZeroLine> zeroLine = subgraph.findZeroLine(mouseEvent.getPoint());
        if (zeroLine.isPresent()) {
            blocks.add(ZeroLineMenuBlock.createMenuBlock(context));
        }

        return blocks;
    }


    private ContextMenuBlock createMainSettingsMenuBlock() {
        return new LazyContextMenuBlock("MAIN_SETTINGS", this::createMainSettingsMenu);
    }

    private List<JMenuItem> createMainSettingsMenu() {
        // Sized for the three submenu creators called below, which each add to this list in turn.
        List<JMenuItem> menu = new ArrayList<>(3);
        Chart chart = context.getCommands().getChart();
        StyleSubmenuCreator.addItem(menu, chart);
        DrawingSubmenuCreator.addItem(menu, chart);
        StudiesSubmenuCreator.addItem(menu, chart);
        return menu;
    }

    private static ContextMenuBlock createTradingMenuBlock(SubgraphController subgraph) {
        // The subgraph's items are copied into a new list each time the supplier runs.
        Supplier<List<JMenuItem>> menuSupplier = () -> new ArrayList<>(subgraph.getTosMenuItems());
        return new LazyContextMenuBlock("TRADING", menuSupplier);
    }

    /**
     * The supplier reads the undo manager through the field context when called, not through this
     * parameter.
     */
    private ContextMenuBlock createUndoMenuBlock(ChartContext context) {
        return new LazyContextMenuBlock("UNDO", this::createUndoRedoMenu);
    }

    @NotNull
    private List<JMenuItem> createUndoRedoMenu() {
        ExtendedUndoManager undoManager = context.getUndoManager();
        // A JMenuItem built from an Action takes its text and enabled state from that action, so
        // these items follow the undo manager's current state.
        JMenuItem undo = new JMenuItem(undoManager.getUndoAction());
        JMenuItem redo = new JMenuItem(undoManager.getRedoAction());
        // Arrays.asList returns a fixed-size list of exactly the two items.
        return Arrays.asList(undo, redo);
    }
}

/*
 * Swing panel that shows one child component per model entry, lets each child be dragged, and
 * previews where a drop would insert. Children added through any add overload are recorded in
 * order, get a hand cursor and a move-only drag recognizer, and starting a drag selects the
 * child's index and exports the panel through its TransferHandler. A model change clears the
 * recorded children and selection, then calls the subclass's update. While a drag is over the
 * panel, the drop listener tracks the would-be insertion index and paint draws a line there
 * through the optional painter.
 */
package com.fenvetro.toschart.regular.widgets.listeddatapanel;

import com.fenvetro.toschart.core.ModelListener;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.JPanel;
import javax.swing.TransferHandler;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"rawtypes", "serial"})
public abstract class ListedDataPanel<T, C extends Component> extends JPanel {

    private final ListedDataModel<T> listedDataModel;
    // Children in the order they were added; getItemComponent and the drop line index into this
    // list, so it has to stay aligned with getComponents and with the model.
    private final List<Component> itemComponents = new ArrayList<>();
    private final DropLinePainter dropLinePainter;

    // Index of the child whose drag started, or -1 for none; it is reset on every model change.
    private int selectedIndex = -1;
    // Insertion index under the current drag, from 0 up to the item count inclusive, or -1 when no
    // drag is over the panel.
    private int expectedDropIndex = -1;

    // The data is copied into a new model, so later changes to the passed collection do not reach
    // the panel; a null painter turns off drop tracking and the drop line.
    protected ListedDataPanel(Collection<T> data, TransferHandler transferHandler,
        @Nullable DropLinePainter dropLinePainter) {
        this(new ListedDataModel<>(data), transferHandler, dropLinePainter);
    }

    private ListedDataPanel(final ListedDataModel<T> listedDataModel, TransferHandler transferHandler,
        final DropLinePainter dropLinePainter) {
        this.listedDataModel = listedDataModel;
        this.dropLinePainter = dropLinePainter;
        // Only checked when assertions are enabled; otherwise a null handler is kept and drags
        // stop at the null check in the gesture listener.
        assert (transferHandler != null) : "transfer handler can't be null";
        setTransferHandler(transferHandler);
        init();
    }

    private void init() {
        ModelListener<ListedDataModel.Event> dndListener = new ModelListener<ListedDataModel.Event>() {
            @Override
            public void onModelChange(ListedDataModel.Event event) {
                // Old children are dropped here, so item lookups and the drop line only see what
                // update adds next.
                ListedDataPanel.this.itemComponents.clear();
                setSelectedIndex(-1);
                update();
            }
        };
        listedDataModel.addListener(dndListener);
        // Without a painter no drop listener is registered, so expectedDropIndex stays -1 and
        // nothing is drawn.
        if (dropLinePainter != null) {
            addDropListener();
        }
    }

    private void addDropListener() {
        try {
            // Uses the DropTarget that setTransferHandler installed in the constructor; if it
            // refuses another listener, the trace is printed and the panel runs without drop
            // tracking.
            DropTarget dropTarget = getDropTarget();
            dropTarget.addDropTargetListener(new DropLocationListener());
        } catch (TooManyListenersException e) {
            e.printStackTrace();
        }
    }

    // Every add overload goes through processAddedComponent before the real add, so a child is
    // recorded and made draggable whichever overload a subclass calls.
    @Override
    public Component add(Component comp) {
        processAddedComponent(comp);
        return super.add(comp);
    }

    @Override
    public Component add(String name, Component comp) {
        processAddedComponent(comp);
        return super.add(name, comp);
    }

    @Override
    public Component add(Component comp, int index) {
        processAddedComponent(comp);
        return super.add(comp, index);
    }

    @Override
    public void add(Component comp, Object constraints, int index) {
        processAddedComponent(comp);
        super.add(comp, constraints, index);
    }

    @Override
    public void add(Component comp, Object constraints) {
        processAddedComponent(comp);
        super.add(comp, constraints);
    }

    private void processAddedComponent(Component comp) {
        comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        itemComponents.add(comp);
        // A new DragSource is made for each child; its recognizer reports only move gestures to
        // the listener below.
        DragSource ds = new DragSource();
        DragGestureListener dragStartListener = createComponentDragStartListener();
        ds.createDefaultDragGestureRecognizer(comp, DnDConstants.ACTION_MOVE, dragStartListener);
    }

    private DragGestureListener createComponentDragStartListener() {
        return new DragGestureListener() {
            @Override
            public void dragGestureRecognized(DragGestureEvent dge) {
                Component component = dge.getComponent();
                if (!(component.getParent() instanceof ListedDataPanel)) {
                    return;
                }
                ListedDataPanel<T, C> panel = (ListedDataPanel) component.getParent();
                // The position is looked up among this panel's children; -1 clears the selection
                // and cancels the drag.
                int selectedIndex = indexForComponent(component);
                setSelectedIndex(selectedIndex);
                if (selectedIndex == -1) {
                    return;
                }
                TransferHandler transferHandler = panel.getTransferHandler();
                if (transferHandler == null) {
                    return;
                }
                InputEvent triggerEvent = dge.getTriggerEvent();
                // The panel, not the child, is the exported source; the dragged item is identified
                // only by the selected index set above.
                transferHandler.exportAsDrag(panel, triggerEvent, DnDConstants.ACTION_MOVE);
            }
        };
    }

    public ListedDataModel<T> getListedDataModel() {
        return listedDataModel;
    }

    /* order of components has to be the same as in the underlying model */
    public Rectangle getItemComponentBounds(int index) {
        return getItemComponent(index).getBounds();
    }

    protected int indexForPoint(Point point) {
        // A point on no child yields the panel itself, which is not among its components, so the
        // result is -1.
        Component selectedComponent = this.getComponentAt(point);
        return indexForComponent(selectedComponent);
    }

    protected int indexForComponent(Component component) {
        Component[] components = this.getComponents();
        for (int index = 0; index < components.length; index++) {
            if (component.equals(components[index])) {
                return index;
            }
        }
        return -1;
    }

    public Component getItemComponent(int index) {
        return itemComponents.get(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int calculateDropIndex(Point dropPoint) {
        // With three items and the pointer on item 1, the result is 1, or 2 when
        // shouldDropAfterItem accepts the point; over item 2 it can become 3, the item count,
        // meaning insert at the end.
        int index = indexForPoint(dropPoint);
        if (index == -1) {
            return -1;
        }
        Rectangle rect = getItemComponentBounds(index);
        if (shouldDropAfterItem(rect, dropPoint)) {
            index++;
        }
        return index;
    }

    // Returns true when a point inside an item's bounds should insert after that item instead of
    // before it.
    protected abstract boolean shouldDropAfterItem(Rectangle rect, Point dropPoint);

    // Runs after each model change once the children are cleared; it has to add one child per
    // model entry, in model order.
    public abstract void update();

    @Override
    public void paint(Graphics g) {
        // The drop line is drawn after the children, so it lies on top of them.
        super.paint(g);
        paintDropLine(g);
    }

    private void paintDropLine(Graphics g) {
        if (dropLinePainter == null || expectedDropIndex == -1) {
            return;
        }
        Rectangle panelBounds = getBounds();
        // An index equal to the item count means after the last item, so the last item's bounds
        // get the after-line; with 3 items, index 3 draws after item 2 and index 1 draws before
        // item 1.
        boolean dropAfterLastItem = expectedDropIndex == itemComponents.size();
        Component itemComponent = this.getItemComponent(dropAfterLastItem ? expectedDropIndex - 1 : expectedDropIndex);
        Rectangle itemBounds = itemComponent.getBounds();
        if (dropAfterLastItem) {
            dropLinePainter.paintDropLineAfterItem(g, itemBounds, panelBounds);
        } else {
            dropLinePainter.paintDropLineBeforeItem(g, itemBounds, panelBounds);
        }

    }

    private class DropLocationListener extends DropTargetAdapter {

        @Override
        public void dragOver(DropTargetDragEvent dtde) {
            Point dropLocation = dtde.getLocation();
            // Repaints only when the index actually changes, not on every dragOver call.
            int previousDropIndex = expectedDropIndex;
            expectedDropIndex = calculateDropIndex(dropLocation);
            if (previousDropIndex != expectedDropIndex) {
                repaint();
            }
        }

        @Override
        public void dragExit(DropTargetEvent dte) {
            expectedDropIndex = -1;
            repaint();
        }

        @Override
        public void drop(DropTargetDropEvent dtde) {
            // Only clears the marker; the model is not changed here.
            expectedDropIndex = -1;
            repaint();
        }

    }

}

/*
 * A TransferHandler that moves single elements within or between components, leaving subclasses to
 * supply indexed element access, selection and drop-index lookup. createTransferable records the
 * selected index, builds a drag image and exports that element. importData only remembers where,
 * what and into which component to drop. exportDone then applies the change on the source side: a
 * reorder within one component, or an add and remove across two. The import state is read in
 * exportDone, so the drop target and drag source must share this handler instance. Every
 * exportDone then resets all four transfer fields.
 */
package com.fenvetro.toschart.regular.widgets.dnd;

import com.fenvetro.logging.Logging;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Basic {@link TransferHandler} with predefined behavior:
 * <li>1. For dnd operation given custom dataflavor/data is used
 * <li>2. Transfer action fixed as MOVE
 */
public abstract class SimpleTransferHandler<T,C extends JComponent> extends TransferHandler {
    private static final Logging log = Logging.getLogging(SimpleTransferHandler.class);

    /**
     * Sentinel shared by the indexes here and by getIndexToDropByLocation implementations to mean
     * no position.
     */
    public static final int UNDEFINED_INDEX = -1;

    /**
     * Only MOVE is ever offered or accepted; COPY or LINK drops are refused in canImport.
     */
    private static final int SUPPORTED_SOURCE_ACTION = TransferHandler.MOVE;

    /**
     * Built from the element class given to the constructor. canImport compares its representation
     * class with those on offer.
     */
    protected final DataFlavor supportedDataFlavor;

    /** Index of the element being exported, or {@link #UNDEFINED_INDEX} when no transfer is active. */
    private int selectedIndex = UNDEFINED_INDEX;
    /**
     * Drop index, data and target component set by importData and used once by exportDone, which
     * clears them afterwards.
     */
    private int addedIndex = UNDEFINED_INDEX;
    private T dataToAdd;
    private C componentToAdd;

    protected SimpleTransferHandler(Class<? extends T> clazz) {
        supportedDataFlavor = new DataFlavor(clazz, clazz.getName());
    }

    @Override
    public boolean canImport(TransferSupport info) {
        int userDropAction = info.getUserDropAction();
        if (userDropAction != SUPPORTED_SOURCE_ACTION) {
            return false;
        }
        for (DataFlavor flavor : info.getDataFlavors()) {
            Class<?> flavorRepresentationClass = flavor.getRepresentationClass();
            // A flavor whose class is a subtype of the element class also matches, because
            // SimpleTransferable builds its flavor from the data's runtime class.
            if (supportedDataFlavor.getRepresentationClass().isAssignableFrom(flavorRepresentationClass)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Transferable createTransferable(JComponent c) {
        // The unchecked cast assumes the handler is installed only on components of type C.
        return new SimpleTransferable(exportSelectedElement((C) c));
    }

    @Override
    public int getSourceActions(JComponent c) {
        return SUPPORTED_SOURCE_ACTION;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean importData(TransferSupport info) {
        // Clipboard pastes are refused; only real drops are handled.
        if (!info.isDrop()) {
            return false;
        }
        C component = (C) info.getComponent();
        int index = getIndexToDropByLocation(component, info.getDropLocation());
        if (index == UNDEFINED_INDEX) {
            return false;
        }
        Transferable t = info.getTransferable();
        T data;
        try {
            // Only the first offered flavor is read, which suits SimpleTransferable since it
            // offers exactly one.
            data = (T) t.getTransferData(info.getDataFlavors()[0]);
        } catch (UnsupportedFlavorException | IOException e) {
            log.error(SimpleTransferHandler.class.getName() + " exception: ", e);
            return false;
        }
        // Nothing changes yet; the move is applied in exportDone, once the source knows the action
        // was MOVE.
        addedIndex = index;
        dataToAdd = data;
        componentToAdd = component;
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        boolean remove = action == SUPPORTED_SOURCE_ACTION;
        if (remove && selectedIndex != UNDEFINED_INDEX) {
            // The same component means a reorder. Example: in [A,B,C,D], dragging B (index 1) to
            // drop index 3 gives [A,C,B,D], and the selection index drops to 2.
            if (c.equals(componentToAdd)) {
                replaceInComponent(componentToAdd, selectedIndex, addedIndex);
                // The item lands one place higher than a drop index below it, as replace removes it
                // first.
                if (addedIndex > selectedIndex) {
                    addedIndex--;
                }
            } else {
                // Inserting into the target before removing from the source keeps selectedIndex
                // valid for the source, whose indexes are untouched by the insert.
                addToComponent(componentToAdd, addedIndex, dataToAdd);
                removeFromComponent((C) c, selectedIndex);
            }
            // The moved element becomes the selection in its new place.
            setSelectedIndexInComponent(componentToAdd, addedIndex);
        }
        // Cleared even for cancelled or non-MOVE drags, so no stale drop data survives into the
        // next transfer.
        selectedIndex = UNDEFINED_INDEX;
        addedIndex = UNDEFINED_INDEX;
        dataToAdd = null;
        componentToAdd = null;
    }

    /** Calculate {@link #selectedIndex} of the selected element and create dnd image.
     *
     * @return selected element at current active index
     */
    private T exportSelectedElement(C component) {
        selectedIndex = getSelectedIndexInComponent(component);
        createDragImage(component, selectedIndex);
        return getFromComponent(component, selectedIndex);
    }

    private void createDragImage(JComponent component, int selectedIndex) {
        Component selectedComponent = getItemComponent((C) component, selectedIndex);
        Rectangle componentBounds = getItemComponentBounds((C) component, selectedIndex);

        // The renderer or item component may have no size of its own. Giving it the item's bounds
        // lets it paint, since createImageOfComponent rejects a zero width or height.
        selectedComponent.setBounds(componentBounds);
        setDragImage(createImageOfComponent(selectedComponent));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    protected abstract void removeFromComponent(C component, int index);

    protected abstract void addToComponent(C component, int index, T data);

    protected abstract void replaceInComponent(C component, int fromIndex, int toIndex);

    protected abstract T getFromComponent(C component, int index);

    protected abstract int getSelectedIndexInComponent(C component);

    protected abstract void setSelectedIndexInComponent(C component, int index);

    protected abstract Rectangle getItemComponentBounds(C component, int index);

    protected abstract Component getItemComponent(C component, int index);

    protected abstract int getIndexToDropByLocation(C component, TransferHandler.DropLocation dropLocation);

    private static Image createImageOfComponent(Component component) {
        // BufferedImage cannot be made with a zero dimension, so this is reported with a clearer
        // message.
        if (component.getWidth() == 0 || component.getHeight() == 0) {
            throw new IllegalArgumentException("Illegal component size, width and height must be positive values");
        }
        int width = component.getWidth();
        int height = component.getHeight();
        int imageType = BufferedImage.TYPE_INT_ARGB;
        BufferedImage image = new BufferedImage(width, height, imageType);
        Graphics2D g = image.createGraphics();
        component.paint(g);
        g.dispose();
        return image;
    }
}

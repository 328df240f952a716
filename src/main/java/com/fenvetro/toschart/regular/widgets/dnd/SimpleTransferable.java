/*
 * Wraps one dragged element in a Transferable whose single flavor is built from the element's
 * runtime class. That flavor matches SimpleTransferHandler.canImport, and getTransferData hands
 * the same object back unchanged. Requests for any other flavor are refused.
 */
package com.fenvetro.toschart.regular.widgets.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/** Class for internal b/n {@link SimpleTransferHandler} transmission of {@link #data}. */
public class SimpleTransferable implements Transferable {
    private final Object data;
    private final DataFlavor supportedDataFlavor;
    private final DataFlavor[] supportedDataFlavors;

    public SimpleTransferable(Object data) {
        this.data = data;
        Class<?> clazz = data.getClass();
        // The flavor uses the runtime class, so a subclass element yields a subclass flavor; the
        // handler's assignability check still accepts it. A null data argument fails here on
        // getClass.
        supportedDataFlavor = new DataFlavor(clazz, clazz.getName());
        supportedDataFlavors = new DataFlavor[]{supportedDataFlavor};
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return supportedDataFlavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor f) {
        return f.equals(supportedDataFlavor);
    }

    @Override
    public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
        // Only the flavor this object created is honored; any other flavor raises
        // UnsupportedFlavorException.
        if (!f.equals(supportedDataFlavor)) {
            throw new UnsupportedFlavorException(f);
        }
        return data;
    }
}

/*
 * A popup menu with Pointer and Pan radio items that switches the panning mode in a
 * SimpleZoomingModel. Both item listeners and the constructor go through setMode. setMode sets the
 * two items to opposite states and writes the flag to the model.
 */
package com.fenvetro.toschart.zooming;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;

import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class ZoomingPopup extends JPopupMenu {
    private static final String POINTER_RADIO_BUTTON = LocalizerHook.getString_u("toschart.zooming.ZoomingPopup.PointerRadioButton", "Pointer");
    private static final String PAN_RADIO_BUTTON = LocalizerHook.getString_u("toschart.zooming.ZoomingPopup.PanRadioButton", "Pan");

    private final JRadioButtonMenuItem pointer;
    private final JRadioButtonMenuItem pan;

    private final SimpleZoomingModel model;

    public ZoomingPopup(SimpleZoomingModel model, ZoomingLookAndFeel laf) {
        this.model = model;

        // This item starts selected, but the final setMode call in the constructor replaces that
        // with the model's current mode.
        pointer = new JRadioButtonMenuItem(POINTER_RADIO_BUTTON, laf.getPointerIcon(), true);
        pointer.addActionListener(e -> setMode(false));

        pan = new JRadioButtonMenuItem(PAN_RADIO_BUTTON, laf.getPanIcon());
        pan.addActionListener(e -> setMode(true));

        add(pointer);
        add(pan);

        setMode(model.isPanningMode());
    }

    /**
     * The items are not in a ButtonGroup, so setting both states here is what keeps them
     * exclusive.
     */
    private void setMode(boolean panning) {
        pan.setSelected(panning);
        pointer.setSelected(!panning);
        model.setPanningMode(panning);
    }
}

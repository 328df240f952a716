/*
 * Holds the panning-mode flag and notifies subscribers with fireEvent(this) when the flag changes.
 */
package com.fenvetro.toschart.zooming;

import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.zooming.api.ZoomingModel;

public class SimpleZoomingModel extends SubscribableModel<ZoomingModel> implements ZoomingModel {
    private boolean panningMode;

    public void setPanningMode(boolean panningMode) {
        // Setting the same value fires no event, for example when the popup resyncs to the mode
        // already stored.
        if (this.panningMode == panningMode) {
            return;
        }

        this.panningMode = panningMode;

        fireEvent(this);
    }

    @Override
    public boolean isPanningMode() {
        return panningMode;
    }
}

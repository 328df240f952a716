/*
 * Handle to a balloon hint that callers show at a position and hide.
 */
package com.fenvetro.toschart.widgets.balloon;

public interface BalloonPopup {
    void show(int position);
    void hide();
}

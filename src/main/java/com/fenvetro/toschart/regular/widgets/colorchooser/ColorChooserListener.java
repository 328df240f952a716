/*
 * Adapts the picker's Color-based callbacks into ChartColor values and passes each change to a
 * list of ChartColorUpdateListeners. Both callbacks first store the new color, then fire, so a
 * listener that calls getColor sees the value it was just given. setColor alone stores without
 * notifying.
 */
package com.fenvetro.toschart.regular.widgets.colorchooser;

import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListener;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class ColorChooserListener implements ColorPickerListener {
    private final List<ChartColorUpdateListener> listeners;
    private final String paletteName;
    private ChartColor chartColor;

    ColorChooserListener(@Nullable ChartColorUpdateListener listener, String paletteName) {
        this.paletteName = paletteName;
        // Sized to hold only the single optional constructor listener; later addListener calls
        // grow the list.
        listeners = new ArrayList<>(listener == null ? 0 : 1);
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void colorChanged(Color customColor) {
        setColor(new ChartColor(customColor));
        fireColorChanged();
    }

    @Override
    public void colorChanged(Color[] palette, int selectedItem) {
        // With a palette name, selecting item 2 stores ChartColor(name, 2), a palette reference.
        // Without one, it stores the concrete Color at palette[2].
        ChartColor selectedColor = paletteName == null ? new ChartColor(palette[selectedItem]) :
                new ChartColor(paletteName, selectedItem);
        setColor(selectedColor);
        fireColorChanged();
    }

    private void fireColorChanged(){
        for (ChartColorUpdateListener listener: listeners){
            // Listeners run in registration order, on the calling thread. A listener added twice
            // is notified twice, and removeListener drops one entry at a time.
            listener.onColorUpdate(getColor());
        }
    }

    public boolean addListener(ChartColorUpdateListener listener) {
        return this.listeners.add(listener);
    }

    public boolean removeListener(ChartColorUpdateListener listener) {
        return this.listeners.remove(listener);
    }

    public ChartColor getColor() {
        return chartColor;
    }

    public void setColor(ChartColor color) {
        this.chartColor = color;
    }


}

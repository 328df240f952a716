/*
 * Abstract base for the per-type appearance panels, laid out as a VerticalFlowPanel sized by the
 * look and feel's font size converter. It holds the palette, the UI element factory, the color
 * listener and the chart context. It gives subclasses shared labels, a color chooser factory, a
 * tooltip helper, and check box factories that delegate to the UIElementsCreator. Subclasses
 * implement restoreValues and applyTypePallete to move values between their palette and their
 * controls.
 */
package com.fenvetro.toschart.control.settingsdialog.appearance;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.settingsdialog.UIElementsCreator;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.ChartTypePalette;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.ShortcutCheckbox;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * ChartTypePanel is abstract supertype for all specific chart type panels.
 * 
 * @param <T>
 *            chart type depended palette.
 */
public abstract class ChartTypePanel<T extends ChartTypePalette> extends
        VerticalFlowPanel {
    protected static final String TICKS = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.appearance.ChartTypePanel.TicksLabel",
            "Ticks:");
    protected static final String UP_TICK = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.appearance.ChartTypePanel.UpTickLabel",
            "Up tick");
    protected static final String DOWN_TICK = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.appearance.ChartTypePanel.DownTickLabel",
            "Down tick");
    protected static final String NEUTRAL_TICK = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.appearance.ChartTypePanel.NeutralTickLabel",
            "Neutral tick");

    protected final T palette;
    protected final UIElementsCreator uiElementsCreator;
    private final ChartColorUpdateListener formatPanelListener;
    private final ChartContext context;

    /**
     * The constructor is package-private, so only panels in this package extend it; context is
     * dereferenced before any field is set, so a null context throws NullPointerException here.
     */
    ChartTypePanel(T palette, UIElementsCreator uiElementsCreator,
            ChartColorUpdateListener formatPanelListener, ChartContext context) {
        super(context.getLookAndFeel().getFontSizeConverter());
        this.palette = palette;
        this.formatPanelListener = formatPanelListener;
        this.context = context;
        this.uiElementsCreator = uiElementsCreator;
    }

    /**
     * Restores type specific values from the palette into the controls.
     */
    public abstract void restoreValues(T pallete);

    /**
     * Applies type specific values from the controls to the palette.
     */
    public abstract void applyTypePallete(T pallete);

    /**
     * Returns the palette given to the constructor, which may differ from the one passed to
     * restoreValues or applyTypePallete.
     */
    public T getPalette() {
        return palette;
    }

    /**
     * Builds a new chooser on every call, styled by the palette look and feel and wired to
     * formatPanelListener, so it works only after this constructor has stored those fields.
     */
    protected ColorChooser createColorButton() {
        return new ColorChooserBuilder(context.getLookAndFeel()
                .getPaletteLookAndFeel()).withListener(formatPanelListener)
                .build();
    }

    /**
     * Gives every listed component the same text, so a label and its button show one tooltip; with
     * no components it does nothing.
     */
    protected static void setToolTips(String tooltip, JComponent... components) {
        for (JComponent component : components) {
            component.setToolTipText(tooltip);
        }
    }
    
    protected JCheckBox createCheckBox(SettingInfo setting) {
        return uiElementsCreator.createCheckBox(setting);
    }
    protected ShortcutCheckbox createShortcutCheckbox(SettingInfo setting) {
        return uiElementsCreator.createShortcutCheckbox(setting);
    }


    protected JCheckBox createCheckBox(String label, String tooltip) {
        return uiElementsCreator.createCheckBox(label, tooltip);
    }
}

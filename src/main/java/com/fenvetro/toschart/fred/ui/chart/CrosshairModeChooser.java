/*
 * Provides a flat button that shows the icon of the current crosshair type and lets the user pick
 * another type from a popup menu. Each click rebuilds the menu from every CrossType, marking the
 * type held in the painting model as selected and bold. Choosing an item copies the current
 * painting settings with the new cross type and stores them in the model. The model's listener
 * then calls updateView, so the button icon follows any change to the settings, whether it comes
 * from this menu or from elsewhere.
 */
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartPaintingSettings;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartPaintingSettingsBuilder;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsMutableModel;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

class CrosshairModeChooser {
    private static final String CURSOR_TYPE_BUTTON = LocalizerHook.getString_u(
            "toschart.fred.ui.chart.CrosshairModeChooser.CursorTypeButton",
            "Cursor type");

    public CrosshairModeChooser(
            FredPaintingSettingsMutableModel paintingModel,
            FredLookAndFeel laf) {
        this.paintingModel = paintingModel;
        this.laf = laf;
        this.view = createButton(CURSOR_TYPE_BUTTON);
        view.addActionListener((event) -> showPopupMenu());
        // Sets the initial icon now; the listener registered on the next line covers later
        // changes.
        updateView(paintingModel.getPaintingSettings());
        paintingModel.addPaintingSettingsListener(this::updateView);
    }

    private void showPopupMenu() {
        // A new menu is built on each click, so the selection and bold font reflect the model at
        // that moment.
        JPopupMenu menu = createPopupMenu();
        // A negative y equal to the menu's preferred height opens the menu directly above the
        // button.
        menu.show(view, 0,  - menu.getPreferredSize().height);
    }

    private JPopupMenu createPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        // The group lets at most one item show as selected.
        ButtonGroup group = new ButtonGroup();
        var crossLaf = laf.getCrosshairLookAndFeel();
        Font font = laf.getFontLookAndFeel().getFont();
        Font boldFont = new Font(font.getFontName(), Font.BOLD, font.getSize());
        for (CrossType crossType : CrossType.values()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem();
            group.add(item);
            item.setText(crossType.getTitle());
            item.setIcon(crossType.getIcon(crossLaf));
            // Reads the settings at click time, not when the menu was built, so only the cross
            // type changes in whatever settings are current then.
            item.addActionListener(e -> {
                var settings = paintingModel.getPaintingSettings();
                var newSettings = FredChartPaintingSettingsBuilder.from(settings)
                        .withCrossType(crossType)
                        .build();
                paintingModel.setPaintingSettings(newSettings);
            });
            if (paintingModel.getPaintingSettings().getCrossType() == crossType) {
                item.setSelected(true);
                item.setFont(boldFont);
            }
            item.setArmed(false);
            popupMenu.add(item);
        }
        return popupMenu;
    }

    private final FredLookAndFeel laf;
    private final AbstractButton view;
    private final FredPaintingSettingsMutableModel paintingModel;

    private void updateView(FredChartPaintingSettings paintingSettings) {
        var crossLaf = laf.getCrosshairLookAndFeel();
        view.setIcon(paintingSettings.getCrossType().getIcon(crossLaf));
    }

    private AbstractButton createButton(String tooltip) {
        AbstractButton result = laf.getComponentFactory().createFlatButton();
        result.setToolTipText(tooltip);
        result.setFocusPainted(false);
        result.setMargin(new Insets(1, 1, 1, 1));
        return result;
    }

    public AbstractButton getView() {
        return view;
    }
}

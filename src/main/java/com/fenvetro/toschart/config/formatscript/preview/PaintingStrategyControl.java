/*
 * Pairs two combo boxes for a plot: one picks the strategy type (numerical, boolean and, when
 * allowed, auto), the other picks a concrete strategy of that type. The constructor derives the
 * starting type and strategy from the plot's painting settings. A listener on the type combo then
 * repopulates the strategy combo and enables it only for editable types. Callers read the result
 * back through `getPaintingStyle` and `isAutoStyleSelected`.
 */
package com.fenvetro.toschart.config.formatscript.preview;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.PaintingStyle;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;
import com.fenvetro.toschart.widgets.renderers.RendererOfNamedCell;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import static com.fenvetro.toschart.config.formatscript.preview.PaintingStrategyType.AUTO;
import static com.fenvetro.toschart.config.formatscript.preview.PaintingStrategyType.BOOLEAN;
import static com.fenvetro.toschart.config.formatscript.preview.PaintingStrategyType.NUMERICAL;

public class PaintingStrategyControl {

    /**
     * The auto list only adds AUTO after the two editable types, so the first two entries match in
     * both arrays.
     */
    private static final PaintingStrategyType[] STRATEGIES_FOR_EDITABLE = {NUMERICAL, BOOLEAN};
    private static final PaintingStrategyType[] STRATEGIES_FOR_AUTO = {NUMERICAL, BOOLEAN, AUTO};
    private static final String PS_COMBOBOX_TOOLTIP = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyControl.PaintingStrategyComboboxTooltip", "Choose painting strategy");
    private final PaintingStrategyComboBox paintingStrategyComboBox;
    private final JComboBox<PaintingStrategyType> paintingTypeComboBox;

    private PaintingStrategyType curStrategyType = NUMERICAL;

    public PaintingStrategyControl(ThinkscriptPlotModel plot) {
        ThinkscriptPlotPaintingSettings paintingSettings = plot.getPaintingSettings();
        PaintingStyle paintingStyle = paintingSettings.getPaintingStyle();
        int styleTypeId = ThinkscriptUiIntegrationUtil.getLineTypeId(paintingStyle);
        // An auto selection wins over the stored style. Otherwise any id that is not in the
        // numerical map, including one that is in neither map, is treated as boolean.
        if (paintingSettings.isAutoStyleSelected()) {
            curStrategyType = AUTO;
        } else {
            boolean isNumerical = NUMERICAL.getAssociatedStrategies().containsKey(styleTypeId);
            curStrategyType = isNumerical ? NUMERICAL : BOOLEAN;
        }
        PaintingStrategyType[] values;
        if (paintingSettings.isAutoStyleAllowed()) {
            values = STRATEGIES_FOR_AUTO;
        } else {
            values = STRATEGIES_FOR_EDITABLE;
        }
        paintingTypeComboBox = new JComboBox<>(values);
        // The selection is set before the listener is attached, so no item event fires while the
        // strategy combo field is still unassigned. Keep this order.
        paintingTypeComboBox.setSelectedItem(curStrategyType);
        paintingTypeComboBox.setRenderer(new RendererOfNamedCell<PaintingStrategyType>());
        paintingTypeComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Repopulating selects the first strategy of the new type. Switching type
                    // therefore discards the earlier strategy choice.
                    curStrategyType = (PaintingStrategyType) e.getItem();
                    paintingStrategyComboBox.updateItems(curStrategyType.getAssociatedStrategies());
                    paintingStrategyComboBox.setEnabled(curStrategyType.isEditable());
                    updateHintTooltip();
                }
            }
        });
        // The hint tooltip shows the starting type's hint before any change event occurs.
        updateHintTooltip();
        Map<Integer, PaintingStrategyIcon> paintingStrategyIcons = curStrategyType.getAssociatedStrategies();
        paintingStrategyComboBox = new PaintingStrategyComboBox(paintingStrategyIcons);
        // When auto is selected, or when the stored id is missing from the map (so `get` returns
        // null), no strategy is explicitly chosen.
        if (!paintingSettings.isAutoStyleSelected())
            paintingStrategyComboBox.setSelectedItem(paintingStrategyIcons.get(styleTypeId));
        paintingStrategyComboBox.setEnabled(curStrategyType.isEditable());
        paintingStrategyComboBox.setToolTipText(PS_COMBOBOX_TOOLTIP);
    }

    /**
     * This returns the icon the model currently shows, whereas `getPaintingStyle` relies on the
     * combo's cached selection.
     */
    public PaintingStrategyIcon getPaintingStrategyIcon() {
        return (PaintingStrategyIcon) paintingStrategyComboBox.getSelectedItem();
    }

    public PaintingStrategyComboBox getPaintingStrategyCombobox() {
        return paintingStrategyComboBox;
    }

    public JComponent getPaintingTypeCombobox() {
        return paintingTypeComboBox;
    }

    /**
     * The style is mapped from the selected strategy's line-type id. With nothing selected, that
     * is the auto id.
     */
    public PaintingStyle getPaintingStyle() {
        return ThinkscriptUiIntegrationUtil.getByLineTypeId(paintingStrategyComboBox.getSelectedPaintingStrategy());
    }

    private void updateHintTooltip() {
        paintingTypeComboBox.setToolTipText(curStrategyType.getHintText());
    }

    /**
     * This reads the type combo directly, so it reflects the user's current choice, not the
     * starting settings.
     */
    public boolean isAutoStyleSelected() {
        return paintingTypeComboBox.getSelectedItem() == PaintingStrategyType.AUTO;
    }

}

/*
 * Shows the color controls for one plot and reports the chosen colors back. initIcons picks one of
 * three layouts: a note that the colors are dynamically set, a single color button, or one
 * labelled button per palette entry. Each button comes from a ColorChooser that is stored in
 * colorChoosers under its key and notifies the listener of color changes. getDefinedColors and
 * getSingleColorChooser read that map.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.gui.FormatPanelListener;
import com.fenvetro.tos.thinkscript.scanner.WrapLayout;
import com.fenvetro.toschart.core.ColorManager;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.DefinedColors;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ColorPanel extends JPanel {

    /**
     * Map key for the lone chooser; a palette entry with this key is shown without a label.
     */
    @NonNls
    private static final String SINGLE_COLOR_KEY = "SINGLE_COLOR_KEY";
    private static final float MAX_WIDTH = 50f;
    private static final int GAP = 5;
    private static final String PLOT_COLORS_DYNAMICALLY_SET = LocalizerHook
            .getString_u("toschart.config.formatscript.ColorPanel.PlotColorsDynamicallySet",
                    "This plot's colors are dynamically set.");

    private final FormatPanelListener listener;
    private final String tooltip;
    /**
     * Filled only by createColorButton. It stays empty when the colors are dynamically set, so
     * getDefinedColors then yields an empty map.
     */
    private final Map<String, ColorChooser> colorChoosers = new HashMap<>();

    public ColorPanel(FormatPanelListener listener, ColorManager colorManager, ChartLookAndFeel laf,
            String tooltip) {
        // Left-aligned rows with no horizontal gap and a 5-pixel vertical gap; WrapLayout moves
        // entries that don't fit onto the next line.
        super(new WrapLayout(FlowLayout.LEFT, 0, GAP));
        this.listener = listener;
        this.tooltip = tooltip;
        initIcons(colorManager, laf);
        // The width cap of 50 font-size units is converted to pixels, while the height is left
        // unbounded.
        setMaximumSize(new Dimension(laf.getFontSizeConverter().convertFontSizeToPixels(MAX_WIDTH), Integer.MAX_VALUE));
    }

    private void initIcons(ColorManager colorManager, ChartLookAndFeel laf) {
        if (colorManager.getPaletteRO().isEmpty()) {
            if (colorManager.getMulticolored()) {
                JLabel error = new JLabel(PLOT_COLORS_DYNAMICALLY_SET);
                add(error);
            } else {
                add(createColorButton(colorManager.getColor(), tooltip, SINGLE_COLOR_KEY, laf));
            }
        } else {
            createManyColorButtons(colorManager, laf);
        }
    }

    private void createManyColorButtons(ColorManager colorManager, ChartLookAndFeel laf) {
        for (String key : colorManager.getPaletteRO().keySet()) {
            CustomColor color = colorManager.getPaletteColor(key);
            // Keeping the label empty makes formatTooltip return the plain tooltip and adds an
            // empty JLabel beside the button.
            String label = SINGLE_COLOR_KEY.equals(key) ? "" : key;
            String tooltip = formatTooltip(label);
            JButton colorButton = createColorButton(color, tooltip, key, laf);
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            panel.add(colorButton);
            panel.add(Box.createHorizontalStrut(GAP));
            panel.add(new JLabel(label));
            panel.add(Box.createHorizontalStrut(GAP));
            add(panel);
        }
    }

    /**
     * With tooltip "Color" and key "Up", the result is "Color (Up)". An empty key gives "Color",
     * and a null base tooltip gives null, so no tooltip is set.
     */
    private String formatTooltip(String key) {
        if (tooltip == null) {
            return null;
        }
        return key.isEmpty() ? tooltip : String.format("%s (%s)", tooltip, key); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private JButton createColorButton(CustomColor color, String tooltip, String key, ChartLookAndFeel laf) {
        ChartColor initialColor = ThinkscriptUiIntegrationUtil.convertToChartColor(color);
        ColorChooser colorChooser = new ColorChooserBuilder(laf.getPaletteLookAndFeel())
                .withInitialColor(initialColor)
                .withListener(new ScriptColorChangeListener(listener))
                .build();
        // Keys come from the palette's key set, so each gets its own chooser; reusing a key would
        // replace the earlier chooser.
        colorChoosers.put(key, colorChooser);

        JButton colorButton = colorChooser.getButton();
        if (tooltip != null) {
            colorButton.setToolTipText(tooltip);
        }
        return colorButton;
    }

    /**
     * Null when the panel shows palette buttons without a SINGLE_COLOR_KEY entry, or shows the
     * dynamic-colors note.
     */
    @Nullable
    public ColorChooser getSingleColorChooser() {
        return colorChoosers.get(SINGLE_COLOR_KEY);
    }

    /**
     * Reads each chooser's current color at call time, keyed the same way as the palette.
     */
    public DefinedColors getDefinedColors() {
        Map<String, ChartColor> map = new HashMap<>();

        for (Map.Entry<String, ColorChooser> entry : colorChoosers.entrySet()) {
            map.put(entry.getKey(), entry.getValue().getColor());
        }
        return DefinedColors.create(map);
    }

}

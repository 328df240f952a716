/*
 * Builds a Swing panel for editing a drawing's font, with a family combo, a colour chooser button,
 * an editable size combo and bold and italic checkboxes, each set from the given FontStyle. The
 * constructor runs the create methods, which assign the fields that getFontStyle later reads to
 * build a new FontStyle. The panel listens to its own size combo, clamping entered sizes to 8..300
 * and putting back the last accepted size, kept in oldValue, when the text is not a whole number.
 */
package com.fenvetro.toschart.config.formatdrawing;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.toschart.drawings.FontStyle;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FontStylePanel extends JPanel implements ActionListener {

    private static final String BOLD_CHECKBOX_TEXT =
        LocalizerHook.getString_u("toschart.config.formatdrawing.FontStylePanel.BoldCheckbox", "Bold");

    private static final String ITALIC_CHECKBOX_TEXT =
        LocalizerHook.getString_u("toschart.config.formatdrawing.FontStylePanel.ItalicCheckbox", "Italic");

    private static final String FONT_LABEL_TEXT =
        LocalizerHook.getString_u("toschart.config.formatdrawing.FontStylePanel.FontLabel", "Font: ");

    private static final String COLOR_LABEL_TEXT =
        LocalizerHook.getString_u("toschart.config.formatdrawing.FontStylePanel.ColorLabel", "Color: ");

    private static final String SIZE_LABEL_TEXT =
        LocalizerHook.getString_u("toschart.config.formatdrawing.FontStylePanel.SizeLabel", "Size: ");

    protected JCheckBox checkBold;
    protected JCheckBox checkItalic;
    protected JComboBox<String> fontSizeChoice;
    protected JComboBox<String> fontNameChoice;
    protected ColorChooser colorChooser;

    /**
     * Holds the text of the last size accepted by actionPerformed, starting with the initial
     * font's size; it is what the combo is reset to when new input cannot be parsed.
     */
    private String oldValue;

    public FontStylePanel(String title, FontStyle fontStyle, ChartLookAndFeel laf) {
        setLayout(new FlowLayout());
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(GuiUtils.LIST_BORDER, title),
            BorderFactory.createEmptyBorder(5, 5, 5, 5))
        );
        add(createFontNamePanel(fontStyle));
        add(createFontColorPanel(fontStyle, laf));
        add(createFontSizePanel(fontStyle));
        add(createStylePanel(fontStyle));
    }

    private JPanel createFontNamePanel(FontStyle fontStyle) {
        JPanel fontNamePanel = new JPanel();
        fontNameChoice = new JComboBox<>(GuiUtils.FONT_NAME_LIST);
        fontNameChoice.setSelectedItem(fontStyle.getFont().getFamily());
        fontNamePanel.add(new JLabel(FONT_LABEL_TEXT));
        fontNamePanel.add(fontNameChoice);
        return fontNamePanel;
    }

    private JPanel createFontColorPanel(FontStyle fontStyle, ChartLookAndFeel laf) {
        JPanel colorPanel = new JPanel();
        colorPanel.add(new JLabel(COLOR_LABEL_TEXT));
        // The chooser works with ChartColor, so the style's colour is converted here and converted
        // back in getFontStyle.
        ChartColor initialColor = ThinkscriptUiIntegrationUtil.convertToChartColor(fontStyle.getColor());
        colorChooser = new ColorChooserBuilder(laf.getPaletteLookAndFeel())
            .withInitialColor(initialColor)
            .build();
        colorPanel.add(colorChooser.getButton());
        return colorPanel;
    }

    private JPanel createFontSizePanel(FontStyle fontStyle) {
        JPanel fontSizePanel = new JPanel();
        // oldValue is assigned before the listener is added and the first item selected, so any
        // listener call from that selection already has a value to fall back on.
        oldValue = String.valueOf(fontStyle.getFont().getSize());
        fontSizeChoice = new JComboBox<>(GuiUtils.FONT_SIZE_LIST);
        // Editable so that sizes not in GuiUtils.FONT_SIZE_LIST can be typed; such text reaches
        // getFontStyle and actionPerformed only as a string.
        fontSizeChoice.setEditable(true);
        fontSizeChoice.addActionListener(this);
        fontSizeChoice.setSelectedItem(oldValue);
        fontSizePanel.add(new JLabel(SIZE_LABEL_TEXT));
        fontSizePanel.add(fontSizeChoice);
        return fontSizePanel;
    }

    private JPanel createStylePanel(FontStyle fontStyle) {
        JPanel fontStylePanel = new JPanel();
        checkBold = new JCheckBox(BOLD_CHECKBOX_TEXT, fontStyle.getFont().isBold());
        checkItalic = new JCheckBox(ITALIC_CHECKBOX_TEXT, fontStyle.getFont().isItalic());
        fontStylePanel.add(checkBold);
        fontStylePanel.add(checkItalic);
        return fontStylePanel;
    }

    public FontStyle getFontStyle() {
        // Bold replaces PLAIN, and italic is OR-ed on top, so both boxes ticked give Font.BOLD |
        // Font.ITALIC, while neither leaves PLAIN.
        int attrs = Font.PLAIN;
        if (checkBold.isSelected()) {
            attrs = Font.BOLD;
        }
        if (checkItalic.isSelected()) {
            attrs |= Font.ITALIC;
        }
        String fontName = fontNameChoice.getSelectedItem().toString();
        int fontSize;
        try {
            // Size text that is not an integer makes the whole result null rather than a style
            // with a default size.
            fontSize = Integer.parseInt(fontSizeChoice.getSelectedItem().toString());
        } catch (NumberFormatException ignored) {
            return null;
        }
        // A size of 0 also yields null, so callers must handle a null FontStyle on either failure
        // path.
        if (fontName != null && fontSize != 0) {
            Font font1 = new Font(fontName, attrs, fontSize);
            // The chooser's current ChartColor is read only now, so the returned style reflects
            // the colour picked at the time of the call.
            ChartColor color = colorChooser.getColor();
            return new FontStyle(
                ThinkscriptUiIntegrationUtil.convertToCustomColor(color),
                font1
            );
        }
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Only the size combo is registered with this listener, but the check keeps other sources
        // from being parsed as sizes.
        if (source == fontSizeChoice) {
            try {
                int newValue = Integer.parseInt(fontSizeChoice.getSelectedItem().toString());
                // Sizes are clamped to 8..300. The bound is stored in oldValue here, since
                // selecting it does not fire this listener again while it is running.
                if (newValue > 300) {
                    oldValue = "300";
                    fontSizeChoice.setSelectedItem(300);
                } else if (newValue < 8) {
                    oldValue = "8";
                    fontSizeChoice.setSelectedItem(8);
                } else {
                    // An in-range value becomes the new fallback, so a later bad entry reverts to
                    // it, for example typing 12 and then "abc" shows 12 again.
                    oldValue = String.valueOf(newValue);
                }
            } catch (NumberFormatException ignored) {
                // Restores the last accepted size text in place of the unparsable entry.
                fontSizeChoice.setSelectedItem(oldValue);
            }
        }
    }

}

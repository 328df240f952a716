/*
 * Base panel for settings-dialog tabs. It builds a header with a warning label, a Restore button
 * and a separator, and derives its spacing from the look-and-feel font size. The Restore button
 * calls restore(), and SettingsDialog calls getTitle, applySettings and resetToDefaults.
 */
package com.fenvetro.toschart.tvchart.settings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.tvchart.laf.TvChartLaf;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public abstract class SettingsTab extends JPanel {
    private static final String AFFECT_SIMPLE_CHART_ONLY = LocalizerHook.getString_u("toschart.tvchart.settings.SettingsTab.AffectSimpleChartOnly",
            "These settings affect Simple Chart only");
    private static final String RESTORE = LocalizerHook.getString_u("toschart.tvchart.settings.Restore", "Restore");

    protected final TvChartLaf laf;
    /**
     * Pixel gaps converted from font-relative sizes of 0.5, 1 and 1.5 units, used by subclasses
     * for layout.
     */
    protected final int betweenGap;
    protected final int leftGap;
    protected final int yGap;

    protected SettingsTab(TvChartLaf laf) {
        super(new BorderLayout(0, 0));
        // laf must be assigned before the gaps and addHeader, which both read it.
        this.laf = laf;
        this.betweenGap = laf.getFontSizeConverter().convertFontSizeToPixels(0.5f);
        this.leftGap = laf.getFontSizeConverter().convertFontSizeToPixels(1f);
        this.yGap = laf.getFontSizeConverter().convertFontSizeToPixels(1.5f);
        // addHeader runs before subclass fields are initialized. It only registers a lambda, so
        // restore() is not called until the button is clicked.
        addHeader(AFFECT_SIMPLE_CHART_ONLY);
    }

    private void addHeader(String titleText) {
        JPanel header = new JPanel(new BorderLayout());
        Icon exclamationIcon = laf.getBaseIconsLookAndFeel().getColoredWarningIcon();
        JLabel label = new JLabel(titleText, exclamationIcon, SwingConstants.LEFT);
        int yOffset = laf.getFontSizeConverter().convertFontSizeToPixels(0.75f);
        int xOffset = laf.getFontSizeConverter().convertFontSizeToPixels(1.f);
        // Vertical and left padding only; the label gets no right padding.
        label.setBorder(BorderFactory.createEmptyBorder(yOffset, xOffset, yOffset, 0));
        header.add(label, BorderLayout.WEST);
        Icon restoreIcon = laf.getBaseIconsLookAndFeel().getRestoreBackupIcon();
        JButton restoreButton = laf.getComponentFactory().createFlatButton();
        restoreButton.setText(RESTORE);
        restoreButton.setIcon(restoreIcon);
        restoreButton.addActionListener(e -> restore());
        header.add(restoreButton, BorderLayout.EAST);
        JSeparator separator = laf.getComponentFactory().createLineSeparator();
        header.add(separator, BorderLayout.SOUTH);
        add(header, BorderLayout.NORTH);
    }

    public abstract String getTitle();

    public abstract void applySettings();

    public abstract void resetToDefaults();

    /**
     * Called from the header's Restore button. It should put back the values the tab opened with.
     */
    protected abstract void restore();
}

/*
 * Builds a section header row in a GridBagLayout. From left to right it holds an optional title,
 * optional left content, a glue that takes all spare width, and optional right content pushed to
 * the right edge. Header colors are read from UIManager on each build and applied to the panel,
 * the title and both supplied components.
 */
package com.fenvetro.toschart.widgets.dialog;

import com.fenvetro.toschart.widgets.DialogSectionHeaderBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class DefaultDialogSectionHeaderBuilder implements DialogSectionHeaderBuilder {

    /**
     * Parts left null are skipped by build; each with* call replaces the earlier value.
     */
    protected String title;
    protected Component rightContent;
    protected Component leftContent;

    @Override
    public DialogSectionHeaderBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public DialogSectionHeaderBuilder withRightContent(JComponent content) {
        this.rightContent = content;
        return this;
    }

    @Override
    public DialogSectionHeaderBuilder withLeftContent(JComponent content) {
        this.leftContent = content;
        return this;
    }

    @Override
    public JComponent build() {
        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new GridBagLayout());
        headerPanel.setBackground(getHeaderBackground());
        // One constraints object is reused. GridBagLayout copies it on add, but settings carry
        // over to later parts: with only a title set, the glue also gets fill BOTH and insets of
        // 4, 10, 4, 1.
        GridBagConstraints gbc = new GridBagConstraints();

        if (title != null) {
            JLabel titleLabel = new JLabel(title);
            titleLabel.setForeground(getHeaderForeground());
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(4, 10, 4, 1);
            // The default gridx is RELATIVE, so each add lands right of the previous one.
            headerPanel.add(titleLabel, gbc);
        }

        if (leftContent != null) {
            gbc.weightx = 0;
            gbc.insets = new Insets(0, 10, 0, 0);
            // This overwrites the caller's own colors on the given component.
            leftContent.setBackground(getHeaderBackground());
            leftContent.setForeground(getHeaderForeground());
            headerPanel.add(leftContent, gbc);
        }

        // The only nonzero weight, so the glue absorbs all extra width.
        gbc.weightx = 1;
        headerPanel.add(Box.createHorizontalGlue(), gbc);

        if (rightContent != null) {
            // A zero weight keeps the right content at its preferred width; the inset leaves a 10
            // px right margin.
            gbc.weightx = 0;
            gbc.insets = new Insets(0, 0, 0, 10);
            rightContent.setBackground(getHeaderBackground());
            rightContent.setForeground(getHeaderForeground());
            headerPanel.add(rightContent, gbc);
        }

        return headerPanel;
    }

    /**
     * Read on every build, so a look-and-feel change affects only headers built afterward.
     */
    private static Color getHeaderForeground() {
        return UIManager.getColor("SectionHeader.Foreground");
    }

    private static Color getHeaderBackground() {
        return UIManager.getColor("SectionHeader.Background");
    }

}

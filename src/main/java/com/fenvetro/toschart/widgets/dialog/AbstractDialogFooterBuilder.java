/*
 * Collects optional footer parts through chained with* calls; build then lays them out on panels
 * supplied by subclasses. The right side holds a gap, the status label, the primary component and
 * the right buttons. The left side holds reset, the left buttons, help and the checkbox, and is
 * built only when one of these is set. On Mac the right buttons are reversed and the primary goes
 * last; elsewhere the primary goes first. build reads the fields as they stand, so every with*
 * call must come before it.
 */
package com.fenvetro.toschart.widgets.dialog;

import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.widgets.DialogFooterBuilder;
import com.fenvetro.util.OsType;
import com.fenvetro.util.OsTypeProvider;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Abstract builder for dialog footers. Provides a base implementation of the {@link #build} method while leaving
 * the actual components creation up to the implementation.
 */
public abstract class AbstractDialogFooterBuilder implements DialogFooterBuilder {
    protected final DialogLookAndFeel laf;
    protected final FontSizeConverter sizeConverter;

    /**
     * A null part is absent and build skips it. Each single-part with* call replaces the earlier
     * value.
     */
    protected JComponent primary;
    protected JButton help;
    protected JButton reset;
    protected JLabel status;
    protected JCheckBox checkBox;
    protected List<JButton> rightButtons;
    protected List<JButton> leftButtons;

    /**
     * One font-size unit in pixels, computed once at construction.
     */
    private final int hGap;

    protected AbstractDialogFooterBuilder(DialogLookAndFeel laf,
                                          FontSizeConverter sizeConverter) {
        this.laf = laf;
        this.sizeConverter = sizeConverter;
        this.hGap = sizeConverter.convertFontSizeToPixels(1.0F);
    }

    @Override
    public DialogFooterBuilder withPrimaryButton(JComponent primaryButton) {
        primary = primaryButton;
        return this;
    }

    @Override
    public DialogFooterBuilder withHelpButton(JButton helpButton) {
        help = helpButton;
        return this;
    }

    @Override
    public DialogFooterBuilder withResetButton(JButton resetButton) {
        reset = resetButton;
        return this;
    }

    @Override
    public DialogFooterBuilder withStatusLabel(JLabel statusLabel) {
        status = statusLabel;
        return this;
    }

    @Override
    public DialogFooterBuilder withOptionCheckbox(JCheckBox checkBox) {
        this.checkBox = checkBox;
        return this;
    }

    @Override
    public DialogFooterBuilder withRightButtons(JButton... rightButtons) {
        // Repeated calls append: (A, B) followed by (C) gives A, B, C. A null array throws
        // NullPointerException at length.
        if (this.rightButtons == null) {
            this.rightButtons = new ArrayList<>(rightButtons.length);
        }
        Collections.addAll(this.rightButtons, rightButtons);
        return this;
    }

    @Override
    public DialogFooterBuilder withLeftButtons(JButton... leftButtons) {
        if (this.leftButtons == null) {
            this.leftButtons = new ArrayList<>(leftButtons.length);
        }
        Collections.addAll(this.leftButtons, leftButtons);
        return this;
    }

    @Override
    public JPanel build() {
        JPanel panel = createFooterPanel();
        panel.setBackground(laf.getFooterBackgroundColor());

        JPanel rightPanel = createRightPanel();
        // Added before anything else, so the gap comes first in the right panel.
        rightPanel.add(Box.createHorizontalStrut(hGap));

        // With right buttons A, B and primary P, Mac gives status, B, A, P; other systems give
        // status, P, A, B.
        boolean macButtonsOrder = OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC;
        if (status != null) {
            rightPanel.add(status);
        }
        if (macButtonsOrder) {
            addRightButtonsMac(rightPanel);
            if (primary != null) {
                rightPanel.add(primary);
            }
        } else {
            if (primary != null) {
                rightPanel.add(primary);
            }
            addRightButtonsWin(rightPanel);

        }
        rightPanel.setBackground(laf.getFooterBackgroundColor());
        panel.add(rightPanel, BorderLayout.EAST);

        // A left-button list counts even when it is empty, so withLeftButtons() with no arguments
        // still adds an empty left panel.
        if (dialogHasLeftButtons()) {
            JPanel leftPanel = createLeftPanel();
            if (reset != null) {
                leftPanel.add(reset);
            }
            if (leftButtons != null) {
                for (JButton leftButton: leftButtons) {
                    leftPanel.add(leftButton);
                }
            }
            if (help != null) {
                leftPanel.add(help);
            }
            if (checkBox != null) {
                leftPanel.add(checkBox);
            }
            leftPanel.setBackground(laf.getFooterBackgroundColor());
            panel.add(leftPanel, BorderLayout.WEST);
        }
        return panel;
    }

    protected boolean dialogHasLeftButtons() {
        return help != null || reset != null || checkBox != null || leftButtons != null;
    }

    private void addRightButtonsWin(JPanel rightPanel) {
        if (rightButtons != null) {
            for (JButton button: rightButtons) {
                rightPanel.add(button);
            }
        }
    }

    private void addRightButtonsMac(JPanel rightPanel) {
        if (rightButtons != null) {
            for (int i = rightButtons.size() - 1; i >= 0; i--) {
                rightPanel.add(rightButtons.get(i));
            }
        }
    }

    /**
     * build places the side panels with BorderLayout.EAST and WEST constraints, which this panel's
     * layout must honor.
     */
    protected abstract JPanel createFooterPanel();

    protected abstract JPanel createRightPanel();

    protected abstract JPanel createLeftPanel();

}

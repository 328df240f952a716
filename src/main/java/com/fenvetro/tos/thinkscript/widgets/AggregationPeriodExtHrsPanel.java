/*
 * A Swing panel that pairs an aggregation-period picker with an extended-hours checkbox whose text
 * shrinks to fit the available width. The picker is a menu button, or a plain icon label when
 * disabled. Builder.build must call createCheckbox, createButtonOrLabel, setLayout and
 * setupPreferredSizeBehavior in that order, because each step uses fields or components set up by
 * the step before. The checkbox is visible only for intraday periods when showExtHrs is set. A
 * resize listener and every period change both pick its text again.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.constants.ThinkscriptAggregationPeriod;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AggregationPeriodExtHrsPanel extends JPanel {

    /**
     * Slack added to the measured widths for the minimum and maximum sizes, and subtracted from
     * the actual width when choosing a text.
     */
    private static final double ALLOWED_MARGIN = 5D;
    private static final String EXT = LocalizerHook.getString_u(
        "toschart.thinkscript.widgets.AggregationPeriodExtHrsPanel.Ext",
        "EXT");
    private static final String INCLUDE_EXT = LocalizerHook
        .getString_u("toschart.thinkscript.widgets.AggregationPeriodExtHrsPanel.IncludeExt", "Include EXT");
    private static final String INCLUDE = LocalizerHook
        .getString_u("toschart.thinkscript.widgets.AggregationPeriodExtHrsPanel.Include", "Include ");
    /**
     * Checkbox texts at indexes 0, 1 and 2; index 0 sizes the minimum width and index 2 sizes the
     * maximum width.
     */
    private static final String[] INC_EXTENDED_SESSION = {
        EXT, INCLUDE_EXT, INCLUDE + "Extended-Hours Trading session",
    };

    private ChartAggregationPeriod period;
    private AggregationLookAndFeel laf;
    private final boolean showExtHrs;

    private JCheckBox chkBox;
    private JComponent btnOrLabel;

    /**
     * Entry i holds the whole panel's preferred width measured while the checkbox shows text i;
     * setupPreferredSizeBehavior fills it.
     */
    private final double[] prefContentWidths;

    AggregationPeriodExtHrsPanel(ChartAggregationPeriod period, AggregationLookAndFeel laf, boolean showExtHrs) {
        prefContentWidths = new double[INC_EXTENDED_SESSION.length];
        this.period = period;
        this.laf = laf;
        this.showExtHrs = showExtHrs;
    }

    /**
     * Starts with the short text; the listener receives the new selection state on every action
     * event.
     */
    JCheckBox createCheckbox(boolean withExtended, RangeMenuItems.ExtendedSessionListener listener) {
        chkBox = new JCheckBox(INC_EXTENDED_SESSION[0], withExtended);
        chkBox.addActionListener(e -> listener.onExtendedSessionChange(chkBox.isSelected()));
        return chkBox;
    }

    /**
     * Needs chkBox, so createCheckbox must run first. When disabled, a static icon label replaces
     * the menu button and the checkbox is disabled as well.
     */
    void createButtonOrLabel(boolean btnDisabled, RangeMenuItems.RangeSelectionListener apListener) {
        btnOrLabel = btnDisabled ? createLabel() : createButton(apListener);
        chkBox.setEnabled(!btnDisabled);
    }

    /**
     * Overloads JPanel.setLayout. With buttonFirst the picker comes first and the pair is
     * left-aligned; otherwise the checkbox comes first and the pair is right-aligned. Both layouts
     * use zero gaps.
     */
    void setLayout(boolean buttonFirst) {
        if (buttonFirst) {
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            add(btnOrLabel);
            add(chkBox);
        } else {
            setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            add(chkBox);
            add(btnOrLabel);
        }
    }

    void setupPreferredSizeBehavior() {
        // Sets each text in turn and records the panel's preferred width; the loop ends with the
        // longest text set.
        for (int index = 0; index < prefContentWidths.length; index++) {
            chkBox.setText(INC_EXTENDED_SESSION[index]);
            prefContentWidths[index] = getPreferredSize().getWidth();
        }
        // Height fits both the panel and the checkbox
        int h = Math.max(getPreferredSize().height, chkBox.getPreferredSize().height);
        // Visibility is applied only after measuring, so the widths include the checkbox even if
        // it starts hidden.
        chkBox.setVisible(period.isIntraday() && showExtHrs);
        // Example: measured widths of 80, 120 and 300 give a minimum and preferred width of 85 and
        // a maximum width of 305.
        setMinimumSize(new Dimension((int) (prefContentWidths[0] + ALLOWED_MARGIN), h));
        setPreferredSize(getMinimumSize());
        setMaximumSize(new Dimension((int) (prefContentWidths[2] + ALLOWED_MARGIN), h));
        // The panel has not been laid out yet and its size is zero, so this first call sets the
        // short text.
        setBestFitText(this);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                setBestFitText((AggregationPeriodExtHrsPanel) e.getComponent());
            }
        });
    }

    /**
     * Reads the width from self but uses this panel's checkbox and widths; the resize listener
     * passes the same panel. Example with widths 80, 120 and 300: a width of 130 gives a content
     * width of 125, which is at least 120 but below 300, so the text becomes "Include EXT". While
     * the checkbox is hidden, its text is left unchanged.
     */
    public void setBestFitText(AggregationPeriodExtHrsPanel self) {
        double width = self.getSize().getWidth();
        double contentWidth = width - ALLOWED_MARGIN;
        if (chkBox.isVisible()) {
            if (contentWidth >= prefContentWidths[2]) {
                chkBox.setText(INC_EXTENDED_SESSION[2]);
            } else if (contentWidth >= prefContentWidths[1]) {
                chkBox.setText(INC_EXTENDED_SESSION[1]);
            } else {
                chkBox.setText(INC_EXTENDED_SESSION[0]);
            }
        }
    }

    public void setExtHrsSelected(boolean selected) {
        chkBox.setSelected(selected);
    }

    public boolean isExtHrsSelected() {
        return chkBox.isSelected();
    }

    /**
     * Also registered by createButton as a range-selection listener, so menu picks arrive here.
     * Updates the icon on whichever picker exists, then rechecks the checkbox's visibility and
     * text.
     */
    public void setAggregatePeriod(ChartAggregationPeriod period) {
        this.period = period;
        Icon icon = RangeMenuItems.getIcon(period, laf);

        if (btnOrLabel instanceof JButton) {
            ((JButton) btnOrLabel).setIcon(icon);
        } else if (btnOrLabel instanceof JLabel) {
            ((JLabel) btnOrLabel).setIcon(icon);
        }

        chkBox.setVisible(period.isIntraday() && showExtHrs);
        setBestFitText(this);
    }

    /**
     * Toggles only the two children; the panel's own enabled flag is left as it is.
     */
    @Override
    public void setEnabled(boolean b) {
        btnOrLabel.setEnabled(b);
        chkBox.setEnabled(b);
    }

    JLabel createLabel() {
        return new JLabel(RangeMenuItems.getIcon(period, laf));
    }

    /**
     * Listeners run in this order on a selection: the panel's setAggregatePeriod, then apListener,
     * then the icon update that createAggregationButton adds.
     */
    JButton createButton(RangeMenuItems.RangeSelectionListener apListener) {
        RangeMenuModel model = createDefaultRangeMenu(period);
        model.addRangeSelectionListener(this::setAggregatePeriod);
        model.addRangeSelectionListener(apListener);
        return RangeMenuItems.createAggregationButton(model, laf);
    }

    /**
     * The menu offers every period from ThinkscriptAggregationPeriod.getAllPeriods, with initial
     * as the active period.
     */
    static RangeMenuModel createDefaultRangeMenu(ChartAggregationPeriod initial) {
        return new RangeMenuModel(initial, ThinkscriptAggregationPeriod.getAllPeriods());
    }

    /**
     * Unset fields keep Java defaults: false, or null for the period, listeners and look-and-feel.
     */
    public static class Builder {
        ChartAggregationPeriod ap;
        RangeMenuItems.RangeSelectionListener apListener;
        boolean withExtended;
        RangeMenuItems.ExtendedSessionListener extHrsListener;
        boolean showExtHrs;
        AggregationLookAndFeel laf;
        boolean buttonFirst;
        boolean btnDisabled;

        public Builder setRangeSelectionListener(RangeMenuItems.RangeSelectionListener apListener) {
            this.apListener = apListener;
            return this;
        }

        public Builder setAggregationPeriod(ChartAggregationPeriod ap) {
            this.ap = ap;
            return this;
        }

        public Builder setWithExtended(boolean withExtended) {
            this.withExtended = withExtended;
            return this;
        }

        public Builder setExtendedSessionListener(RangeMenuItems.ExtendedSessionListener extHrsListener) {
            this.extHrsListener = extHrsListener;
            return this;
        }

        public Builder setShowExtHrs(boolean showExtHrs) {
            this.showExtHrs = showExtHrs;
            return this;
        }

        public Builder setLaf(AggregationLookAndFeel laf) {
            this.laf = laf;
            return this;
        }

        public Builder setButtonFirst(boolean buttonFirst) {
            this.buttonFirst = buttonFirst;
            return this;
        }

        public AggregationPeriodExtHrsPanel build() {
            AggregationPeriodExtHrsPanel panel = new AggregationPeriodExtHrsPanel(
                ap,
                laf,
                showExtHrs);
            panel.createCheckbox(withExtended, extHrsListener);
            panel.createButtonOrLabel(btnDisabled, apListener);
            panel.setLayout(buttonFirst);
            panel.setupPreferredSizeBehavior();
            return panel;
        }

        public Builder setBtnDisabled(boolean btnDisabled) {
            this.btnDisabled = btnDisabled;
            return this;
        }

    }
}

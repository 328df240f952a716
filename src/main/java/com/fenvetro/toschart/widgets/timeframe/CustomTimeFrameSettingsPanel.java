/*
 * Lays out the controls inherited from CustomTimeSettingsControl as a two-column grid of six rows:
 * the from-to radio button with a "To:" label, the from-to selectors, the up-to-now radio button,
 * its selectors, the aggregation period label and combo, and the slider. One GridBagConstraints
 * object is changed in place row by row, so each row relies on the gridx, gridwidth and insets
 * resets made before it. Every gap and width is given in em and turned into pixels through the
 * font size converter, so the spacing scales with the font size.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.widgets.timeframe.aggregationperiodslider.TimeSlider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

class CustomTimeFrameSettingsPanel extends CustomTimeSettingsControl {

    /**
     * Font-relative sizes; each one is passed through convertFontSizeToPixels before it reaches
     * the layout.
     */
    private static final float GAP_BETWEEN_THE_COLUMNS = 0.7f; // in em
    private static final float GAP_UNDER_TEXT = 0.6f; // in em
    private static final float GAP_UNDER_SELECTOR = 1.4f; // in em
    private static final float GAP_UNDER_UPTO_TODAY_SELECTOR = 3f; // in em
    private static final float GAP_UNDER_AGGREGATION_PERIOD_COMBO = 1f; // in em
    private static final float INTERVAL_SELECTION_COMPONENT_WIDTH = 10.9f; // in em

    /**
     * Only forwards to the base constructor, which builds every control; the grid itself is built
     * later by createView, on the first getView call.
     */
    protected <L extends ComponentFactoryOwner & FontSizeConverterOwner> CustomTimeFrameSettingsPanel(
        @NotNull L laf, @NotNull TimeZone timeZone, boolean isYearlySettings, @NotNull List<ChartRange> availableRanges,
        int maxRangeLengthInYears, @NotNull Collection<ChartAggregationPeriod> limitedAggregations)
    {
        super(laf, timeZone, isYearlySettings, availableRanges, maxRangeLengthInYears, limitedAggregations);
    }


    @Override
    protected JPanel createView() {
        FontSizeConverterOwner fontSizeConverterOwner = getFontSizeConverterOwner();
        FontSizeConverter fontSizeConverter = getFontSizeConverterOwner().getFontSizeConverter();
        JPanel view = new JPanel(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Defaults shared by all rows: weightx 1 with HORIZONTAL fill lets both columns stretch
        // with the panel, and the WEST anchor keeps narrower content on the left.
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;


        // 1-st row (FROM-TO and label "TO:")
        JPanel wrapper = wrapInPanel(getFromToOptionButton());
        view.add(wrapper, gbc);
        gbc.gridx++;
        // This left inset separates the label column from the first column and stays in effect
        // until the next row sets it back to 0.
        gbc.insets.left = fontSizeConverter.convertFontSizeToPixels(GAP_BETWEEN_THE_COLUMNS);
        view.add(new JLabel(TO_LABEL), gbc);


        // 2-st row (selectors in the FROM-TO)
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.insets.left = 0;
        int gapUnderText = fontSizeConverter.convertFontSizeToPixels(GAP_UNDER_TEXT);
        gbc.insets.top = gapUnderText;
        // addIntervalSelection advances gridx once per component and leaves it past the last
        // column, which is why every later row sets gridx back to 0.
        addIntervalSelection(view, fontSizeConverterOwner, gbc, getFromToIntervalSelection());
        // This inset is not used by this row; it carries over as the top gap of the up-to-now
        // radio button row.
        gbc.insets.top = fontSizeConverter.convertFontSizeToPixels(GAP_UNDER_SELECTOR);


        // 3-st row (FromNow radio button)
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 2; // Span across both columns.
        view.add(wrapInPanel(getFromNowOptionButton()), gbc);


        // 4-st row (FromNow selectors)
        gbc.gridwidth = 1; // Back to normal width for the next components.
        gbc.gridx = 0;
        gbc.gridy++;
        // Uses the same small text gap as the from-to row, so both sets of selectors sit equally
        // close under their radio buttons.
        gbc.insets.top = gapUnderText;
        addIntervalSelection(view, fontSizeConverterOwner, gbc, getFromNowIntervalSelection());


        // 5-st row (Aggregation period Label and ComboBox)
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 2;
        // gridwidth 2 set just above also carries over to the slider row, so both bottom rows span
        // the two columns.
        gbc.insets.top = fontSizeConverter.convertFontSizeToPixels(GAP_UNDER_UPTO_TODAY_SELECTOR);
        TimeFrameTwoColumnsLayoutBuilder layoutBuilder = new TimeFrameTwoColumnsLayoutBuilder(fontSizeConverterOwner);
        layoutBuilder.addRow(StringConstants.AGGREGATION_PERIOD_LABEL, getAggregationPeriodCombo());
        view.add(layoutBuilder.build(), gbc);


        // 6-st row (slider)
        gbc.gridy++;
        gbc.insets.top = fontSizeConverter.convertFontSizeToPixels(GAP_UNDER_AGGREGATION_PERIOD_COMBO);
        view.add(createSliderPanel(), gbc);


        return view;
    }

    /**
     * Placing the component at WEST keeps it at its preferred width on the left, while the wrapper
     * fills the grid cell horizontally.
     */
    private static JPanel wrapInPanel(JComponent component) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(component, BorderLayout.WEST);
        return p;
    }


    /**
     * Puts each component of the selection into consecutive columns of the current row and forces
     * a common preferred width of INTERVAL_SELECTION_COMPONENT_WIDTH em, keeping each component's
     * own preferred height. Components after the first get the column gap as left inset. On return
     * insets.left is 0 but gridx points one past the last column, so the caller resets it; with
     * two components starting at gridx 0 they land in columns 0 and 1 and gridx ends at 2.
     */
    private static void addIntervalSelection(
        JPanel view, FontSizeConverterOwner fontSizeConverterOwner, GridBagConstraints gbc,
        IntervalSelection intervalSelection)
    {
        FontSizeConverter fontSizeConverter = fontSizeConverterOwner.getFontSizeConverter();
        int gapBetweenTheColumns = fontSizeConverter.convertFontSizeToPixels(GAP_BETWEEN_THE_COLUMNS);

        for (Component c : intervalSelection.getComponents()) {
            // The equal width makes the from-to and up-to-now columns line up under each other.
            c.setPreferredSize(
                new Dimension(
                    fontSizeConverter.convertFontSizeToPixels(INTERVAL_SELECTION_COMPONENT_WIDTH),
                    c.getPreferredSize().height));
            view.add(c, gbc);
            gbc.gridx++;
            gbc.insets.left = gapBetweenTheColumns;
        }
        gbc.insets.left = 0;
    }


    /**
     * The width is read from the panel before the slider is added, so only the empty panel counts
     * and the grid's horizontal fill sets the real width; the height is pinned to the slider's
     * preferred height.
     */
    @NotNull
    private JPanel createSliderPanel() {
        JPanel sliderPanel = new JPanel(new BorderLayout());
        Dimension preferredSize = sliderPanel.getPreferredSize();
        TimeSlider slider = getAggregationPeriodSlider();
        sliderPanel.setPreferredSize(new Dimension(preferredSize.width, slider.getPreferredSize().height));
        sliderPanel.add(slider, BorderLayout.CENTER);
        return sliderPanel;
    }

}

/*
 * Builds the Describer panel: a DescriptionView for the symbol text plus update, add-studies and
 * close buttons, rearranged into one of three layouts as the panel width changes. Width thresholds
 * are in font-size units and go through the font size converter, so the switch points scale with
 * the font. A resize listener picks the mode, and the private setLayout(LayoutMode) rebuilds the
 * component tree only when the mode differs from the current one. The public setters pass content
 * on to the DescriptionView or change button state.
 */
package com.fenvetro.toschart.describer.client.ui;

import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.describer.api.Description;
import com.fenvetro.toschart.describer.client.DescriberClickStreamReporter;
import com.fenvetro.toschart.describer.client.api.DescriberLafOwner;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.text.DateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

/**
 * This is the main view for the Describer panel, manages the adaptive layout depending on the
 * panel size, and also holds the buttons.
 *
 * There are a number of different layouts that can accommodate the symbol description,
 * supported by the {@code LayoutMode.*}.
 *
 * All the information about what data to show is held by the {@link DescriptionView}.
 */
public class DescriberPanel extends JPanel {
    /**
     * Width bands chosen by choosePreferredLayout: LARGE puts every button in one row beside the
     * description, MEDIUM stacks update and add-studies in a column with close on the right, and
     * SMALL moves update and add-studies below the description.
     */
    private enum LayoutMode {
        LARGE,
        MEDIUM,
        SMALL,
    }

    public DescriberPanel(
        String tlcUrl,
        DescriberLafOwner lafOwner,
        Runnable updateAction,
        Runnable closeAction,
        Runnable showStudiesAction,
        @NotNull DescriberClickStreamReporter clickStreamReporter,
        TickSizeProvider tickSizeProvider,
        TimeZoneProvider timeZoneProvider
    ) {
        converter = lafOwner.getFontSizeConverter();
        this.timeZoneProvider = timeZoneProvider;

        // Must exist before the setLayout call at the end of the constructor, because every layout
        // builder adds its view.
        descriptionView = new DescriptionView(
            Objects.requireNonNull(lafOwner, "lafOwner"),
            Objects.requireNonNull(tlcUrl, "tlcUrl"),
            DescriptionView.ErrorStyle.SIMPLE,
            clickStreamReporter,
            tickSizeProvider
        );

        BaseIconsLookAndFeel iconsLaf = lafOwner.getBaseIconsLookAndFeel();
        ComponentFactory factory = lafOwner.getComponentFactory();

        // Initialize the widgets
        updateButton = factory.createIconButtonWithFixedWidth(
            iconsLaf.getResetIcon(), UPDATE_BUTTON_WIDTH);
        updateButton.setHorizontalAlignment(SwingConstants.LEFT);
        // The click is reported before the update action runs.
        updateButton.addActionListener(unused -> {
            clickStreamReporter.updateButtonActivated();
            updateAction.run();
        });
        addStudiesButton = new JButton(ADD_STUDIES_TO_CHART);
        addStudiesButton.setEnabled(false); // initially disabled
        addStudiesButton.addActionListener(unused -> showStudiesAction.run());
        closeDescriberButton = factory.createIconButton(iconsLaf.getCloseIcon());
        // A close click is reported as the panel being disabled, then closeAction runs.
        closeDescriberButton.addActionListener(unused -> {
            clickStreamReporter.panelDisabled();
            closeAction.run();
        });

        // Liberal min width, actual layout depends on font sizes and the size of the available space
        int minWidth = converter.convertFontSizeToPixels(SMALL_LAYOUT_MIN_WIDTH);
        // Only the width is replaced; the height is kept from the current minimum size.
        setMinimumSize(new Dimension(minWidth, getMinimumSize().height));

        // Each resize re-checks the width band; the components are rebuilt only on a band change,
        // because setLayout(LayoutMode) returns early for the current mode.
        ComponentListener resizeListener = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                setLayout(choosePreferredLayout());
            }
        };
        addComponentListener(resizeListener);
        // The new panel still has zero width, so this picks SMALL whenever the converted
        // thresholds are positive.
        setLayout(choosePreferredLayout());
    }

    /**
     * Shows the loading message and disables the button; allowUpdate re-enables it and
     * setTimestamp replaces the text, and this method does neither.
     */
    public void turnButtonIntoLoadingIndicator() {
        updateButton.setText(HtmlUtils.LOADING_MESSAGE);
        updateButton.setEnabled(false);
    }

    public void setTimestamp(LocalDateTime t) {
        TimeZone timeZone = timeZoneProvider.getTimeZone();
        DateFormat formatter = ChartDataUtils.getDateTimeFormatter(timeZone);
        // Reads t as wall time in the provider's current zone; atZone moves a time that falls in a
        // daylight-saving gap forward, so such a t is shown adjusted.
        Date timestamp = Date.from(t.atZone(timeZone.toZoneId()).toInstant());
        // Only the text changes here; the enabled state is left as it was.
        updateButton.setText(String.format(TIMESTAMP_TEMPLATE, formatter.format(timestamp)));
    }

    public void allowUpdate() {
        updateButton.setEnabled(true);
    }

    public void setDescription(Description description, String symbol) {
        descriptionView.setDescription(description, symbol);
    }

    public void setError(String errorText) {
        descriptionView.setError(errorText);
    }

    public void setPlaceholder(String loadingText) {
        descriptionView.setPlaceholder(loadingText);
    }

    public void clearDescription() {
        descriptionView.clear();
    }

    public void setDescriptionPartsLimit(int partsLimit) {
        descriptionView.setDescriptionPartsLimit(partsLimit);
    }

    /**
     * The add-studies button starts disabled, and in the code shown this is the only way to enable
     * it.
     */
    public void setAddStudiesButtonEnabled(boolean enabled) {
        addStudiesButton.setEnabled(enabled);
    }

    /**
     * Uses strict greater-than, so a width exactly at a threshold falls into the smaller mode.
     * Example: if 59 units convert to 590 px and 47 units to 470 px, width 591 gives LARGE, 590
     * gives MEDIUM and 470 gives SMALL.
     */
    private LayoutMode choosePreferredLayout() {
        Dimension size = getSize();

        if (size.width > converter.convertFontSizeToPixels(LARGE_LAYOUT_MIN_WIDTH))
            return LayoutMode.LARGE;
        if (size.width > converter.convertFontSizeToPixels(MEDIUM_LAYOUT_MIN_WIDTH))
            return LayoutMode.MEDIUM;
        return LayoutMode.SMALL;
    }

    /**
     * Overloads JPanel's setLayout(LayoutManager) with the mode enum; the builders below call the
     * inherited version with a BoxLayout.
     */
    private void setLayout(LayoutMode newMode) {
        // Skipping an unchanged mode avoids tearing down and re-adding the same components on
        // every resize event.
        if (newMode == this.currentLayoutMode)
            return;

        this.currentLayoutMode = newMode;

        // switches the layout
        switch (newMode) {
        case LARGE:
            setLargeLayout();
            break;

        case MEDIUM:
            setMediumLayout();
            break;

        case SMALL:
            setMinimalLayout();
            break;
        }
    }

    private void setLargeLayout() {
        // The view and buttons are reused across layouts rather than recreated; removeAll detaches
        // them, and Swing also removes a component from its old parent when it is added to a new
        // one.
        removeAll();
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(createNormalBorder());
        // The view and the button row are both top-aligned, so the X-axis BoxLayout lines up their
        // tops when their heights differ.
        descriptionView.getView().setAlignmentY(TOP_ALIGNMENT);
        add(descriptionView.getView());
        add(Box.createHorizontalStrut(converter.convertFontSizeToPixels(2)));

        // The FlowLayout has zero gaps, so spacing comes only from the half-unit struts.
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonsPanel.add(updateButton);
        buttonsPanel.add(Box.createHorizontalStrut(converter.convertFontSizeToPixels(0.5f)));
        buttonsPanel.add(addStudiesButton);
        buttonsPanel.add(Box.createHorizontalStrut(converter.convertFontSizeToPixels(0.5f)));
        buttonsPanel.add(closeDescriberButton);
        buttonsPanel.setAlignmentY(TOP_ALIGNMENT);

        add(buttonsPanel);
    }

    private void setMediumLayout() {
        removeAll();
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(createNormalBorder());
        descriptionView.getView().setAlignmentY(TOP_ALIGNMENT);
        add(descriptionView.getView());
        add(Box.createHorizontalStrut(converter.convertFontSizeToPixels(2)));

        // The add studies button is below the reset button
        JPanel buttonsPanel = new JPanel(null);
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
        buttonsPanel.add(updateButton);
        buttonsPanel.add(Box.createVerticalStrut(converter.convertFontSizeToPixels(0.5f)));
        buttonsPanel.add(addStudiesButton);
        buttonsPanel.setAlignmentY(TOP_ALIGNMENT);
        add(buttonsPanel);

        // Gap between the button column and the close button.
        add(Box.createHorizontalStrut(converter.convertFontSizeToPixels(0.5f)));

        // Place the close button on the right
        JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        closePanel.add(closeDescriberButton);
        closePanel.setAlignmentY(TOP_ALIGNMENT);
        add(closePanel);
    }

    private void setMinimalLayout() {
        removeAll();
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(createSlimBorder());

        // The buttons are below the symbol description
        JPanel centerPanel = new JPanel(null);
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        // Top alignment for the absolute block on top
        descriptionView.getView().setAlignmentY(TOP_ALIGNMENT);
        centerPanel.add(descriptionView.getView());
        centerPanel.add(Box.createVerticalStrut(converter.convertFontSizeToPixels(0.5f)));

        // Only update and add-studies go in this row; close stays in its own column at the top
        // right.
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonsPanel.add(updateButton);
        buttonsPanel.add(Box.createHorizontalStrut(converter.convertFontSizeToPixels(0.5f)));
        buttonsPanel.add(addStudiesButton);
        centerPanel.add(buttonsPanel);
        centerPanel.setAlignmentY(TOP_ALIGNMENT); // top all the way
        add(centerPanel);

        add(Box.createHorizontalStrut(converter.convertFontSizeToPixels(0.5f)));

        JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        closePanel.add(closeDescriberButton);
        closePanel.setAlignmentY(TOP_ALIGNMENT);
        add(closePanel);
    }

    /**
     * Insets are top, left, bottom, right in font units; compared with the normal border, left
     * shrinks from 2 to 1 and bottom from 1.5 to 0.5.
     */
    private Border createSlimBorder() {
        return BorderFactory.createEmptyBorder(
            converter.convertFontSizeToPixels(1.5f), converter.convertFontSizeToPixels(1),
            converter.convertFontSizeToPixels(0.5f), converter.convertFontSizeToPixels(0.5f));
    }

    private Border createNormalBorder() {
        return BorderFactory.createEmptyBorder(
            converter.convertFontSizeToPixels(1.5f), converter.convertFontSizeToPixels(2),
            converter.convertFontSizeToPixels(1.5f), converter.convertFontSizeToPixels(0.5f));
    }

    // Service part

    private final JButton updateButton;
    private final JButton addStudiesButton;
    private final JButton closeDescriberButton;
    private final DescriptionView descriptionView;
    private final FontSizeConverter converter;
    private final TimeZoneProvider timeZoneProvider;

    /**
     * Null until the constructor's first layout call, so that first call never matches the early
     * return and always builds a layout.
     */
    private LayoutMode currentLayoutMode;

    /**
     * Format string with one %s for the formatted timestamp; a translation must keep exactly one
     * %s.
     */
    private static final String TIMESTAMP_TEMPLATE = LocalizerHook.getString_u(
        "toschart.describer.DescriberMixin.TimestampTemplate", "Updated %s");

    public static final String ADD_STUDIES_TO_CHART = LocalizerHook.getString_u(
        "toschart.describer.client.ui.DescriberPanel.AddStudiesButton", "Add studies to chart");

    /**
     * Thresholds in font-size units, converted to pixels at each check: widths above 59 units give
     * LARGE, above 47 give MEDIUM, and the rest give SMALL down to the 32-unit minimum width.
     */
    private static final float LARGE_LAYOUT_MIN_WIDTH = 59.0f;
    private static final float MEDIUM_LAYOUT_MIN_WIDTH = 47.0f;
    private static final float SMALL_LAYOUT_MIN_WIDTH = 32.0f;

    /**
     * Passed to the component factory as the update button's fixed width, in the same font units.
     */
    private static final float UPDATE_BUTTON_WIDTH = 15.0f;
}

/*
 * Builds the two-row Swing header shown above the chart. The upper row holds the description; the
 * lower row holds the symbol, last price, net and percent change, bid/ask and the range/period
 * aggregation. Model listeners refill or recolor the labels when the subscription, appearance or
 * description changes, and the provider's data callback refreshes the prices. All fonts and gaps
 * scale from the look-and-feel font size. The constructor builds and fills the panel, and init
 * must then be called to subscribe and install the data callback.
 */
package com.fenvetro.toschart.tvchart.toppanel;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.laf.FontStyle;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.tvchart.TvChartFormatters;
import com.fenvetro.toschart.tvchart.laf.TvChartLaf;
import com.fenvetro.toschart.tvchart.models.TvChartAppearanceSettings;
import com.fenvetro.toschart.tvchart.models.TvChartModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;

/**
 * The top panel above the chart
 */
class TopPanel<L extends TvChartLaf> extends JPanel {
    /**
     * Localized captions for the bid and ask rows, with the given text as fallback.
     */
    private static final String BID = LocalizerHook.getString_u("toschart.tvchart.TopPanel.Bid", "Bid:");
    private static final String ASK = LocalizerHook.getString_u("toschart.tvchart.TopPanel.Ask", "Ask:");

    /**
     * Filled with the range short name and then the period short name, so the aggregation label
     * reads as range, colon, period.
     */
    @NonNls
    private static final String AGGREGATION_PATTERN = "%s : %s";

    // width of the gap between components, in font size units
    private static final float GAP_BETWEEN_COMPONENTS = 2.5f;
    // heights of the gaps between the top panel and its elements, in font size units
    private static final float GAP_TOP_PANEL = 0.6f;
    private static final float GAP_BOTTOM_PANEL = 1.3f;
    /**
     * Bottom gap used only for the aggregation panel's insets, smaller than the general bottom gap
     * so the two-line time frame block fits.
     */
    private static final float GAP_BOTTOM_AGG_PANEL = 0.45f;

    /**
     * Each multiplier scales the look-and-feel base font size in fontMultiplier; with a base size
     * of 12, SYMBOL_MULTIPLIER gives 12 * 5 = 60.
     */
    private static final float DESCRIPTION_MULTIPLIER = 5;
    private static final float SYMBOL_MULTIPLIER = 5;
    private static final float LAST_PRICE_MULTIPLIER = 6;
    private static final float PRICE_MULTIPLIER = 3;
    private static final float BID_ASK_LABEL_MULTIPLIER = 2.5f;
    private static final float BID_ASK_PRICE_MULTIPLIER = 3;
    private static final float TIME_FRAME_MULTIPLIER = 2.5f;
    private static final float AGG_MULTIPLIER = 5;

    /**
     * Alpha factor passed to ColorUtils.createTransparentColor for the upper row background; the
     * lower row uses the opaque header color.
     */
    private static final double DESCRIPTION_BACKGROUND_OPACITY = 0.93;

    private final L laf;
    private final TvChartExternalDataProvider provider;
    private final TvChartModel model;
    private final ChartFormatter formatter;

    // upper panel is responsible for the description label (the top one of 2 labels)
    private final JPanel upperPanel = new JPanel(new BorderLayout());
    /**
     * The initial texts here and below are placeholders that createPanel overwrites before the
     * panel is shown.
     */
    private final JLabel descriptionLabel = new JLabel("desc");
    // lower panel is the one with statistics and labels to its right (the bottom one of 2 labels)
    private final JPanel lowerPanel = new JPanel(new BorderLayout());

    private final JPanel westLowerPanel = new JPanel(new GridBagLayout());
    private final JPanel centerLowerPanel = new JPanel(new GridBagLayout());
    private final JLabel symbolLabel = new JLabel("symbol");
    private final JLabel lastPriceLabel = new JLabel("last");
    /**
     * Two rows: the fixed-width net change box on top and the percent change below it.
     */
    private final JPanel priceChangePanel = new JPanel(new GridLayout(2, 1));
    private final JLabel priceChangeLabel = new JLabel("change");
    private final JLabel pricePercentChangeLabel = new JLabel("percent");
    private final JPanel bidPanel = new JPanel(new GridBagLayout());
    // bid
    private final JLabel bidLabel = new JLabel(BID);
    private final JLabel bidPriceLabel = new JLabel("bid");
    // ask
    private final JLabel askLabel = new JLabel(ASK);
    private final JLabel askPriceLabel = new JLabel("ask");
    /**
     * The time frame caption sits at the top and the aggregation text fills the rest.
     */
    private final JPanel aggregationPanel = new JPanel(new BorderLayout());
    private final JLabel timeFrameLabel = new JLabel(String.format("%s:", StringConstants.TIME_FRAME));
    private final JLabel aggregationLabel = new JLabel("agg");

    /**
     * Both are derived in the constructor from font-size gaps and must exist before createPanel
     * runs, because the configure methods apply them.
     */
    private final Border leftRightPaddedBorder;
    private final Insets rightPaddedInsets;

    /**
     * Kept so onAppearanceUpdate can recolor every separator that was added to the lower row.
     */
    private final List<JSeparator> separators = new ArrayList<>();

    /**
     * NaN at start and on every subscription change, so the first data update for a symbol gives a
     * NaN direction and the label keeps the neutral color.
     */
    private double currentBid = Double.NaN;
    private double currentAsk = Double.NaN;

    /**
     * Every value createPanel reads (laf, provider, model, formatter, border, insets) is assigned
     * before it is called. The listeners are registered first, but they only fire on later model
     * changes.
     */
    TopPanel(L laf, TvChartExternalDataProvider provider, TvChartModel model, ChartFormatter formatter) {
        super(new BorderLayout());
        this.provider = provider;
        this.model = model;
        this.model.addSubscriptionListener(key -> onSubscriptionUpdate());
        this.model.addAppearanceSettingsListener(settings -> onAppearanceUpdate());
        this.model.addDescriptionListener(description -> onDescriptionUpdate());
        this.laf = laf;
        this.formatter = formatter;
        // calc offsets
        int sideOffset = laf.getFontSizeConverter().convertFontSizeToPixels(GAP_BETWEEN_COMPONENTS);
        int topOffset = laf.getFontSizeConverter().convertFontSizeToPixels(GAP_TOP_PANEL);
        int bottomOffset = laf.getFontSizeConverter().convertFontSizeToPixels(GAP_BOTTOM_PANEL);
        int bottomAggOffset = laf.getFontSizeConverter().convertFontSizeToPixels(GAP_BOTTOM_AGG_PANEL);
        leftRightPaddedBorder = BorderFactory.createEmptyBorder(topOffset, sideOffset, bottomOffset, sideOffset);
        rightPaddedInsets = new Insets(topOffset, 0, bottomAggOffset, sideOffset);
        // Builds the layout and fills it once from the model and provider, so the panel is
        // populated before any data callback arrives.
        createPanel();
    }

    /**
     * Subscribes to the current symbol and routes each later data arrival to onDataUpdate; it is
     * meant to be called once, after the panel is added to its parent.
     */
    public void init() {
        provider.subscribe(model.getSubscriptionKey().getSymbol().getFullSymbol().toString());
        provider.setOnDataCallBack(this::onDataUpdate);
    }

    private void createPanel() {
        configureUpperPanel();
        configureLowerPanel();
        add(upperPanel, BorderLayout.PAGE_START);
        add(lowerPanel, BorderLayout.SOUTH);
        // Order matters: the subscription update resets the prices to N/A and clears the stored
        // quotes, and the appearance update applies colors and then pulls the current provider
        // values.
        onSubscriptionUpdate();
        onAppearanceUpdate();
        onDescriptionUpdate();
    }

    private void configureUpperPanel() {
        descriptionLabel.setBorder(leftRightPaddedBorder);
        descriptionLabel.setFont(fontMultiplier(DESCRIPTION_MULTIPLIER));
        upperPanel.add(descriptionLabel);
    }

    private Font fontMultiplier(float multiplier) {
        return fontMultiplier(multiplier, false);
    }

    /**
     * Picks the bold or plain look-and-feel font and derives a copy whose point size is the base
     * size times the multiplier.
     */
    private Font fontMultiplier(float multiplier, boolean setBold) {
        Font font = laf.getFontLookAndFeel().getFont(setBold ? FontStyle.BOLD : FontStyle.PLAIN);
        float fontSize = font.getSize();
        return font.deriveFont(fontSize * multiplier);
    }

    private void configureLowerPanel() {
        // sample text used to fix the width of the price change box
        String priceChangeFormat = provider.getNetChangeFormat().format(1.1234567);

        priceChangeLabel.setText(priceChangeFormat);
        symbolLabel.setFont(fontMultiplier(SYMBOL_MULTIPLIER, true));
        symbolLabel.setBorder(leftRightPaddedBorder);
        lastPriceLabel.setFont(fontMultiplier(LAST_PRICE_MULTIPLIER, true));
        lastPriceLabel.setBorder(leftRightPaddedBorder);
        Box priceChangeBox = new Box(BoxLayout.X_AXIS);

        Font priceChangeFont = fontMultiplier(PRICE_MULTIPLIER);
        priceChangeLabel.setFont(priceChangeFont);
        pricePercentChangeLabel.setFont(priceChangeFont);
        priceChangePanel.setBorder(leftRightPaddedBorder);
        priceChangeBox.add(priceChangeLabel);
        // The box is pinned to the measured width of the sample text (equal minimum, preferred and
        // maximum), so changing value widths do not shift the neighbouring components.
        int priceChangeWidth = priceChangeLabel.getFontMetrics(priceChangeFont).stringWidth(priceChangeFormat);
        int priceChangeHeight = priceChangeLabel.getFontMetrics(priceChangeFont).getHeight();
        priceChangeBox.setMinimumSize(new Dimension(priceChangeWidth, priceChangeHeight));
        priceChangeBox.setPreferredSize(new Dimension(priceChangeWidth, priceChangeHeight));
        priceChangeBox.setMaximumSize(new Dimension(priceChangeWidth, priceChangeHeight));
        priceChangePanel.add(priceChangeBox);
        priceChangePanel.add(pricePercentChangeLabel);

        Font bidAskLabelFont = fontMultiplier(BID_ASK_LABEL_MULTIPLIER);
        Font bidAskPriceFont = fontMultiplier(BID_ASK_PRICE_MULTIPLIER, true);
        bidLabel.setFont(bidAskLabelFont);
        bidPriceLabel.setFont(bidAskPriceFont);
        bidPanel.setBorder(leftRightPaddedBorder);
        // 2x2 grid: row 0 holds the bid caption and price, row 1 holds the ask caption and price.
        // The same constraints object is mutated between adds because GridBagLayout copies it on
        // each add.
        GridBagConstraints bidPanelConstraints = new GridBagConstraints();
        bidPanelConstraints.fill = GridBagConstraints.VERTICAL;
        bidPanelConstraints.gridx = 0;
        bidPanelConstraints.gridy = 0;
        bidPanel.add(bidLabel, bidPanelConstraints);
        bidPanelConstraints.gridx = 1;
        bidPanel.add(bidPriceLabel, bidPanelConstraints);
        askLabel.setFont(bidAskLabelFont);
        askPriceLabel.setFont(bidAskPriceFont);
        bidPanelConstraints.gridy = 1;
        bidPanelConstraints.gridx = 0;
        bidPanel.add(askLabel, bidPanelConstraints);
        bidPanelConstraints.gridx = 1;
        bidPanel.add(askPriceLabel, bidPanelConstraints);
        timeFrameLabel.setFont(fontMultiplier(TIME_FRAME_MULTIPLIER));
        aggregationLabel.setFont(fontMultiplier(AGG_MULTIPLIER));
        aggregationPanel.add(timeFrameLabel, BorderLayout.PAGE_START);
        aggregationPanel.add(aggregationLabel);
        // to allow shrinking
        aggregationPanel.setMinimumSize(new Dimension(0, 0));

        // Cleared before rebuilding so the list holds only the separators created by this call.
        separators.clear();
        // The west panel alternates content and separators: even columns 0, 2, 4 and 6 hold the
        // symbol, last price, change panel and bid/ask panel; odd columns 1, 3, 5 and 7 hold
        // separators. weighty 1 with vertical fill stretches all of them to the row height.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.VERTICAL;
        c.weighty = 1;
        c.gridx = 0;
        c.gridy = 0;
        westLowerPanel.add(symbolLabel, c);

        c.gridx = 1;
        addLowerPanelSeparator(c);

        c.gridx = 2;
        westLowerPanel.add(lastPriceLabel, c);

        c.gridx = 3;
        addLowerPanelSeparator(c);

        c.gridx = 4;
        westLowerPanel.add(priceChangePanel, c);

        c.gridx = 5;
        addLowerPanelSeparator(c);

        c.gridx = 6;
        westLowerPanel.add(bidPanel, c);

        c.gridx = 7;
        addLowerPanelSeparator(c);

        // The center panel has its own grid. weightx 1 with an EAST anchor gives the cell all
        // spare width and pushes the aggregation block to the right edge. The insets add top,
        // bottom and right padding.
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1;
        c.insets = rightPaddedInsets;
        centerLowerPanel.add(aggregationPanel, c);

        lowerPanel.add(westLowerPanel, BorderLayout.WEST);
        lowerPanel.add(centerLowerPanel, BorderLayout.CENTER);
    }

    private void addLowerPanelSeparator(GridBagConstraints c) {
        JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
        // lowerPanel has not been laid out yet, so its height here is 0. The separator's visible
        // height comes from the vertical fill in its constraints.
        sep.setPreferredSize(new Dimension(1, lowerPanel.getHeight()));
        separators.add(sep);
        westLowerPanel.add(sep, c);
    }

    /**
     * Resubscribes the provider to the new symbol and shows the symbol with its default namespace
     * dropped. It then resets every price label to N/A in the neutral color and clears the stored
     * quotes, so the next update for the new symbol gets a NaN direction.
     */
    private void onSubscriptionUpdate() {
        RegularSubscriptionKey key = model.getSubscriptionKey();
        provider.subscribe(key.getSymbol().getFullSymbol().toString());
        String baseSymbol = key.getSymbol().getFullSymbol().toString();
        String range = key.getRange().getShortNameWithoutSpace();
        String period = key.getPeriod().getShortName();
        symbolLabel.setText(SymbolUtil.dropDefaultNamespace(baseSymbol));
        aggregationLabel.setText(String.format(AGGREGATION_PATTERN, range, period));
        resetValueLabel();
        currentBid = Double.NaN;
        currentAsk = Double.NaN;
    }

    private void onDescriptionUpdate() {
        descriptionLabel.setText(model.getDescription());
    }

    /**
     * Recolors borders, separators, backgrounds and captions from the current appearance settings.
     * It ends with onDataUpdate because the price label colors also come from those settings.
     */
    private void onAppearanceUpdate() {
        PaletteLookAndFeel paletteLookAndFeel = laf.getPaletteLookAndFeel();
        TvChartAppearanceSettings settings = model.getAppearanceSettings();

        Color borderColor = settings.getHeaderBorderColor().getColor(paletteLookAndFeel);
        Border lowerLineBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor);
        lowerPanel.setBorder(lowerLineBorder);
        separators.forEach(s -> {
            s.setBackground(borderColor);
            s.setForeground(borderColor);
        });

        Color bgUpperColor = ColorUtils
            .createTransparentColor(settings.getHeaderBackgroundColor().getColor(paletteLookAndFeel), DESCRIPTION_BACKGROUND_OPACITY);
        Color bgLowerColor = settings.getHeaderBackgroundColor().getColor(paletteLookAndFeel);
        Color labelColor = settings.getHeaderLabelColor().getColor(paletteLookAndFeel);
        Color symbolLabelColor = settings.getSymbolColor().getColor(paletteLookAndFeel);
        Color aggregationColor = settings.getAggregationColor().getColor(paletteLookAndFeel);

        upperPanel.setBackground(bgUpperColor);
        lowerPanel.setBackground(bgLowerColor);
        westLowerPanel.setBackground(bgLowerColor);
        centerLowerPanel.setBackground(bgLowerColor);
        priceChangePanel.setBackground(bgLowerColor);
        bidPanel.setBackground(bgLowerColor);
        aggregationPanel.setBackground(bgLowerColor);

        descriptionLabel.setForeground(settings.getSymbolDescColor().getColor(paletteLookAndFeel));
        symbolLabel.setForeground(symbolLabelColor);
        bidLabel.setForeground(labelColor);
        askLabel.setForeground(labelColor);
        timeFrameLabel.setForeground(labelColor);
        aggregationLabel.setForeground(aggregationColor);
        onDataUpdate();
    }

    /**
     * Pulls all values from the provider and redraws them. The last price uses the plot line color
     * rather than the up/down colors. Net and percent change pass themselves as direction, so a
     * change of -0.25 shows in the down color. Bid and ask use the difference from the previously
     * stored quote.
     */
    private void onDataUpdate() {
        PaletteLookAndFeel paletteLookAndFeel = laf.getPaletteLookAndFeel();
        TvChartAppearanceSettings settings = model.getAppearanceSettings();
        Color upColor = settings.getUpColor().getColor(paletteLookAndFeel);
        Color downColor = settings.getDownColor().getColor(paletteLookAndFeel);
        Color neutralColor = settings.getNeutralColor().getColor(paletteLookAndFeel);
        double lastPrice = provider.getLastPrice();

        if (Double.isNaN(lastPrice)) {
            setLabelNA(lastPriceLabel, neutralColor);
        } else {
            lastPriceLabel.setForeground(settings.getPlotLineColor().getColor(paletteLookAndFeel));

            lastPriceLabel.setText(formatter.formatValue(lastPrice).getFullValue());
        }

        double netChange = provider.getNetChange();
        setVariablePriceLabel(netChange, netChange, priceChangeLabel, upColor, downColor, neutralColor, false, provider.getNetChangeFormat());

        double percentChange = provider.getPercentChange();
        setVariablePriceLabel(percentChange, percentChange, pricePercentChangeLabel, upColor, downColor, neutralColor, true, null);

        double lastBid = provider.getLastBid();
        double bidDirection = lastBid - currentBid;
        // The stored quote is replaced before the label is set. A NaN bid stores NaN, so the next
        // valid bid has a NaN direction and keeps its current color. With a previous bid of 10.00
        // and a new bid of 10.05, the direction is 0.05 and the up color is used.
        currentBid = lastBid;
        setVariablePriceLabel(lastBid, bidDirection, bidPriceLabel, upColor, downColor, neutralColor, false, null);

        double lastAsk = provider.getLastAsk();
        double askDirection = lastAsk - currentAsk;
        currentAsk = lastAsk;
        setVariablePriceLabel(lastAsk, askDirection, askPriceLabel, upColor, downColor, neutralColor, false, null);
    }

    /**
     * Any NaN price shows N/A in neutral. Otherwise the color changes only for a strictly positive
     * or negative direction; a zero or NaN direction leaves the previous color, so an unchanged
     * bid keeps its last up or down color. Text formatting is chosen in order: the percentage
     * formatter for percents, then the given format, then the chart formatter.
     */
    private void setVariablePriceLabel(double price, double direction, JLabel label, Color up, Color down, Color neutral, boolean isPercent,
                                       DoubleFormat doubleFormat) {
        if (Double.isNaN(price)) {
            setLabelNA(label, neutral);
        } else {
            if (direction > 0) {
                label.setForeground(up);
            } else if (direction < 0) {
                label.setForeground(down);
            }

            if (isPercent) {
                // The provider gives percent change as a fraction, so 0.0123 becomes 1.23 before
                // the percentage formatter is applied.
                label.setText(TvChartFormatters.percentage().formatValue(price * 100).getFullValue());
            } else if (doubleFormat != null) {
                label.setText(doubleFormat.format(price));
            } else {
                label.setText(formatter.formatValue(price).getFullValue());
            }
        }
    }

    /**
     * Puts every value label into the N/A state using the current neutral color, so labels from
     * the previous symbol are not shown.
     */
    private void resetValueLabel() {
        Color neutral = model.getAppearanceSettings().getNeutralColor().getColor(laf.getPaletteLookAndFeel());
        setLabelNA(priceChangeLabel, neutral);
        setLabelNA(pricePercentChangeLabel, neutral);
        setLabelNA(lastPriceLabel, neutral);
        setLabelNA(bidPriceLabel, neutral);
        setLabelNA(askPriceLabel, neutral);
    }

    /**
     * Shared N/A state: the constant N/A text plus the neutral color, used both for missing values
     * and on resets.
     */
    private static void setLabelNA(JLabel label, Color neutral) {
        label.setText(StringConstants.NAN_STRING);
        label.setForeground(neutral);
    }

}

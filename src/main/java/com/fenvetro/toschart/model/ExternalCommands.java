package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.facade.message.ExplanationMessage;
import com.fenvetro.toschart.symbol.DividendAdjustment;

import java.util.List;

/**
 * An interface which provides external commands to the chart
 * 
 * 
 */
public interface ExternalCommands {
	
	/**
	 * Resets zoom for current chart.
	 */
	void resetZoom();
	
	/**
	 * Changes current chart symbol to the given non-composite one
	 * @param symbol String
	 */
    void setSymbol(String symbol);

	/**
	 * Hides/Shows all markers on the chart that represent option expiration dates on Fridays.
	 * @param expFridayHide markers visiblility
	 */
	void setExpFridayHide(boolean expFridayHide);
	
	/**
	 * Hides/Shows bubbles on the chart.
	 * @param bubblesHide markers visibility
	 */
	void setBubblesHide(boolean bubblesHide);
	
	/**
	 * Changes the dividends adjustment policy for the chart.
	 * @param dividendsAdjustment adjustment policy
	 */
	void setDividendsAdjustment(DividendAdjustment dividendsAdjustment);
	
	/**
	 * Hides/Shows corporate actions markers on the chart.
	 * @param corpActionsHide markers visibility
	 */
	void setCorpActionsHide(boolean corpActionsHide);
	
	/**
	 * Hides/Shows video buttons on the chart.
	 * @param videoHide markers visibility
	 */
	void setVideoHide(boolean videoHide);

    /**
     * Shows/Hides open interest subgraph.
     * @param showOpenInterest mode
     */
    void setShowOpenInterest(boolean showOpenInterest);
	
	/**
	 * Turns timezoom keeping on/off for chart.
	 * @param keepTimeZoom mode
	 */
	void setKeepTimeZoom(boolean keepTimeZoom);
	
	/**
	 * Sets type of chart: candles/OHLC/line.
	 * @param type type of chart
	 */
    void setChartPaintingType(ChartPaintingType type);
	
	/**
	 * Adds new indicator on the chart.
	 * Indicator is added if it exists and doesn't exist on chart.
	 * @param indicatorName name of indicator
	 * @return returns true if indicator is added else false
	 */
	boolean addIndicator(String indicatorName);
	
	/**
	 * Returns list of studies (incl. indicators and user studies) for current chart.
	 */
	List<Study> getChartStudies();
	
	/**
	 * Adds event message on the chart.
	 * @param message message
	 */
	void addExplanationMessage(ExplanationMessage message);
	
	/**
	 * Updates explanation messages.
	 */
	void refreshExplanationMessages();

	/**
	 * Chooses how orders are shown on the chart.
	 */
	void setOrderShowMode(OrderShowType mode);

	/**
	 * Chooses how alerts are shown on the chart.
	 */
	void setAlertShowMode(AlertShowType mode);

	/**
	 * Hides/Shows volume subgraph.
	 * @param overlappedVolume mode
	 */
	void setOverlappedVolume(boolean overlappedVolume);

    /**
     * Updates exclamation list
     */
	void fireExclamationListUpdate();

	/**
	 * Exposes the chart these commands act on.
	 */
	Chart getChart();

	/**
	 * Turns playback mode on when true and off when false.
	 */
	void setPlaybackMode(boolean val);

    /**
     * Assign chart aggregation with provided TFAS if it has been changed
     * @param tfas new time-frame and aggregation(period) settings
     */
	void applyChartAggregationOnlyIfChanged(TimeFrameAggregationSettings tfas);
    /**
     * Creates crosshair, shows it requested position
     * @param crosshairCPoint chart point
     */
	void setCrosshairPosition(ChartingPoint crosshairCPoint);
    /**
     * Removes crosshair
     */
	void removeCrosshair();
}

package com.fenvetro.toschart.model;

/**
 * Plain holder for chart display flags and the current symbol name. No value is checked, so any
 * value is accepted.
 */
public class CommonSettings {
	private boolean color_bars = true; // setting Color Bars
	private boolean hide_studies = false; // setting Hide Studies
	private boolean hide_drawings = false; // setting Hide Drawings
	private boolean expand_chart = false; // setting Expand Chart
	private boolean streaming_chart = false; // setting Streaming Chart
	private String symbol_name = ""; // name of symbol
    
    /**
     * Every flag starts false except Color Bars, which starts true.
     */
    public CommonSettings() {
	}

    /**
     * Sets only the five flags. The symbol name keeps its initial value until setSymbolName is
     * called.
     */
    public CommonSettings(boolean color_bars, boolean hide_studies, 
					      boolean hide_drawings, boolean expand_chart, boolean streaming_chart) {
        this.color_bars = color_bars;
        this.hide_studies = hide_studies;
        this.hide_drawings = hide_drawings;
		this.expand_chart = expand_chart;
		this.streaming_chart = streaming_chart;
    }
	
	/**
	 * Returns <tt>true</tt> if color bars according to OHLC.
	 * @return <tt>true</tt> if color bars according to OHLC.
	 */
	public boolean isColorBars() {
		return color_bars;
	}
	
	public void setColorBars(boolean color_bars) {
		this.color_bars = color_bars;
	}
	
	/**
	 * Returns <tt>true</tt> if all custom studies are prevented from display.
	 * @return <tt>true</tt> if all custom studies are prevented from display.
	 */
	public boolean isHideStudies() {
		return hide_studies;
	}
	
	public void setHideStudies(boolean hide_studies) {
		this.hide_studies = hide_studies;
	}

	/**
	 * Returns <tt>true</tt> if all custom drawings are prevented from display.
	 * @return <tt>true</tt> if all custom drawings are prevented from display.
	 */
	public boolean isHideDrawings() {
		return hide_drawings;
	}
	
	public void setHideDrawings(boolean hide_drawings) {
		this.hide_drawings = hide_drawings;
	}
	
    /**
     * Returns <tt>true</tt> if chart is expanded.
     * @return <tt>true</tt> if chart is expanded.
     */
	public boolean isExpandChart() {
        return expand_chart;
    }

    public void setExpandChart(boolean expand_chart) {
        this.expand_chart = expand_chart;
    }

    /**
     * Returns the Streaming Chart setting, which is false unless it has been set.
     */
    public boolean isStreamingChart() {
        return streaming_chart;
    }

    public void setStreamingChart(boolean streaming_chart) {
        this.streaming_chart = streaming_chart;
    }
	
    /**
     * Returns name of current symbol
     * @return name of current symbol
     */
	public String getSymbolName() {
		return symbol_name;
	}
	
	/**
	 * Stores the reference as given. A null is kept and later returned by getSymbolName.
	 */
	public void setSymbolName(String symbol_name) {
		this.symbol_name = symbol_name;
	}
}

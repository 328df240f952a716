package com.fenvetro.toschart.printing;

import javax.swing.JComponent;

/**
 * A chart that can be printed: ChartPrinter checks readiness, then prints the view under a header.
 */
public interface PrintableChart {

    /**
     * Check chart readiness for printing because printing may be done early than
     * chart initialize its data
     *
     * @return true if chart ready for printing, false otherwise
     */
    public boolean isReadyForPrinting();

    /**
     * Component that is rendered on the printed page.
     */
    public JComponent getPrintingView();

    /**
     * Lines printed in the page header; the first line gets the print timestamp appended.
     */
    public String[] getChartDescription();

}

/*
 * Adds funding and withdrawal marker icons to the simple chart look and feel.
 */
package com.fenvetro.toschart.portfolioperformance.laf;

import com.fenvetro.toschart.simplechart.laf.SimpleChartLaf;

import javax.swing.Icon;

public interface ComparisonChartLaf extends SimpleChartLaf {
    Icon getCashFundingIcon();
    Icon getCashWithdrawalIcon();
}

/*
 * Display options: visible quarters, shown data types, and the line color for each quarter.
 */
package com.fenvetro.toschart.earnings.comparechart.model;

import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

import java.awt.Color;
import java.util.Collection;

public interface EccSettings {
    Collection<EarningsQuarter> getVisibleQuarters();
    boolean isShow(DataType dataType);
    Color getLineColor(EarningsQuarter quarter);
}

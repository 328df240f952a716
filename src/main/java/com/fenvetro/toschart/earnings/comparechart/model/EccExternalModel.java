/*
 * Supplies the items and quarters that the provider combines into chart series.
 */
package com.fenvetro.toschart.earnings.comparechart.model;

import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

import java.util.List;

public interface EccExternalModel {
    List<EccItem> getDataItems();
    List<EarningsQuarter> getQuarters();
}

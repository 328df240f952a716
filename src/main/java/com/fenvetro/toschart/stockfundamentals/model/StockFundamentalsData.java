/*
 * Holds one fundamentals record: its period, its reporting period code, and a set of double
 * metrics read from a record at a cursor, with NaN marking a missing value. The reporting period
 * code classifies the record as current, annual and/or restated, which drives how
 * StockFundamentalsCurrentMap files and merges it. getFromField and setFromField map each
 * HistoryField to its metric. conflate merges two records of the same period into a new copy,
 * leaving both inputs untouched. Metrics change only through the private setFromField, called by
 * conflate on its fresh copy, so an instance is not altered after construction.
 */
package com.fenvetro.toschart.stockfundamentals.model;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.qdext.records.FundamentalHistoryRecord;

import java.util.function.Function;

public class StockFundamentalsData {
    /**
     * The code "B" satisfies both isRestated and isAnnualRecord, while "C" is restated but not
     * annual, so the map files it in the quarterly slot.
     */
    private static final String RESTATED_ANNUAL_REPORTING_PERIOD = "B";
    private static final String RESTATED_QUARTERLY_REPORTING_PERIOD = "C";
    private static final String CURRENT_REPORTING_PERIOD = "0";
    private static final String ORIGINAL_ANNUAL_REPORTING_PERIOD = "A";

    /**
     * Period and code are final; conflate keeps those of the existing record even when merging in
     * a restated one.
     */
    private final StockFundamentalsPeriod period;
    private final String reportingPeriod;

    private double earningsPerShareTtm;
    private double dividendsPerShareTtm;
    private double bookValuePerShare;
    private double cashFlowPerShareCurrent;
    private double freeCashFlowPerShare;

    private double salesPerShare;
    private double returnOnEquity;
    private double returnOnAssets;
    private double grossProfitMargin;
    private double operatingProfitMargin;
    private double taxRate;
    private double interestRate;
    private double netProfitMargin;
    private double totalAssetTurnover;
    private double inventoryTurnover;
    private double longTermDebtToCapital;
    private double financialLeverage;
    private double fixedChargeCoverageRatio;
    private double dividendPayout;
    private double quickRatio;
    private double currentRatio;

    /**
     * Field-by-field copy used by conflate. A new metric must be added here, in the record
     * constructor, in getFromField and in setFromField, or merges silently lose it.
     */
    private StockFundamentalsData(StockFundamentalsData another) {
        this.period = another.period;
        this.reportingPeriod = another.reportingPeriod;
        this.earningsPerShareTtm = another.earningsPerShareTtm;
        this.dividendsPerShareTtm = another.dividendsPerShareTtm;
        this.bookValuePerShare = another.bookValuePerShare;
        this.cashFlowPerShareCurrent = another.cashFlowPerShareCurrent;
        this.freeCashFlowPerShare = another.freeCashFlowPerShare;

        this.salesPerShare = another.salesPerShare;
        this.returnOnEquity = another.returnOnEquity;
        this.returnOnAssets = another.returnOnAssets;
        this.grossProfitMargin = another.grossProfitMargin;
        this.operatingProfitMargin = another.operatingProfitMargin;
        this.taxRate = another.taxRate;
        this.interestRate = another.interestRate;
        this.netProfitMargin = another.netProfitMargin;
        this.totalAssetTurnover = another.totalAssetTurnover;
        this.inventoryTurnover = another.inventoryTurnover;
        this.longTermDebtToCapital = another.longTermDebtToCapital;
        this.financialLeverage = another.financialLeverage;
        this.fixedChargeCoverageRatio = another.fixedChargeCoverageRatio;
        this.dividendPayout = another.dividendPayout;
        this.quickRatio = another.quickRatio;
        this.currentRatio = another.currentRatio;
    }

    public StockFundamentalsData(FundamentalHistoryRecord rec, RecordCursor cur) {
        // Read before the period because the period is derived from it.
        this.reportingPeriod = rec.getReportingPeriod(cur);
        // An IllegalArgumentException raised while building this object is caught by the agent's
        // visitor, which logs and drops the record.
        this.period = StockFundamentalsPeriod.create(rec.getYear(cur), rec.getQuarter(cur), reportingPeriod);

        this.earningsPerShareTtm = rec.getEarningsPerShareTTM(cur);
        this.dividendsPerShareTtm = rec.getDividendsPerShareTTM(cur);
        this.bookValuePerShare = rec.getBookValuePerShare(cur);
        this.cashFlowPerShareCurrent = rec.getCashFlowPerShareCurrent(cur);
        this.freeCashFlowPerShare = rec.getFreeCashFlowPerShare(cur);
        this.salesPerShare = rec.getSalesPerShare(cur);
        this.returnOnEquity = rec.getReturnOnEquity(cur);
        this.returnOnAssets = rec.getReturnOnAssets(cur);
        this.grossProfitMargin = rec.getGrossProfitMargin(cur);
        this.operatingProfitMargin = rec.getOperatingProfitMargin(cur);
        this.taxRate = rec.getTaxRate(cur);
        this.interestRate = rec.getInterestRate(cur);
        this.netProfitMargin = rec.getNetProfitMargin(cur);
        this.totalAssetTurnover = rec.getTotalAssetTurnover(cur);
        this.inventoryTurnover = rec.getInventoryTurnover(cur);
        this.longTermDebtToCapital = rec.getLongTermDebtTOCapital(cur);
        this.financialLeverage = rec.getFinancialLeverage(cur);
        this.fixedChargeCoverageRatio = rec.getFixedChargeCoverageRatio(cur);
        this.dividendPayout = rec.getDividendPayout(cur);
        this.quickRatio = rec.getQuickRatio(cur);
        this.currentRatio = rec.getCurrentRatio(cur);
    }

    public String getReportingPeriod() {
        return reportingPeriod;
    }

    public StockFundamentalsPeriod getPeriod() {
        return period;
    }

    public boolean isRestated() {
        return getReportingPeriod().equals(RESTATED_ANNUAL_REPORTING_PERIOD) ||
                getReportingPeriod().equals(RESTATED_QUARTERLY_REPORTING_PERIOD);
    }

    public boolean isCurrentRecord() {
        return getReportingPeriod().equals(CURRENT_REPORTING_PERIOD);
    }

    public boolean isAnnualRecord() {
        return getReportingPeriod().equals(ORIGINAL_ANNUAL_REPORTING_PERIOD) ||
                getReportingPeriod().equals(RESTATED_ANNUAL_REPORTING_PERIOD);
    }

    /**
     * Any HistoryField without a case yields NaN, which conflate treats as "no value".
     */
    public double getFromField(HistoryField field) {
        switch (field) {
            case EARNINGS_PER_SHARE_TTM:
                return earningsPerShareTtm;

            case DIVIDENDS_PER_SHARE_TTM:
                return dividendsPerShareTtm;

            case BOOK_VALUE_PER_SHARE:
                return bookValuePerShare;

            case CASH_FLOW_PER_SHARE_CURRENT:
                return cashFlowPerShareCurrent;

            case FREE_CASH_FLOW_PER_SHARE:
                return freeCashFlowPerShare;

            case SALES_PER_SHARE:
                return salesPerShare;

            case RETURN_ON_EQUITY:
                return returnOnEquity;

            case RETURN_ON_ASSETS:
                return returnOnAssets;

            case GROSS_PROFIT_MARGIN:
                return grossProfitMargin;

            case OPERATING_PROFIT_MARGIN:
                return operatingProfitMargin;

            case TAX_RATE:
                return taxRate;

            case INTEREST_RATE:
                return interestRate;

            case NET_PROFIT_MARGIN:
                return netProfitMargin;

            case TOTAL_ASSET_TURNOVER:
                return totalAssetTurnover;

            case INVENTORY_TURNOVER:
                return inventoryTurnover;

            case LONG_TERM_DEBT_TO_CAPITAL:
                return longTermDebtToCapital;

            case FINANCIAL_LEVERAGE:
                return financialLeverage;

            case FIXED_CHARGE_COVERAGE_RATIO:
                return fixedChargeCoverageRatio;

            case DIVIDEND_PAYOUT:
                return dividendPayout;

            case QUICK_RATIO:
                return quickRatio;

            case CURRENT_RATIO:
                return currentRatio;

            default:
                return Double.NaN;
        }
    }

    /**
     * Fields without a case are ignored, so conflate cannot write them.
     */
    private void setFromField(HistoryField field, double value) {
        switch (field) {
            case EARNINGS_PER_SHARE_TTM:
                this.earningsPerShareTtm = value;
                break;

            case DIVIDENDS_PER_SHARE_TTM:
                this.dividendsPerShareTtm = value;
                break;

            case BOOK_VALUE_PER_SHARE:
                this.bookValuePerShare = value;
                break;

            case CASH_FLOW_PER_SHARE_CURRENT:
                this.cashFlowPerShareCurrent = value;
                break;

            case FREE_CASH_FLOW_PER_SHARE:
                this.freeCashFlowPerShare = value;
                break;

            case SALES_PER_SHARE:
                this.salesPerShare = value;
                break;

            case RETURN_ON_EQUITY:
                this.returnOnEquity = value;
                break;

            case RETURN_ON_ASSETS:
                this.returnOnAssets = value;
                break;

            case GROSS_PROFIT_MARGIN:
                this.grossProfitMargin = value;
                break;

            case OPERATING_PROFIT_MARGIN:
                this.operatingProfitMargin = value;
                break;

            case TAX_RATE:
                this.taxRate = value;
                break;

            case INTEREST_RATE:
                this.interestRate = value;
                break;

            case NET_PROFIT_MARGIN:
                this.netProfitMargin = value;
                break;

            case TOTAL_ASSET_TURNOVER:
                this.totalAssetTurnover = value;
                break;

            case INVENTORY_TURNOVER:
                this.inventoryTurnover = value;
                break;

            case LONG_TERM_DEBT_TO_CAPITAL:
                this.longTermDebtToCapital = value;
                break;

            case FINANCIAL_LEVERAGE:
                this.financialLeverage = value;
                break;

            case FIXED_CHARGE_COVERAGE_RATIO:
                this.fixedChargeCoverageRatio = value;
                break;

            case DIVIDEND_PAYOUT:
                this.dividendPayout = value;
                break;

            case QUICK_RATIO:
                this.quickRatio = value;
                break;

            case CURRENT_RATIO:
                this.currentRatio = value;
                break;
        }
    }

    /**
     * Returns a new object starting as a copy of existing. Restated input overwrites every field
     * where updated has a non-NaN value different from existing; otherwise updated only fills
     * fields that are NaN in existing. Example: existing 1.5, updated 1.7 gives 1.7 if restated,
     * 1.5 if not. Existing NaN with updated 1.7 gives 1.7 either way. An updated NaN never erases
     * a value.
     */
    public static StockFundamentalsData conflate(StockFundamentalsData existing, StockFundamentalsData updated,
                                                 boolean isRestated) {
        StockFundamentalsData conflated = new StockFundamentalsData(existing);

        if (isRestated) {
            for(HistoryField field : HistoryField.values()) {
                double existingValue = existing.getFromField(field);
                double updatedValue = updated.getFromField(field);

                // When the existing value is NaN the inequality is always true, so a non-NaN
                // update is taken; equal values are skipped as a no-op.
                if (!Double.isNaN(updatedValue) && existingValue != updatedValue) {
                    conflated.setFromField(field, updatedValue);
                }
            }

            return conflated;
        } else {
            // Same NaN test as the restated branch, written as a boxed function.
            Function<Double, Boolean> isEmpty = v -> Double.isNaN(v);

            for(HistoryField field : HistoryField.values()) {
                double existingValue = existing.getFromField(field);
                double updatedValue = updated.getFromField(field);

                if (isEmpty.apply(existingValue) && !isEmpty.apply(updatedValue)) {
                    conflated.setFromField(field, updatedValue);
                }
            }

            return conflated;
        }
    }
}

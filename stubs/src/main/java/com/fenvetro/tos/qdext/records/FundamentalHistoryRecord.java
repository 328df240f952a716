// Stand-in for the FundamentalHistory record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The FundamentalHistory record.
 */
public class FundamentalHistoryRecord extends DataRecordImpl {
    private static final FundamentalHistoryRecord INSTANCE = new FundamentalHistoryRecord();

    private final int oReportingPeriod;
    private final int iYear;
    private final int iQuarter;
    private final int iEarningsPerShareTTM;
    private final int iDividendsPerShareTTM;
    private final int iBookValuePerShare;
    private final int iCashFlowPerShareCurrent;
    private final int iFreeCashFlowPerShare;
    private final int iSalesPerShare;
    private final int iReturnOnEquity;
    private final int iReturnOnAssets;
    private final int iGrossProfitMargin;
    private final int iOperatingProfitMargin;
    private final int iTaxRate;
    private final int iInterestRate;
    private final int iNetProfitMargin;
    private final int iTotalAssetTurnover;
    private final int iInventoryTurnover;
    private final int iLongTermDebtTOCapital;
    private final int iFinancialLeverage;
    private final int iFixedChargeCoverageRatio;
    private final int iDividendPayout;
    private final int iQuickRatio;
    private final int iCurrentRatio;

    private FundamentalHistoryRecord() {
        super("FundamentalHistory", true);
        oReportingPeriod = objField("ReportingPeriod");
        iYear = intField("Year");
        iQuarter = intField("Quarter");
        iEarningsPerShareTTM = decimalField("EarningsPerShareTTM");
        iDividendsPerShareTTM = decimalField("DividendsPerShareTTM");
        iBookValuePerShare = decimalField("BookValuePerShare");
        iCashFlowPerShareCurrent = decimalField("CashFlowPerShareCurrent");
        iFreeCashFlowPerShare = decimalField("FreeCashFlowPerShare");
        iSalesPerShare = decimalField("SalesPerShare");
        iReturnOnEquity = decimalField("ReturnOnEquity");
        iReturnOnAssets = decimalField("ReturnOnAssets");
        iGrossProfitMargin = decimalField("GrossProfitMargin");
        iOperatingProfitMargin = decimalField("OperatingProfitMargin");
        iTaxRate = decimalField("TaxRate");
        iInterestRate = decimalField("InterestRate");
        iNetProfitMargin = decimalField("NetProfitMargin");
        iTotalAssetTurnover = decimalField("TotalAssetTurnover");
        iInventoryTurnover = decimalField("InventoryTurnover");
        iLongTermDebtTOCapital = decimalField("LongTermDebtTOCapital");
        iFinancialLeverage = decimalField("FinancialLeverage");
        iFixedChargeCoverageRatio = decimalField("FixedChargeCoverageRatio");
        iDividendPayout = decimalField("DividendPayout");
        iQuickRatio = decimalField("QuickRatio");
        iCurrentRatio = decimalField("CurrentRatio");
    }

    public static FundamentalHistoryRecord getInstance() {
        return INSTANCE;
    }

    public String getReportingPeriod(RecordCursor cursor) {
        return (String) cursor.getObj(oReportingPeriod);
    }

    public void setReportingPeriod(RecordCursor cursor, String value) {
        cursor.setObj(oReportingPeriod, value);
    }

    public int getYear(RecordCursor cursor) {
        return cursor.getInt(iYear);
    }

    public void setYear(RecordCursor cursor, int value) {
        cursor.setInt(iYear, value);
    }

    public int getQuarter(RecordCursor cursor) {
        return cursor.getInt(iQuarter);
    }

    public double getEarningsPerShareTTM(RecordCursor cursor) {
        return getDecimal(cursor, iEarningsPerShareTTM);
    }

    public void setEarningsPerShareTTM(RecordCursor cursor, double value) {
        setDecimal(cursor, iEarningsPerShareTTM, value);
    }

    public double getDividendsPerShareTTM(RecordCursor cursor) {
        return getDecimal(cursor, iDividendsPerShareTTM);
    }

    public double getBookValuePerShare(RecordCursor cursor) {
        return getDecimal(cursor, iBookValuePerShare);
    }

    public double getCashFlowPerShareCurrent(RecordCursor cursor) {
        return getDecimal(cursor, iCashFlowPerShareCurrent);
    }

    public double getFreeCashFlowPerShare(RecordCursor cursor) {
        return getDecimal(cursor, iFreeCashFlowPerShare);
    }

    public double getSalesPerShare(RecordCursor cursor) {
        return getDecimal(cursor, iSalesPerShare);
    }

    public double getReturnOnEquity(RecordCursor cursor) {
        return getDecimal(cursor, iReturnOnEquity);
    }

    public double getReturnOnAssets(RecordCursor cursor) {
        return getDecimal(cursor, iReturnOnAssets);
    }

    public double getGrossProfitMargin(RecordCursor cursor) {
        return getDecimal(cursor, iGrossProfitMargin);
    }

    public double getOperatingProfitMargin(RecordCursor cursor) {
        return getDecimal(cursor, iOperatingProfitMargin);
    }

    public double getTaxRate(RecordCursor cursor) {
        return getDecimal(cursor, iTaxRate);
    }

    public double getInterestRate(RecordCursor cursor) {
        return getDecimal(cursor, iInterestRate);
    }

    public double getNetProfitMargin(RecordCursor cursor) {
        return getDecimal(cursor, iNetProfitMargin);
    }

    public double getTotalAssetTurnover(RecordCursor cursor) {
        return getDecimal(cursor, iTotalAssetTurnover);
    }

    public double getInventoryTurnover(RecordCursor cursor) {
        return getDecimal(cursor, iInventoryTurnover);
    }

    public double getLongTermDebtTOCapital(RecordCursor cursor) {
        return getDecimal(cursor, iLongTermDebtTOCapital);
    }

    public double getFinancialLeverage(RecordCursor cursor) {
        return getDecimal(cursor, iFinancialLeverage);
    }

    public double getFixedChargeCoverageRatio(RecordCursor cursor) {
        return getDecimal(cursor, iFixedChargeCoverageRatio);
    }

    public double getDividendPayout(RecordCursor cursor) {
        return getDecimal(cursor, iDividendPayout);
    }

    public double getQuickRatio(RecordCursor cursor) {
        return getDecimal(cursor, iQuickRatio);
    }

    public double getCurrentRatio(RecordCursor cursor) {
        return getDecimal(cursor, iCurrentRatio);
    }
}

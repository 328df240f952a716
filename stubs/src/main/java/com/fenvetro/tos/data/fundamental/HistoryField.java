// Stand-in for the platform's list of fundamental-history fields.
package com.fenvetro.tos.data.fundamental;

/**
 * A per-share or ratio value of a company's fundamental history.
 */
public enum HistoryField {
    EARNINGS_PER_SHARE_TTM,
    DIVIDENDS_PER_SHARE_TTM,
    BOOK_VALUE_PER_SHARE,
    CASH_FLOW_PER_SHARE_CURRENT,
    FREE_CASH_FLOW_PER_SHARE,
    SALES_PER_SHARE,
    RETURN_ON_EQUITY,
    RETURN_ON_ASSETS,
    GROSS_PROFIT_MARGIN,
    OPERATING_PROFIT_MARGIN,
    TAX_RATE,
    INTEREST_RATE,
    NET_PROFIT_MARGIN,
    TOTAL_ASSET_TURNOVER,
    INVENTORY_TURNOVER,
    LONG_TERM_DEBT_TO_CAPITAL,
    FINANCIAL_LEVERAGE,
    FIXED_CHARGE_COVERAGE_RATIO,
    DIVIDEND_PAYOUT,
    QUICK_RATIO,
    CURRENT_RATIO
}

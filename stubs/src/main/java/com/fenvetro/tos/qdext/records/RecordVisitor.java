// Stand-in for the record visitor of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;

/**
 * Calls the visit method that matches the record of each cursor; the methods do nothing unless
 * overridden.
 */
public class RecordVisitor {
    /**
     * Visits all remaining records of the source.
     */
    public void process(RecordSource source) {
        RecordCursor cursor;
        while ((cursor = source.next()) != null) {
            visit(cursor);
        }
    }

    public void visit(RecordCursor cur) {
        DataRecord rec = cur.getRecord();
        if (rec instanceof ChartRecord) {
            visitChartRecord((ChartRecord) rec, cur);
        } else if (rec instanceof TradeRecord) {
            visitTradeRecord((TradeRecord) rec, cur);
        } else if (rec instanceof QuoteRecord) {
            visitQuoteRecord((QuoteRecord) rec, cur);
        } else if (rec instanceof SummaryRecord) {
            visitSummaryRecord((SummaryRecord) rec, cur);
        } else if (rec instanceof UnderlyingRecord) {
            visitUnderlyingRecord((UnderlyingRecord) rec, cur);
        } else if (rec instanceof SplitHistoryRecord) {
            visitSplitHistoryRecord((SplitHistoryRecord) rec, cur);
        } else if (rec instanceof DividendHistoryRecord) {
            visitDividendHistoryRecord((DividendHistoryRecord) rec, cur);
        } else if (rec instanceof EarningsHistoryRecord) {
            visitEarningsHistoryRecord((EarningsHistoryRecord) rec, cur);
        } else if (rec instanceof ConferenceCallHistoryRecord) {
            visitConferenceCallHistoryRecord((ConferenceCallHistoryRecord) rec, cur);
        } else if (rec instanceof FundamentalHistoryRecord) {
            visitFundamentalHistoryRecord((FundamentalHistoryRecord) rec, cur);
        } else if (rec instanceof PortfolioHistoryRecord) {
            visitPortfolioHistoryRecord((PortfolioHistoryRecord) rec, cur);
        } else if (rec instanceof PositionHistoryRecord) {
            visitPositionHistoryRecord((PositionHistoryRecord) rec, cur);
        }
    }

    public void visitChartRecord(ChartRecord rec, RecordCursor cur) {
    }

    public void visitTradeRecord(TradeRecord rec, RecordCursor cur) {
    }

    public void visitQuoteRecord(QuoteRecord rec, RecordCursor cur) {
    }

    public void visitSummaryRecord(SummaryRecord rec, RecordCursor cur) {
    }

    public void visitUnderlyingRecord(UnderlyingRecord rec, RecordCursor cur) {
    }

    public void visitSplitHistoryRecord(SplitHistoryRecord rec, RecordCursor cur) {
    }

    public void visitDividendHistoryRecord(DividendHistoryRecord rec, RecordCursor cur) {
    }

    public void visitEarningsHistoryRecord(EarningsHistoryRecord rec, RecordCursor cur) {
    }

    public void visitConferenceCallHistoryRecord(ConferenceCallHistoryRecord rec, RecordCursor cur) {
    }

    public void visitFundamentalHistoryRecord(FundamentalHistoryRecord rec, RecordCursor cur) {
    }

    public void visitPortfolioHistoryRecord(PortfolioHistoryRecord rec, RecordCursor cur) {
    }

    public void visitPositionHistoryRecord(PositionHistoryRecord rec, RecordCursor cur) {
    }
}

package com.fenvetro.tos.chartdata;

/**
 * Visitor of the kinds of {@link CorporateAction}.
 */
public interface CorporateActionVisitor {
    void visit(DividendData dividend);

    void visit(SplitData split);

    void visit(EarningsData earnings);

    void visit(ConferenceCallData confCall);
}

// Stand-in for the portfolio key symbols of the platform's QD scheme.
package com.fenvetro.tos.qdext.symbols;

import com.dxfeed.event.candle.CandleAlignment;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSession;

import java.util.Objects;

/**
 * Names the portfolio of a user or account, or one position in it, with candle attributes. Its
 * raw symbol is the QD symbol of the Portfolio/Position records, e.g. {@code #A42:IBM{=d}}.
 */
public final class PortfolioKey {
    private final String rawSymbol;
    private final CandlePositionSymbol position;

    private PortfolioKey(String rawSymbol, CandlePositionSymbol position) {
        this.rawSymbol = rawSymbol;
        this.position = position;
    }

    public String getRawSymbol() {
        return rawSymbol;
    }

    public CandlePositionSymbol getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PortfolioKey && ((PortfolioKey) o).rawSymbol.equals(rawSymbol);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rawSymbol);
    }

    @Override
    public String toString() {
        return rawSymbol;
    }

    /**
     * Builds portfolio keys; the account, when set, takes precedence over the user.
     */
    public static class Builder {
        private long userId;
        private int accountId;
        private CandlePositionSymbol position = CandlePositionSymbol.EMPTY;
        private CandlePeriod period;
        private CandleAlignment alignment;
        private CandleSession session;

        public Builder asUserSubscription(long userId) {
            this.userId = userId;
            return this;
        }

        public Builder asAccountSubscription(int accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setPositionSymbol(String symbol, boolean option) {
            this.position = CandlePositionSymbol.valueOf(symbol, option);
            return this;
        }

        public Builder setPeriod(CandlePeriod period) {
            this.period = period;
            return this;
        }

        public Builder setAlignment(CandleAlignment alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setSession(CandleSession session) {
            this.session = session;
            return this;
        }

        public String createRawSymbol() {
            String s = (accountId != 0 ? "#A" + accountId : "#U" + userId) +
                (position == CandlePositionSymbol.EMPTY ? "" : ":" + position.getSymbol());
            if (period != null) {
                s = period.changeAttributeForSymbol(s);
            }
            if (alignment != null) {
                s = alignment.changeAttributeForSymbol(s);
            }
            if (session != null) {
                s = session.changeAttributeForSymbol(s);
            }
            return s;
        }

        public PortfolioKey build() {
            return new PortfolioKey(createRawSymbol(), position);
        }
    }
}

/*
 * Holds one trade execution. Its buy or sell type is derived from the sign of the quantity, and
 * its localized one-line description is built lazily.
 */
package com.fenvetro.toschart.tradehistory.api;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.painters.ChartFormatter;

public class TradeInfo {

    /**
     * The localized patterns take the formatted quantity, the symbol and the raw price as
     * positional arguments.
     */
    private static final String BOUGHT_DESCRIPTION_FORMAT = LocalizerHook.getString_u(
        "toschart.tradehistory.api.TradeInfo.BoughtDescriptionFormat", "Bought +%1$s %2$s@%3$s");
    private static final String SOLD_DESCRIPTION_FORMAT = LocalizerHook.getString_u(
        "toschart.tradehistory.api.TradeInfo.SoldDescriptionFormat", "Sold %1$s %2$s@%3$s");

    private final double quantity;
    private final double price;
    private final long time;
    private final String symbol;
    private final TradeType type;
    private final long orderId;
    private final int sequenceId;
    private final boolean valid;
    private final int accountId;
    private final long ticketId;

    private String description;

    public TradeInfo(double quantity, double price, long time, String symbol, long orderId, int sequenceId, boolean valid,
        int accountId, long ticketId)
    {
        this.quantity = quantity;
        this.price = price;
        this.time = time;
        this.symbol = symbol;
        this.orderId = orderId;
        this.sequenceId = sequenceId;
        this.valid = valid;
        this.accountId = accountId;
        this.ticketId = ticketId;
        // A positive quantity means BUY; a zero or negative quantity means SELL, so a quantity of
        // 0 is reported as a sale.
        type = quantity > 0 ? TradeType.BUY : TradeType.SELL;
    }

    private void createDescription(ChartFormatter formatter) {
        String pattern = type == TradeType.BUY ? BOUGHT_DESCRIPTION_FORMAT : SOLD_DESCRIPTION_FORMAT;
        String formattedQty = formatter.formatValue(quantity).getFullValue();
        // The price is passed unformatted, so the pattern's %s prints the plain double; for
        // example, 12.5 prints as 12.5.
        description = String.format(pattern, formattedQty, symbol, price);
    }

    public double getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public long getTime() {
        return time;
    }

    public TradeType getType() {
        return type;
    }

    /**
     * The first formatter passed wins: the description is built once and cached, and later calls
     * ignore their formatter.
     */
    public String getDescription(ChartFormatter formatter) {
        if (description == null) {
            createDescription(formatter);
        }
        return description;
    }

    @Override
    public String toString() {
        // Returns the cached description, which stays null until getDescription has run at least
        // once.
        return description;
    }

    public String getSymbol() {
        return symbol;
    }

    public long getOrderId() {
        return orderId;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public boolean isValid() {
        return valid;
    }

    public long getTicketId() {
        return ticketId;
    }

    public int getAccountId() {
        return accountId;
    }
}

/*
 * Request for history data, encoded as a "History" symbol whose attributes carry a symbol
 * expression, a record name, a time range and a corporate-actions flag. Reflection in ChartRequest
 * reads the four mandatory attributes and the optional one through the bean getters and setters.
 * The two time bounds are epoch milliseconds and travel as formatted dates. Equality and hashing
 * cover all five values, and toString includes the hash as an id.
 */
package com.fenvetro.toschart.net;

import com.fenvetro.util.Timing;

import java.util.Date;

/**
 * History data request instance.
 * <br>
 * <p>
 * Object used to communicate requests for history source and has
 * four mandatory attributes: <b>symbol</b>,
 * whose value is symbol name, <b>rec</b> whose value is
 * record and field (record.field) name,
 * <b>since</b> whose value is
 * left bound and <b>till</b>, whose value is right
 * bound of requested period.
 * </p>
 * Request <code>symbol expression</code> may be braced by <code>'{' and '}'</code>.
 * For example, <code>GOOG{tho=true}</code>
 */
public class HistoryDataRequest extends ChartRequest {
    private static final long serialVersionUID = 1L;

    /**
     * Serves as both the base symbol of the encoded string and the key under which
     * ChartRequestRegistry maps to this class.
     */
    public static final String REQUEST_KEY = "History";

    /**
     * May itself be an attribute expression; GenericAttribute masks its braces so it fits inside
     * the outer attribute list.
     */
    @ChartRequestAttribute(name = "symbol")
    private String symbolExpression;

    @ChartRequestAttribute(name = "rec")
    private String recordName;

    /**
     * Epoch milliseconds; the asDate flag makes encoding write it as a formatted date and decoding
     * convert it back to milliseconds.
     */
    @ChartRequestAttribute(name = "since", asDate = true)
    private long sinceTime;

    @ChartRequestAttribute(name = "till", asDate = true)
    private long tillTime;

    /**
     * The initializer matches defaultValue. Because the value true is omitted when encoding and
     * restored from the default when decoding, both must stay equal or omitted values will change
     * on a round trip.
     */
    @ChartRequestAttribute(name = "corp", mandatory = false, defaultValue = "true")
    private boolean withCorporateActions = true;

    /**
     * Used by ChartRequest.decodeFromString through reflection, so it must stay public and take no
     * arguments.
     */
    @SuppressWarnings("UnusedDeclaration")
    public HistoryDataRequest() {
    }

    public HistoryDataRequest(String symbolExpression, String recordName, long sinceTime, long tillTime) {
        this(symbolExpression, recordName, sinceTime, tillTime, true);
    }

    public HistoryDataRequest(String symbolExpression, String recordName, long sinceTime, long tillTime, boolean withCorporateActions) {
        this.symbolExpression = symbolExpression;
        this.recordName = recordName;
        this.sinceTime = sinceTime;
        this.tillTime = tillTime;
        this.withCorporateActions = withCorporateActions;
    }

    public void setSymbolExpression(String symbolExpression) {
        this.symbolExpression = symbolExpression;
    }

    public String getSymbolExpression() {
        return symbolExpression;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public void setSinceTime(long sinceTime) {
        this.sinceTime = sinceTime;
    }

    public long getSinceTime() {
        return sinceTime;
    }

    public long getTillTime() {
        return tillTime;
    }

    public void setTillTime(long tillTime) {
        this.tillTime = tillTime;
    }

    public boolean isWithCorporateActions() {
        return withCorporateActions;
    }

    public void setWithCorporateActions(boolean withCorporateActions) {
        this.withCorporateActions = withCorporateActions;
    }

    /* Returns identifier of this chart request object,
     * which is the hashcode of this object. */
    public int getId() {
        // Two requests with equal fields share an id, and unequal requests can collide, since this
        // is only the hash code.
        return hashCode();
    }

    public String getRequestKey() {
        return REQUEST_KEY;
    }

    /**
     * Prints an encoded request, its decoded copy, and the decoding of a literal string whose
     * symbol is written with parentheses.
     */
    public static void main(String... args) throws ChartRequestException {
        HistoryDataRequest historyDataRequest = new HistoryDataRequest("GOOG{tho=true}", "Trade.Day",
                Timing.CST.getByYmd(20121015).day_start, Timing.CST.getByYmd(20121015).day_end);
        historyDataRequest.setWithCorporateActions(false);
        String request = historyDataRequest.encodeToString();
        System.out.println(request);
        System.out.println(decodeFromString(request));
        System.out.println(decodeFromString("History{rec=Trade.Day,since=19700101-030203.456+0300,symbol=GOOG(tho=true),till=19700101-031054.321+0300}"));
    }

    public int hashCode() {
        // Requires symbolExpression and recordName to be non-null; an instance built with the
        // no-arg constructor throws NullPointerException here until both are set.
        int result = symbolExpression.hashCode();
        int prime = 31;
        result = prime * result + recordName.hashCode();
        // Folds the 64-bit value into 32 bits by XOR-ing its high half into its low half, as
        // Long.hashCode does.
        result = prime * result + (int) (sinceTime ^ (sinceTime >>> 32));
        result = prime * result + (int) (tillTime ^ (tillTime >>> 32));
        result = prime * result + (withCorporateActions ? 1 : 0);
        return result;
    }

    /**
     * Compares the same five fields that hashCode uses, so equal requests hash alike.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HistoryDataRequest that = (HistoryDataRequest) o;

        if (sinceTime != that.sinceTime || tillTime != that.tillTime) {
            return false;
        }
        if (withCorporateActions != that.withCorporateActions) {
            return false;
        }
        if (!recordName.equals(that.recordName)) {
            return false;
        }
        if (!symbolExpression.equals(that.symbolExpression)) {
            return false;
        }

        return true;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Calling hashCode here means toString carries the same non-null precondition on
        // symbolExpression and recordName.
        builder.append("[ id = ").append(hashCode()).append(", ");
        builder.append('\'').append(symbolExpression).append("', ");
        builder.append(withCorporateActions ? "with Corp actions, " : "without Corp actions, ");
        builder.append(recordName).append(", since: ").append(new Date(sinceTime)).
                append(", till: ").append(new Date(tillTime)).append(" ]");
        return builder.toString();
    }
}

/*
 * Pairs a NewsSummary with the full story text and serializes both in a fixed order through
 * Externalizable. create derives the news code from the source and the original code via
 * NewsCodeUtil before building the summary. Separate static helpers build and parse subscription
 * symbols of the form prefix plus numeric id.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.io.IOUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Set;

public final class NewsBody implements Externalizable {
    private static final long serialVersionUID = -5435435487359199529L;
    public static final int MAX_BODY_LENGTH = 32700;
    public static final String SYMBOL_PREFIX = "NEWSBODY";
    private NewsSummary summary;
    private String body;

    /**
     * Inverse of encodeSymbol: "NEWSBODY42" gives 42. The prefix check is case-sensitive, and a
     * non-numeric remainder throws NumberFormatException from parseInt.
     */
    public static int decodeSymbol(String subscriptionSymbol) {
        if (subscriptionSymbol == null || ! subscriptionSymbol.startsWith(SYMBOL_PREFIX))
            throw new IllegalArgumentException("incorrect symbol");
        return Integer.parseInt(subscriptionSymbol.substring(SYMBOL_PREFIX.length()));
    }

    public static String encodeSymbol(int newsId) {
        return SYMBOL_PREFIX + newsId;
    }

    /**
     * Public no-arg constructor required by Externalizable; leaves both fields null until
     * readExternal fills them.
     */
    public NewsBody() {}

    /**
     * Only body is checked for null; toString and writeExternal both dereference summary as well.
     */
    public NewsBody(NewsSummary summary, String body) {
        if (body == null)
            throw new NullPointerException("body");
        this.summary = summary;
        this.body = body;
    }

    public static NewsBody create(String originalNewsCode, long time, String title, String body,
                                  Set<String> symbols, Set<String> keywords,
                                  NewsSource source, String link, String thumbnail)
    {
        // The same source and original code always yield the same news code, since the UUID is
        // name-based.
        String newsCode = NewsCodeUtil.getUuidFor(source, originalNewsCode);
        NewsSummary summary = new NewsSummary(newsCode, originalNewsCode, time, title, symbols, keywords, source, link, thumbnail);
        return new NewsBody(summary, body);
    }

    public NewsSummary getSummary() {
        return summary;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return summary.toString() + "[" + body.length() + "]";
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The summary is written first and the body second; readExternal must read them in exactly
        // this order.
        summary.writeExternal(out);
        IOUtil.writeUTFString(out, body);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // Only a fresh instance, built with the no-arg constructor, may be filled; reading into a
        // populated object throws.
        if (summary == null && body == null) {
            summary = NewsSummary.createNewsSummary(in);
            body = IOUtil.readUTFString(in);
        } else
            throw new IllegalStateException("Already initialized");
    }
}

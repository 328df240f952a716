/*
 * Holds one immutable news headline and writes it to, or reads it back from, an object stream
 * field by field. The constructor copies both string sets into unmodifiable sets, so neither
 * callers nor the stream reader can change them later. writeExternal and createNewsSummary must
 * keep the same field order; originalCode travels in the stream but has no getter and takes no
 * part in equality or hashing.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.io.IOUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Headline of a news item: its code, time, title, symbols, keywords, source and links. The body is in {@link NewsBody}.
 */
public final class NewsSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String code;
    /**
     * Null when the shorter constructor is used; it is only serialized.
     */
    private final String originalCode;
    private final long time;
    private final String title;
    private final Set<String> symbols;
    private final Set<String> keywords;
    private final NewsSource source;
    private final String link;
    private final String thumbnail;

    /**
     * @param code the code of the item ({@link NewsCodeUtil#getUuidFor(NewsSource, String)})
     * @param originalCode the code given by the source, or null when unknown
     * @param time time of the item in milliseconds
     */
    public NewsSummary(String code, String originalCode, long time, String title, Set<String> symbols,
                       Set<String> keywords, NewsSource source, String link, String thumbnail)
    {
        this.code = code;
        this.originalCode = originalCode;
        this.time = time;
        this.title = title;
        // A null set becomes an empty one, which writeSet and equals rely on since they call
        // methods on both sets without a null check.
        this.symbols = symbols == null ? Collections.emptySet() : Collections.unmodifiableSet(new HashSet<>(symbols));
        this.keywords = keywords == null ? Collections.emptySet() : Collections.unmodifiableSet(new HashSet<>(keywords));
        this.source = source;
        this.link = link;
        this.thumbnail = thumbnail;
    }

    public NewsSummary(String code, long time, String title, Set<String> symbols, Set<String> keywords,
                       NewsSource source, String link, String thumbnail)
    {
        this(code, null, time, title, symbols, keywords, source, link, thumbnail);
    }

    public String getCode() {
        return code;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public Set<String> getSymbols() {
        return symbols;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public NewsSource getSource() {
        return source;
    }

    public String getLink() {
        return link;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Writes the fields in the order {@link #createNewsSummary(ObjectInput)} reads them.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        IOUtil.writeUTFString(out, code);
        IOUtil.writeUTFString(out, originalCode);
        out.writeLong(time);
        IOUtil.writeUTFString(out, title);
        writeSet(out, symbols);
        writeSet(out, keywords);
        // The source goes by constant name, and null is passed on as is, so renaming a NewsSource
        // constant breaks reading streams written earlier.
        IOUtil.writeUTFString(out, source == null ? null : source.name());
        IOUtil.writeUTFString(out, link);
        IOUtil.writeUTFString(out, thumbnail);
    }

    /**
     * Reads in exactly the order writeExternal writes; an extra or missing field shifts every
     * later read. An unknown source name makes NewsSource.valueOf throw IllegalArgumentException.
     */
    public static NewsSummary createNewsSummary(ObjectInput in) throws IOException {
        String code = IOUtil.readUTFString(in);
        String originalCode = IOUtil.readUTFString(in);
        long time = in.readLong();
        String title = IOUtil.readUTFString(in);
        Set<String> symbols = readSet(in);
        Set<String> keywords = readSet(in);
        String source = IOUtil.readUTFString(in);
        String link = IOUtil.readUTFString(in);
        String thumbnail = IOUtil.readUTFString(in);
        return new NewsSummary(code, originalCode, time, title, symbols, keywords,
            source == null ? null : NewsSource.valueOf(source), link, thumbnail);
    }

    /**
     * Writes the count first, then each string; for a set of two symbols that is one int followed
     * by two strings.
     */
    private static void writeSet(ObjectOutput out, Set<String> set) throws IOException {
        out.writeInt(set.size());
        for (String s : set) {
            IOUtil.writeUTFString(out, s);
        }
    }

    private static Set<String> readSet(ObjectInput in) throws IOException {
        int size = in.readInt();
        // The set read here is mutable, but the constructor wraps a copy, so the summary still
        // holds an unmodifiable set.
        Set<String> set = new HashSet<>();
        for (int i = 0; i < size; i++) {
            set.add(IOUtil.readUTFString(in));
        }
        return set;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NewsSummary that = (NewsSummary) o;
        // originalCode is left out, so two summaries differing only in it are equal.
        return time == that.time && Objects.equals(code, that.code) && Objects.equals(title, that.title) &&
            symbols.equals(that.symbols) && keywords.equals(that.keywords) && source == that.source &&
            Objects.equals(link, that.link) && Objects.equals(thumbnail, that.thumbnail);
    }

    /**
     * Depends only on strings and numbers, so the same item has the same hash in every run (records index by it).
     */
    @Override
    public int hashCode() {
        // Uses a subset of the fields equals compares, so equal summaries always hash alike.
        return Objects.hash(code, time, title);
    }

    @Override
    public String toString() {
        return "NewsSummary{" + code + ", " + ChartDataUtils.formatSimpleDateTime(time) + ", " + source + ", " + title + "}";
    }
}

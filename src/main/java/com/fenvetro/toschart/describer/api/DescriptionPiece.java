/*
 * Models the typed parts of a description: plain text, a number with an optional format pattern, a
 * link with text and URL, and a study link carrying input values. Each subclass answers match by
 * calling only the function for its own kind, so a renderer supplies four handlers and gets one
 * result back. Equality, hashing and toString are declared abstract here so that every subclass
 * must define them by value.
 */
package com.fenvetro.toschart.describer.api;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DescriptionPiece implements Serializable {
    private static final long serialVersionUID = 2;

    /**
     * Visitor-style dispatch: exactly one of the four functions is applied to this piece and its
     * result is returned. The other three functions are not called.
     */
    public abstract <R> R match(Function<PlainTextPiece, R> onPlainText,
                                Function<DoubleValuePiece, R> onDoubleValue,
                                Function<LinkPiece, R> onLink,
                                Function<TlcLinkPiece, R> onTlcLink);

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract String toString();

    public static class PlainTextPiece extends DescriptionPiece {
        private static final long serialVersionUID = 1;

        private final String text;

        public PlainTextPiece(@NotNull String text) {
            // A null text throws NullPointerException, so getText, equals and hashCode can rely on
            // it being set.
            this.text = Objects.requireNonNull(text);
        }

        public String getText() {
            return text;
        }

        @Override
        public <R> R match(Function<PlainTextPiece, R> onPlainText,
                           Function<DoubleValuePiece, R> onDoubleValue,
                           Function<LinkPiece, R> onLink,
                           Function<TlcLinkPiece, R> onTlcLink) {
            return onPlainText.apply(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PlainTextPiece that = (PlainTextPiece) o;
            return text.equals(that.text);
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }

        @Override
        public String toString() {
            return "PlainTextPiece(" + text + ")";
        }
    }

    public static class DoubleValuePiece extends DescriptionPiece {
        private static final long serialVersionUID = 1;

        /**
         * Stored as a raw number. Any formatting is left to the caller, which may use
         * getFormatPattern.
         */
        private final double value;

        /**
         * Null means no pattern was given, and getFormatPattern reports this as an empty Optional.
         */
        @Nullable
        private final String formatPattern;

        public DoubleValuePiece(double value) {
            this.value = value;
            this.formatPattern = null;
        }

        /**
         * Passing null for the pattern gives a piece equal to one built with the one-argument
         * constructor.
         */
        public DoubleValuePiece(double value, @Nullable String formatPattern) {
            this.value = value;
            this.formatPattern = formatPattern;
        }

        public double getValue() {
            return value;
        }

        public Optional<String> getFormatPattern() {
            return Optional.ofNullable(formatPattern);
        }

        @Override
        public <R> R match(Function<PlainTextPiece, R> onPlainText,
                           Function<DoubleValuePiece, R> onDoubleValue,
                           Function<LinkPiece, R> onLink,
                           Function<TlcLinkPiece, R> onTlcLink) {
            return onDoubleValue.apply(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DoubleValuePiece that = (DoubleValuePiece) o;

            // Double.compare, unlike ==, treats NaN as equal to NaN and tells 0.0 apart from -0.0.
            // This keeps equals consistent with the bit-based hashCode below.
            if (Double.compare(that.value, value) != 0) return false;
            return Objects.equals(formatPattern, that.formatPattern);
        }

        @Override
        public int hashCode() {
            // Folds the 64 value bits into 32 the same way Double.hashCode does, then mixes in the
            // pattern, using 0 when there is none.
            long temp = Double.doubleToLongBits(value);
            int result = (int) (temp ^ (temp >>> 32));
            result = 31 * result + (formatPattern != null ? formatPattern.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "DoubleValuePiece{" +
                    "value=" + value +
                    ", formatPattern='" + formatPattern + '\'' +
                    '}';
        }
    }

    public static class TlcLinkPiece extends DescriptionPiece {
        private static final long serialVersionUID = 2;

        private final String studyId;
        private final String url;
        /**
         * Positional inputs of the study, printed before the named ones in toString.
         */
        private final List<String> simpleInputValues;
        /**
         * Named inputs, mapped from name to value. toString prints them as name=value after the
         * positional ones, in the map's own iteration order.
         */
        private final Map<String, String> namedInputValues;

        public TlcLinkPiece(String studyId, String url, List<String> simpleInputValues,
                            Map<String, String> namedInputValues) {
            this.studyId = studyId;
            this.url = url;
            // Both collections are wrapped as read-only views rather than copied, so later changes
            // the caller makes to them remain visible through this piece.
            this.simpleInputValues = Collections.unmodifiableList(simpleInputValues);
            this.namedInputValues = Collections.unmodifiableMap(namedInputValues);
        }

        public String getStudyId() {
            return studyId;
        }

        public String getUrl() {
            return url;
        }

        public List<String> getSimpleInputValues() {
            return simpleInputValues;
        }

        public Map<String, String> getNamedInputValues() {
            return namedInputValues;
        }

        @Override
        public <R> R match(Function<PlainTextPiece, R> onPlainText,
                           Function<DoubleValuePiece, R> onDoubleValue,
                           Function<LinkPiece, R> onLink,
                           Function<TlcLinkPiece, R> onTlcLink) {
            return onTlcLink.apply(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TlcLinkPiece that = (TlcLinkPiece) o;

            // Compares all four fields. The order of positional inputs matters, while named inputs
            // compare as maps regardless of order.
            if (!studyId.equals(that.studyId)) return false;
            if (!url.equals(that.url)) return false;
            if (!simpleInputValues.equals(that.simpleInputValues)) return false;
            return namedInputValues.equals(that.namedInputValues);
        }

        @Override
        public int hashCode() {
            return Objects.hash(studyId, url, simpleInputValues, namedInputValues);
        }

        @Override
        public String toString() {
            // Example: id s, positional [10, close] and named {len=5} give "TlcLinkPiece(s(10,
            // close, len=5), u)" for URL u. The comma between the two groups is added only when
            // both groups are non-empty.
            String result = simpleInputValues.isEmpty() ? "" : String.join(", ", simpleInputValues);
            if (!result.isEmpty() && !namedInputValues.isEmpty()) {
                result += ", ";
            }

            result += namedInputValues.entrySet().stream()
                    .map(entry -> entry.getKey() + "=" + entry.getValue())
                    .collect(Collectors.joining(", "));

            // With no inputs at all the parentheses are left out, giving "TlcLinkPiece(s, u)".
            String inputValuesString = result.isEmpty() ? "" : ("(" + result + ")");

            return "TlcLinkPiece(" + studyId + inputValuesString + ", " + url + ")";
        }
    }

    public static class LinkPiece extends DescriptionPiece {
        private static final long serialVersionUID = 1;

        private final String text;

        private final String url;

        /**
         * Text and URL are both required, and a null for either throws NullPointerException.
         */
        public LinkPiece(@NotNull String text, @NotNull String url) {
            this.url = Objects.requireNonNull(url);
            this.text = Objects.requireNonNull(text);
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public <R> R match(Function<PlainTextPiece, R> onPlainText,
                           Function<DoubleValuePiece, R> onDoubleValue,
                           Function<LinkPiece, R> onLink,
                           Function<TlcLinkPiece, R> onTlcLink) {
            return onLink.apply(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LinkPiece linkPiece = (LinkPiece) o;

            // Equality and hashing both use URL and text together, so the same URL with different
            // text is a different piece.
            if (!url.equals(linkPiece.url)) return false;
            return text.equals(linkPiece.text);
        }

        @Override
        public int hashCode() {
            int result = url.hashCode();
            result = 31 * result + text.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "LinkPiece(" + text + ", " + url + ")";
        }
    }
}

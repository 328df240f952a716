/*
 * Models a parsed description template as a closed set of piece types: literal text, a plot value
 * with an optional format pattern, a study link with input values, a text-and-URL link, a switch
 * driven by a plot value, and a symbol reference. Callers branch on a piece by passing one handler
 * per type to match, and each subclass calls only its own handler and returns its result, so the
 * handler list acts as a type switch. All fields are final and every piece compares by value, so
 * two pieces built from equal arguments are equal and hash alike.
 */
package com.fenvetro.toschart.describer.template;

import com.fenvetro.tos.thinkscript.functions.PublicUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract piece of description template.
 * Each concrete piece is dispatched to its handler via {@link #match}.
 */
abstract class DescriberTemplatePiece {

    /**
     * Being private, this constructor lets only the classes nested in this file extend the type,
     * which keeps the six handler parameters of match complete for every possible piece.
     */
    private DescriberTemplatePiece() {

    }

    /**
     * Calls exactly one handler, the one for the receiver's own class, and returns its result; the
     * other handlers are ignored, and a new piece type needs a new parameter here and in every
     * override.
     */
    abstract <R> R match(
        Function<PlainTextPiece, R> plainTextHandler,
        Function<ThinkScriptPlotPiece, R> thinkScriptPlotHandler,
        Function<TlcLinkPiece, R> tlcLinkHandler,
        Function<LinkPiece, R> linkHandler,
        Function<Switch, R> switchHandler,
        Function<SymbolRefPiece, R> symbolRefHandler
    );


    static class PlainTextPiece extends DescriberTemplatePiece {

        private final String text;

        PlainTextPiece(@NotNull String text) {
            // Null text fails here with a NullPointerException, so getText, equals and hashCode
            // can use the field without checks.
            this.text = Objects.requireNonNull(text);
        }

        String getText() {
            return text;
        }

        @Override
        <R> R match(Function<PlainTextPiece, R> plainTextHandler, Function<ThinkScriptPlotPiece, R> thinkScriptPlotHandler, Function<TlcLinkPiece, R> tlcLinkHandler, Function<LinkPiece, R> linkHandler, Function<Switch, R> switchHandler, Function<SymbolRefPiece, R> symbolRefHandler) {
            return plainTextHandler.apply(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Comparing getClass rather than using instanceof means a piece never equals an
            // instance of any other class, even a subclass.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            PlainTextPiece that = (PlainTextPiece) o;
            return text.equals(that.text);

        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }

        @Override
        public String toString() {
            return "PlainTextPiece{\"" + text + "\"}";
        }
    }


    static class ThinkScriptPlotPiece extends DescriberTemplatePiece {

        private final String plotName;
        /**
         * Null when the piece was built with the one-argument constructor; equals, hashCode and
         * toString all treat null as an absent pattern.
         */
        @Nullable
        private final String formatPattern;

        ThinkScriptPlotPiece(@NotNull String plotName) {
            this.plotName = Objects.requireNonNull(plotName);
            this.formatPattern = null;
        }

        ThinkScriptPlotPiece(@NotNull String plotName, @NotNull String formatPattern) {
            this.plotName = Objects.requireNonNull(plotName);
            // The pattern is stored without a null check, so a null here gives a piece equal to
            // one from the single-argument constructor.
            this.formatPattern = formatPattern;
        }

        String getPlotName() {
            return plotName;
        }

        @Nullable
        String getFormatPattern() {
            return formatPattern;
        }

        @Override
        <R> R match(Function<PlainTextPiece, R> plainTextHandler, Function<ThinkScriptPlotPiece, R> thinkScriptPlotHandler, Function<TlcLinkPiece, R> tlcLinkHandler, Function<LinkPiece, R> linkHandler, Function<Switch, R> switchHandler, Function<SymbolRefPiece, R> symbolRefHandler) {
            return (thinkScriptPlotHandler.apply(this));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ThinkScriptPlotPiece that = (ThinkScriptPlotPiece) o;

            if (!plotName.equals(that.plotName)) {
                return false;
            }
            return Objects.equals(formatPattern, that.formatPattern);

        }

        @Override
        public int hashCode() {
            int result = plotName.hashCode();
            // A missing pattern contributes 0, matching equals, which treats two null patterns as
            // equal.
            result = 31 * result + (formatPattern != null ? formatPattern.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // For plot "Avg" with pattern "#.##" this renders ThinkScriptPlotPiece{Avg|#.##};
            // without a pattern it is ThinkScriptPlotPiece{Avg}.
            String formatPatternString = formatPattern != null ? "|" + formatPattern : "";
            return "ThinkScriptPlotPiece{" + plotName + formatPatternString + "}";
        }
    }


    static class TlcLinkPiece extends DescriberTemplatePiece{

        private final String study;
        private final InputValues inputValues;

        TlcLinkPiece(@NotNull String study) {
            // A study with no inputs gets an empty InputValues, so inputValues is never null and
            // toString can call isEmpty on it directly.
            this(study, new InputValues());
        }

        TlcLinkPiece(@NotNull String study, @NotNull InputValues inputValues) {
            this.study = Objects.requireNonNull(study);
            this.inputValues = Objects.requireNonNull(inputValues);
        }

        String getStudy() {
            return study;
        }

        InputValues getInputValues() {
            return inputValues;
        }


        @Override
        <R> R match(Function<PlainTextPiece, R> plainTextHandler, Function<ThinkScriptPlotPiece, R> thinkScriptPlotHandler, Function<TlcLinkPiece, R> tlcLinkHandler, Function<LinkPiece, R> linkHandler, Function<Switch, R> switchHandler, Function<SymbolRefPiece, R> symbolRefHandler) {
            return tlcLinkHandler.apply(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            TlcLinkPiece that = (TlcLinkPiece) o;

            return Objects.equals(study, that.study) && Objects.equals(inputValues, that.inputValues);
        }

        @Override
        public int hashCode() {
            return Objects.hash(study, inputValues);
        }

        @Override
        public String toString() {
            // Parentheses appear only when some input exists: study "X" with one unnamed input "5"
            // prints TlcLinkPiece{X(5)}, and with none TlcLinkPiece{X}.
            String inputsString = inputValues.isEmpty() ? "" : "(" + inputValues.toString() + ")";
            return "TlcLinkPiece{" + study + inputsString + "}";
        }


        /**
         * Study inputs split into positional values kept as a list and name-to-value pairs kept as
         * a map; equals compares both, so positional order matters while map entry order does not.
         */
        static class InputValues {
            private final List<String> unnamedValues;
            private final Map<String, String> namedValues;

            InputValues() {
                this(Collections.emptyList(), Collections.emptyMap());
            }

            InputValues(List<String> unnamedValues, Map<String, String> namedValues) {
                // Both collections are wrapped as read-only views, so the getters return a list
                // and map whose mutators throw UnsupportedOperationException; a null argument
                // fails here with a NullPointerException.
                this.unnamedValues = Collections.unmodifiableList(unnamedValues);
                this.namedValues = Collections.unmodifiableMap(namedValues);
            }

            List<String> getUnnamedValues() {
                return unnamedValues;
            }

            Map<String, String> getNamedValues() {
                return namedValues;
            }

            boolean isEmpty() {
                return unnamedValues.isEmpty() && namedValues.isEmpty();
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }

                InputValues that = (InputValues) o;

                if (!unnamedValues.equals(that.unnamedValues)) {
                    return false;
                }
                return namedValues.equals(that.namedValues);
            }

            @Override
            public int hashCode() {
                return Objects.hash(unnamedValues, namedValues);
            }

            @Override
            public String toString() {
                // Positional values are joined with a comma and a space, named pairs with a bare
                // comma, and one comma without a space bridges the two parts only when both are
                // non-empty, so [10, 20] with {length=5} gives "10, 20,length=5".
                String result = unnamedValues.isEmpty() ? "" : String.join(", ", unnamedValues);
                if(!result.isEmpty() && !namedValues.isEmpty()) {
                    result += ",";
                }
                // Named pairs come out in the iteration order of the map the caller supplied.
                result += namedValues.entrySet().stream()
                        .map(entry -> entry.getKey() + "=" + entry.getValue())
                        .collect(Collectors.joining(","));

                return result;
            }
        }
    }


    static class LinkPiece extends DescriberTemplatePiece {

        private final String text;
        private final String url;

        LinkPiece(@NotNull String text, @NotNull String url) {
            this.text = Objects.requireNonNull(text);
            this.url = Objects.requireNonNull(url);
        }

        String getText() {
            return text;
        }

        String getUrl() {
            return url;
        }

        @Override
        <R> R match(Function<PlainTextPiece, R> plainTextHandler, Function<ThinkScriptPlotPiece, R> thinkScriptPlotHandler, Function<TlcLinkPiece, R> tlcLinkHandler, Function<LinkPiece, R> linkHandler, Function<Switch, R> switchHandler, Function<SymbolRefPiece, R> symbolRefHandler) {
            return linkHandler.apply(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            LinkPiece linkPiece = (LinkPiece) o;

            if (!text.equals(linkPiece.text)) {
                return false;
            }
            return url.equals(linkPiece.url);
        }

        @Override
        public int hashCode() {
            int result = text.hashCode();
            result = 31 * result + url.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "LinkPiece[" + text + "|" + url + "]";
        }
    }


    /**
     * Piece that chooses its text by the value of a plot, falling back to a default text.
     */
    static class Switch extends DescriberTemplatePiece {

        /**
         * Fallback text that the two-argument constructor passes on when no default text is given.
         */
        static final String DEFAULT_DEFAULT_TEXT = "";

        private final String plotName;
        private final Map<Object, String> options;
        private final String defaultText;

        Switch(String plotName, Map<Object, String> options) {
            this(plotName, options, DEFAULT_DEFAULT_TEXT);
        }

        Switch(String plotName, Map<Object, String> options, String defaultText) {
            this.plotName = Objects.requireNonNull(plotName);
            // Options are copied into a new HashMap before wrapping, so later changes to the
            // caller's map do not reach this piece; a null map fails through requireNonNull.
            this.options = Collections.unmodifiableMap(new HashMap<>(Objects.requireNonNull(options)));
            this.defaultText = Objects.requireNonNull(defaultText);
        }

        @Override
        <R> R match(Function<PlainTextPiece, R> plainTextHandler, Function<ThinkScriptPlotPiece, R> thinkScriptPlotHandler, Function<TlcLinkPiece, R> tlcLinkHandler, Function<LinkPiece, R> linkHandler, Function<Switch, R> switchHandler, Function<SymbolRefPiece, R> symbolRefHandler) {
            return switchHandler.apply(this);
        }

        String getPlotName() {
            return plotName;
        }

        /**
         * Resolves the text for a plot value in three steps: a null value gives defaultText;
         * otherwise the value itself is looked up as a key, then the result of
         * PublicUtils.double2boolean for it, and if neither key is present defaultText is
         * returned.
         */
        String getOptionValue(Double option) {
            if (option == null) {
                return defaultText;
            }

            // Lookup uses Double.equals, so only Double keys can match here: with options
            // {1.0="up"} a value of 1.0 returns "up", an Integer key 1 would never match, and 0.0
            // and -0.0 count as different keys.
            String maybeDoubleValue = options.get(option);
            if (maybeDoubleValue != null) {
                return maybeDoubleValue;
            }

            // Reached only when no key equal to the value itself exists, so an exact numeric key
            // always takes priority over this converted one.
            String maybeBooleanValue = options.get(PublicUtils.double2boolean(option));
            if (maybeBooleanValue != null) {
                return maybeBooleanValue;
            }

            return defaultText;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Switch that = (Switch) o;

            if (!plotName.equals(that.plotName)) {
                return false;
            }
            if (!options.equals(that.options)) {
                return false;
            }
            return defaultText.equals(that.defaultText);
        }

        @Override
        public int hashCode() {
            int result = plotName.hashCode();
            result = 31 * result + options.hashCode();
            result = 31 * result + defaultText.hashCode();
            return result;
        }

        @Override
        public String toString() {
            // With plot "Trend", options {1.0="up"} and default "flat" this prints
            // SwitchPiece{Trend ? 1.0 = "up" : default = "flat"}; options appear in HashMap
            // iteration order.
            return "SwitchPiece{" + plotName + " ? " + options.entrySet().stream()
                .map(e -> e.getKey() + " = \"" + e.getValue() + "\"")
                .collect(Collectors.joining(" : ")) + " : default = \"" + defaultText + "\"}";
        }
    }

    /** Class for store symbol as is. */
    static class SymbolRefPiece extends DescriberTemplatePiece {
        /**
         * May be null; getSymbol exposes that as an empty Optional instead of returning null.
         */
        @Nullable
        private final String symbol;

        public SymbolRefPiece(@Nullable String symbol) {
            this.symbol = symbol;
        }

        public Optional<String> getSymbol() {
            return Optional.ofNullable(symbol);
        }

        @Override
        <R> R match(Function<PlainTextPiece, R> plainTextHandler, Function<ThinkScriptPlotPiece, R> thinkScriptPlotHandler, Function<TlcLinkPiece, R> tlcLinkHandler, Function<LinkPiece, R> linkHandler, Function<Switch, R> switchHandler, Function<SymbolRefPiece, R> symbolRefHandler) {
            return symbolRefHandler.apply(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SymbolRefPiece that = (SymbolRefPiece) o;
            return Objects.equals(symbol, that.symbol);
        }

        @Override
        public int hashCode() {
            // A null symbol hashes to 0, consistent with equals treating two null symbols as
            // equal.
            return symbol != null ? symbol.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "SymbolRefPiece{symbol='" + symbol + "\'}";
        }
    }
}

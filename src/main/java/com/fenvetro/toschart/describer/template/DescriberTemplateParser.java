/*
 * Parses describer template text into a DescriberTemplate with a single-pass, cursor-based
 * scanner. Each parse call creates a fresh instance whose cursor and piece list are its only
 * mutable state, so an instance is used once. doParse alternates between collecting plain text and
 * dispatching on '[', '{' or '$' to a sub-parser, which consumes its construct through the closing
 * character and appends a piece. Helpers advance the cursor over single characters, regex matches
 * and whitespace, and syntax errors are raised as TemplateParseException with the template and
 * cursor position.
 */
package com.fenvetro.toschart.describer.template;

import com.fenvetro.tos.thinkscript.IdentifierUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Parses describer templates.
 * <p>
 * ThinkScript plots: {@code {plotName}}.
 * Formatted values: {@code {plotName|#.###}}, where the format is a {@link DecimalFormat} pattern.
 * Switch expression on a plot value:
 * {@code {plotName ? 0 = "first text" : 1 = "second text" : default = "other text"}};
 * options may be numbers, {@code true}, {@code false} or {@code default}.
 * Links to TLC versions of scripts: {@code [StudyName]} or {@code [StudyName(5, length = 7)]}.
 * Links to any URL: {@code [link text|url]}.
 * Symbol references: {@code ${this_symbol}} or {@code ${SYMBOL}}.
 * <p>
 * Input names and values may be quoted by double quotes, they will be removed.
 * Unnamed input values must come before named ones.
 */
public class DescriberTemplateParser {

    private static final char PIPE = '|';
    private static final char BRACE_OPEN = '{';
    private static final char BRACE_CLOSE = '}';

    // {plot} or {plot|#.###}
    static final char PLOT_OPEN = BRACE_OPEN;
    private static final char PLOT_FORMAT_SPLITTER = PIPE;
    /**
     * Matches a format pattern lazily up to, but not including, the next '{' or '}', or else to
     * the end; for {price|#.00} with the cursor after the pipe it yields #.00 and leaves the
     * cursor on '}'.
     */
    private static final Pattern PLOT_FORMAT_PATTERN = Pattern.compile(".*?(?=[" + BRACE_OPEN + BRACE_CLOSE + "])|.*$");
    static final char PLOT_CLOSE = BRACE_CLOSE;

    // ${ this_symbol }
    private static final char SYMBOL_REF = '$';
    private static final String THIS_SYMBOL = "this_symbol";
    /**
     * A symbol value is one or more non-whitespace characters other than '}', so ${ XYZ } yields
     * XYZ once the surrounding whitespace is skipped.
     */
    private static final Pattern SYMBOL_VALUE_PATTERN = Pattern.compile("[\\S&&[^" + BRACE_CLOSE + "]]+");

    private static final Pattern THINKSCRIPT_ID = Pattern.compile("[A-Za-z_][A-Za-z_0-9]*");

    // link syntax like [Study], [Study(inputs)] or [some name|url]
    private static final char LINK_OPEN = '[';
    private static final char LINK_CLOSE = ']';
    private static final char LINK_MIDDLE = PIPE;
    private static final char OPEN_BRACKET = '(';
    private static final char CLOSE_BRACKET = ')';
    /**
     * Splits inputs on commas with any surrounding whitespace, treating a run of commas as one
     * separator.
     */
    private static final Pattern INPUTS_SPLIT_PATTERN = Pattern.compile("\\s*,+\\s*");
    private static final String EQUALS_SIGN = "=";

    // {plot ? 0 = "some string" : 1 = "other string"}
    private static final char SWITCH_START = '?';
    private static final char SWITCH_ASSIGN = '=';
    private static final char SWITCH_DELIMITER = ':';
    /**
     * A double-quoted string whose body may contain escaped quotes written as backslash-quote.
     */
    private static final Pattern QUOTED_STRING = Pattern.compile("\"(\\\\\"|[^\"])*\"");
    /**
     * Matches the two-character sequence backslash then quote literally, which unscapeDoubleQuote
     * replaces with a bare quote.
     */
    private static final Pattern ESCAPED_DOUBLE_QUOTE = Pattern.compile("\\\"", Pattern.LITERAL);
    /**
     * Accepts decimal numbers with optional sign, fraction and exponent, or the words default,
     * true and false in any case.
     */
    private static final Pattern SWITCH_VALUE = Pattern.compile("([-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?|default|true|false)", Pattern.CASE_INSENSITIVE);
    private static final String SWITCH_DEFAULT_OPTION = "default";
    private static final String SWITCH_BOOLEAN_TRUE = "true";
    private static final String SWITCH_BOOLEAN_FALSE = "false";

    /**
     * Pieces collected in template order; doParse hands them to the DescriberTemplate constructor,
     * which copies them.
     */
    private final List<DescriberTemplatePiece> pieces = new ArrayList<>();

    private final String text;

    /**
     * Index of the next unread character; helpers leave it on the first character they did not
     * consume.
     */
    private int cursor;

    private DescriberTemplateParser(String s) {
        text = s;
    }

    public static DescriberTemplate parse(String s) {
        return new DescriberTemplateParser(s).doParse();
    }

    private static String unscapeDoubleQuote(String s) {
        return ESCAPED_DOUBLE_QUOTE.matcher(s).replaceAll(Matcher.quoteReplacement("\""));
    }

    /**
     * Builds the expected-characters part of an error message; for '[', '{' and '$' it gives '[',
     * '{', or '$'. Callers pass at least one character.
     */
    private static String formatCharacterList(List<Character> cs) {
        if (cs.size() == 1) {
            return quoteChar(cs.get(0));
        } else {
            if (cs.size() == 2) {
                return quoteChar(cs.get(0)) + " or " + quoteChar(cs.get(1));
            } else {
                return cs.stream()
                        .limit(cs.size() - 1)
                        .map(DescriberTemplateParser::quoteChar)
                        .collect(Collectors.joining(", ", "", ", or " + quoteChar(cs.get(cs.size() - 1))));
            }
        }
    }

    private static String quoteChar(char c) {
        return '\'' + String.valueOf(c) + '\'';
    }

    private DescriberTemplate doParse() {
        cursor = 0;
        while (true) {
            // Stops on the first '[', '{' or '$' without consuming it, so the switch below always
            // sees one of those three characters unless the end was reached.
            String plainText = parseUntilAnyOfOrEnd(LINK_OPEN, PLOT_OPEN, SYMBOL_REF);
            if (!plainText.isEmpty()) {
                pieces.add(new DescriberTemplatePiece.PlainTextPiece(plainText));
            }
            // Reaching the end here is the only normal exit; an end of input inside any construct
            // is reported by the sub-parsers instead.
            if (cursor >= text.length()) {
                return new DescriberTemplate(pieces);
            }
            switch (text.charAt(cursor)) {
                case LINK_OPEN: {
                    parseLink();
                    break;
                }
                case PLOT_OPEN: {
                    parseThinkScriptPlot();
                    break;
                }
                case SYMBOL_REF: {
                    parseSymbolRef();
                    break;
                }
                default: {
                    throw new IllegalStateException("Bug in parser");
                }
            }
        }
    }

    /**
     * Parses {name}, {name|format} or {name ? value = "text" : ...}. The plot name must be a
     * thinkScript identifier. Each branch leaves the cursor on the closing brace, which is
     * consumed once after the switch.
     */
    private void parseThinkScriptPlot() {
        parseChar(PLOT_OPEN);
        skipWhitespace();
        String plotName = parseThinkScriptId();
        skipWhitespace();
        String expectedMsg = String.format("'%s', '%s' or '%s'", PLOT_CLOSE, PLOT_FORMAT_SPLITTER, SWITCH_START);
        checkEof(expectedMsg);
        switch (text.charAt(cursor)) {
            case PLOT_FORMAT_SPLITTER: {
                parseChar(PIPE);
                skipWhitespace();
                // The pattern is trimmed, so {x| #.00 } stores #.00. It is then checked by
                // constructing a DecimalFormat, which rejects malformed patterns.
                String formatPattern = parseRegex(PLOT_FORMAT_PATTERN, "format pattern").trim();
                checkPlotFormatPattern(formatPattern);
                pieces.add(new DescriberTemplatePiece.ThinkScriptPlotPiece(plotName, formatPattern));
                break;
            }
            case PLOT_CLOSE: {
                pieces.add(new DescriberTemplatePiece.ThinkScriptPlotPiece(plotName));
                break;
            }
            case SWITCH_START: {
                Map<Object, String> texts = new HashMap<>();
                // The first option is introduced by '?' and each later one by ':'; the loop ends
                // at '}' or at the end of input, in which case the final parseChar reports the
                // missing brace.
                while (cursor < text.length() && text.charAt(cursor) != BRACE_CLOSE) {
                    if (texts.isEmpty()) {
                        parseChar(SWITCH_START);
                    } else {
                        parseChar(SWITCH_DELIMITER);
                    }
                    Object value = parseSwitchValue();
                    skipWhitespace();
                    parseChar(SWITCH_ASSIGN);
                    String switchText = parseSwitchText(value);
                    // Keys are a Double, a Boolean or the string default; a repeated option
                    // overwrites the earlier text.
                    texts.put(value, switchText);
                    skipWhitespace();
                }
                // The default option is moved out of the option map: for {x ? 0 = "a" : default =
                // "b"} the switch gets options {0.0 = a} and default b. Without a default the
                // empty string is used.
                String defaultText = texts.remove(SWITCH_DEFAULT_OPTION);
                if (defaultText == null) defaultText = "";
                pieces.add(new DescriberTemplatePiece.Switch(plotName, texts, defaultText));
                break;
            }
            default: {
                throw new TemplateParseException("Expected " + expectedMsg, text, cursor);
            }
        }
        parseChar(PLOT_CLOSE);
    }

    private void checkPlotFormatPattern(String pattern) {
        try {
            new DecimalFormat(pattern);
        } catch (IllegalArgumentException e) {
            // The position points back by the pattern's length, toward where the pattern started.
            throw new TemplateParseException("Expected: format pattern", text, cursor - pattern.length());
        }
    }

    /**
     * Returns the string default, a Boolean for true or false, or otherwise a Double; the regex
     * admits only numbers for that last case, so parseDouble receives a numeric string.
     */
    private Object parseSwitchValue() {
        skipWhitespace();
        String tmp = parseRegex(SWITCH_VALUE, "switch value");
        if (tmp.equalsIgnoreCase(SWITCH_DEFAULT_OPTION)) {
            return SWITCH_DEFAULT_OPTION;
        } else if (tmp.equalsIgnoreCase(SWITCH_BOOLEAN_FALSE)) {
            return false;
        } else if (tmp.equalsIgnoreCase(SWITCH_BOOLEAN_TRUE)) {
            return true;
        }
        return Double.parseDouble(tmp);
    }

    private String parseSwitchText(Object value) {
        skipWhitespace();
        String s = parseRegex(QUOTED_STRING, "switch text for option " + value);
        // Strips the enclosing quotes, then replaces each backslash-quote with a quote.
        s = s.substring(1, s.length() - 1);
        return unscapeDoubleQuote(s);
    }

    /**
     * Parses [text|url], [Study] or [Study(inputs)]. The left side runs to the first '|', ']' or
     * '(', and a missing terminator is reported as an unexpected end of template.
     */
    private void parseLink() {
        parseChar(LINK_OPEN);
        checkEof("link left side");
        int leftSideStart = cursor;
        String leftSide = parseUntilAnyOf(LINK_MIDDLE, LINK_CLOSE, OPEN_BRACKET);
        // A '[' inside the left side means the previous link was never closed, so the error points
        // at that bracket.
        if (leftSide.indexOf(LINK_OPEN) != -1) {
            throw new TemplateParseException(String.format("Unexpected '%s' (probably missing '%s')", LINK_OPEN, LINK_CLOSE),
                    text, leftSideStart + leftSide.indexOf(LINK_OPEN));
        }
        switch (text.charAt(cursor)) {
            case LINK_MIDDLE: {
                parseChar(LINK_MIDDLE);
                int rightSideStart = cursor;
                String rightSide = parseUntilAnyOf(LINK_CLOSE).trim();
                checkUrl(rightSide, rightSideStart);
                parseChar(LINK_CLOSE);
                // The link text is kept untrimmed while the URL is trimmed before it is checked.
                pieces.add(new DescriberTemplatePiece.LinkPiece(leftSide, rightSide));
                break;
            }
            case OPEN_BRACKET: {
                // The study name must be a bare thinkScript identifier once trimmed.
                String name = checkThinkScriptId(leftSide.trim());
                // read text inside brackets (can contain nested brackets)
                DescriberTemplatePiece.TlcLinkPiece.InputValues inputs = parseStudyInputs(readInputsLine());

                // Whitespace may sit between the closing ')' of the inputs and the closing ']'.
                skipWhitespace();
                parseChar(LINK_CLOSE);
                pieces.add(new DescriberTemplatePiece.TlcLinkPiece(name, inputs));
                break;
            }
            case LINK_CLOSE: {
                parseChar(LINK_CLOSE);
                String studyName = checkThinkScriptId(leftSide.trim());
                pieces.add(new DescriberTemplatePiece.TlcLinkPiece(studyName));
                break;
            }
            default: {
                throw new TemplateParseException("Unexpected character: " + text.charAt(cursor), text, cursor);
            }
        }
    }

    private void parseSymbolRef() {
        parseChar(SYMBOL_REF);
        parseChar(BRACE_OPEN);
        skipWhitespace();
        String refValue = parseRegex(SYMBOL_VALUE_PATTERN, "symbol or " + THIS_SYMBOL);
        skipWhitespace();
        parseChar(BRACE_CLOSE);

        // this_symbol, matched case-sensitively, is stored as null, which the engine later
        // replaces with the current symbol; any other value is kept as given.
        String symbol = THIS_SYMBOL.equals(refValue) ? null : refValue;
        pieces.add(new DescriberTemplatePiece.SymbolRefPiece(symbol));
    }

    /**
     * Rejects an empty URL, a stray '[' and any text that java.net.URI cannot parse. The last two
     * errors point at the offending bracket or the URL's start.
     */
    private void checkUrl(String url, int urlStartCursor) {
        if (url.isEmpty()) {
            throw new TemplateParseException("URL is not provided", text, cursor);
        }
        if (url.indexOf(LINK_OPEN) != -1) {
            throw new TemplateParseException(String.format("Unexpected '%s' (probably missing '%s')", LINK_OPEN, LINK_CLOSE),
                    text, urlStartCursor + url.indexOf(LINK_OPEN));
        }
        try {
            new URI(url);
        } catch (URISyntaxException e) {
            throw new TemplateParseException("Could not parse URL", text, urlStartCursor);
        }
    }

    private String readInputsLine() {
        parseChar(OPEN_BRACKET);

        // Counts unmatched '(' so nested brackets stay in the input text; for (a, f(2)) the depth
        // goes 1, 2, 1, 0 and the result is a, f(2), with only the outermost pair dropped.
        int expectedCloseBrackets = 1;
        StringBuilder inputLine = new StringBuilder();
        while (expectedCloseBrackets > 0) {
            inputLine.append(parseUntilAnyOf(OPEN_BRACKET, CLOSE_BRACKET));
            switch (text.charAt(cursor)) {
                case OPEN_BRACKET: {
                    // just skip as simple character preserving brackets
                    expectedCloseBrackets++;
                    parseChar(OPEN_BRACKET);
                    inputLine.append(OPEN_BRACKET);
                    break;
                }
                case CLOSE_BRACKET: {
                    expectedCloseBrackets--;
                    parseChar(CLOSE_BRACKET);
                    // Only the final ')' that closes the outer bracket is left out of the
                    // collected text.
                    if (expectedCloseBrackets != 0) {
                        inputLine.append(CLOSE_BRACKET);
                    }
                    break;
                }
                default: {
                    throw new TemplateParseException("Unexpected character: " + text.charAt(cursor), text, cursor);
                }
            }
        }
        return inputLine.toString().trim();
    }

    private DescriberTemplatePiece.TlcLinkPiece.InputValues parseStudyInputs(String inputLine) {
        // Empty brackets, as in [Study()], give no inputs at all.
        if (inputLine.isEmpty()) {
            return new DescriberTemplatePiece.TlcLinkPiece.InputValues(Collections.emptyList(), Collections.emptyMap());
        }

        // For 5, length = 7 this gives the parts 5 and length = 7, yielding unnamed value 5 and
        // named value length = 7.
        String[] inputValues = INPUTS_SPLIT_PATTERN.split(inputLine);

        List<String> simpleValues = new ArrayList<>();
        Map<String, String> namedValues = new HashMap<>();

        // only simple values are allowed to come first
        // but named values are allowed in any order
        boolean simpleValuesAllowed = true;

        for (String input : inputValues) {
            // name = value
            if (input.contains(EQUALS_SIGN)) {
                // Exactly one '=' is allowed, so a part such as a = b = c is rejected; names and
                // values are trimmed and unquoted separately.
                String[] nameValue = input.split(EQUALS_SIGN);
                if (nameValue.length != 2) {
                    throw new TemplateParseException("Wrong named input format. Expected: <input name> = <input value>",
                            text, cursor);
                }

                String inputName = removeQuotes(nameValue[0].trim()).trim();
                if (inputName.isEmpty()) {
                    throw new TemplateParseException("Empty input names are not allowed", text, cursor);
                }
                if (namedValues.containsKey(inputName)) {
                    throw new TemplateParseException("Duplicated input found: " + inputName, text, cursor);
                }

                String value = removeQuotes(nameValue[1].trim());

                if (value.isEmpty()) {
                    throw new TemplateParseException("Empty input values are not allowed", text, cursor);
                }
                namedValues.put(inputName, value);
                // Once a named value appears, any later unnamed value is an error, which keeps
                // unnamed values ahead of named ones.
                simpleValuesAllowed = false;
            }

            // else - just simple value
            else {
                if (!simpleValuesAllowed) {
                    throw new TemplateParseException("Can't parse study input values: '=' expected", text, cursor);
                }

                String value = removeQuotes(input.trim());
                if (value.isEmpty()) {
                    throw new TemplateParseException("Empty input values are not allowed", text, cursor);
                }
                simpleValues.add(value);
            }
        }

        // TODO check input values and names for validity
        return new DescriberTemplatePiece.TlcLinkPiece.InputValues(simpleValues, namedValues);
    }

    private String removeQuotes(String value) {
        // A lone quote, or a quote at only one end, is rejected before the shared quote-removal
        // helper is applied.
        if ("\"".equals(value) || value.startsWith("\"") && !value.endsWith("\"") || !value.startsWith("\"") && value.endsWith("\"")) {
            throw new TemplateParseException("Can't parse study inputs: '\"' expected", text, cursor);
        }
        return IdentifierUtils.removeQuotes(value);
    }

    private String parseThinkScriptId() {
        return parseRegex(THINKSCRIPT_ID, "plot name");
    }

    private String parseUntilAnyOfOrEnd(Character ... chars) {
        return parseUntilAnyOfInternal(false, chars);
    }

    private String parseUntilAnyOf(Character ... chars) {
        return parseUntilAnyOfInternal(true, chars);
    }

    /**
     * Scans forward to the first of the given characters and returns the text before it, leaving
     * the cursor on that character. At the end of input it either throws, listing the expected
     * characters, or returns the rest of the text.
     */
    private String parseUntilAnyOfInternal(boolean failOnEndOfInput, Character ... chars) {
        List<Character> cs = Arrays.asList(chars);
        int beginIndex = cursor;
        while (cursor < text.length()) {
            char c = text.charAt(cursor);
            cursor++;
            if (cs.contains(c)) {
                cursor--;
                return text.substring(beginIndex, cursor);
            }
        }
        if (failOnEndOfInput) throw unexpectedEof(formatCharacterList(cs));
        return text.substring(beginIndex, cursor);
    }

    /**
     * Matches the pattern only at the cursor: a match found later in the text counts as no match,
     * and on success the cursor moves past the matched text.
     */
    private String parseRegex(Pattern regex, String expectedMsg) {
        Matcher m = regex.matcher(text);
        if (!m.find(cursor) || cursor != m.start()) {
            throw new TemplateParseException("Expected: " + expectedMsg, text, cursor);
        }
        cursor = m.end();
        return m.group();
    }

    /**
     * Consumes exactly the given character, reporting an unexpected end or the actual character
     * found.
     */
    private void parseChar(char toParse) {
        checkEof(quoteChar(toParse));
        char c = text.charAt(cursor);
        if (c != toParse) throw new TemplateParseException("Unexpected character '" + c + "'. Expected: '" + toParse + "'", text, cursor);
        cursor++;
    }

    /**
     * Advances past whitespace, stopping on the first other character or at the end.
     */
    private void skipWhitespace() {
        while (cursor < text.length()) {
            char c = text.charAt(cursor);
            cursor++;
            if (!Character.isWhitespace(c)) {
                cursor--;
                break;
            }
        }
    }

    private void checkEof(String expectedMsg) {
        if (cursor >= text.length()) {
            throw unexpectedEof(expectedMsg);
        }
    }

    private TemplateParseException unexpectedEof(String expectedMsg) {
        return new TemplateParseException("Unexpected end of template. Expected: " + expectedMsg, text, cursor);
    }

    /**
     * Requires the whole string to be an identifier of letters, digits and underscores not
     * starting with a digit, and returns it unchanged.
     */
    private String checkThinkScriptId(String s) {
        if (!THINKSCRIPT_ID.matcher(s).matches()) {
            throw new TemplateParseException("Illegal characters in thinkScript ID: " + s, text, cursor);
        }
        return s;
    }
}

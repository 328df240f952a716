// Stand-in for the trading platform's symbol classification helpers.
package com.fenvetro.tos.util;

import java.time.LocalDate;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classifies platform symbols by their form: futures "/ESZ24" (namespace ":XCME" optional),
 * futures options "./ESZ24C4000", options ".AAPL240119C150", forex "EUR/USD", crypto "BTC/USD",
 * indicators "$TICK", and composites starting with "=".
 */
public class SymbolUtil {
    private static final Set<String> CRYPTO = Set.of("BTC", "ETH", "LTC", "BCH", "XRP", "DOGE", "SOL", "ADA");
    private static final Pattern NAMESPACE = Pattern.compile(":[A-Za-z0-9]+");
    private static final Pattern DEFAULT_NAMESPACE = Pattern.compile(":(XCME|XCBT|XNYM|XCEC)(?![A-Za-z0-9])");
    private static final Pattern ONE_DIGIT_FUTURES =
        Pattern.compile("(?<![A-Za-z0-9])(/[A-Z0-9]+?[FGHJKMNQUVXZ])(\\d)(?![0-9])");

    private SymbolUtil() {}

    public static boolean isFuturesSymbol(String symbol) {
        return symbol != null && symbol.length() > 1 && symbol.charAt(0) == '/';
    }

    public static boolean isFuturesOptionSymbol(String symbol) {
        return symbol != null && symbol.startsWith("./");
    }

    public static boolean isOptionSymbol(String symbol) {
        return symbol != null && symbol.length() > 1 && symbol.charAt(0) == '.' && symbol.charAt(1) != '/';
    }

    public static boolean isIndicatorSymbol(String symbol) {
        return symbol != null && symbol.startsWith("$");
    }

    public static boolean isCryptoSymbol(String symbol) {
        int i = symbol == null ? -1 : symbol.indexOf('/');
        return i > 0 && CRYPTO.contains(symbol.substring(0, i));
    }

    public static boolean isForexSymbol(String symbol) {
        int i = symbol == null ? -1 : symbol.indexOf('/');
        return i > 0 && symbol.charAt(0) != '=' && !isCryptoSymbol(symbol);
    }

    /**
     * A spread is a composite of futures only, e.g. "=/ESZ24-/ESH25".
     */
    public static boolean isSpreadSymbol(String symbol) {
        if (symbol == null || !symbol.startsWith("="))
            return false;
        try {
            return CompositeSymbol.parseSymbol(symbol).isFuturesSpread();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A plain stock symbol: not futures, option, forex, crypto, indicator or composite.
     */
    public static boolean isRegularSymbol(String symbol) {
        return symbol != null && !symbol.isEmpty() && !symbol.startsWith("=") && !isFuturesSymbol(symbol) &&
            !isFuturesOptionSymbol(symbol) && !isOptionSymbol(symbol) && !isForexSymbol(symbol) &&
            !isCryptoSymbol(symbol) && !isIndicatorSymbol(symbol);
    }

    /**
     * Symbols that have fundamental data: the regular (stock) symbols.
     */
    public static boolean isFundamentalDataSymbol(String symbol) {
        return isRegularSymbol(symbol);
    }

    public static double getTickSize(String symbol) {
        if (isFuturesSymbol(symbol))
            return 0.25;
        if (isForexSymbol(symbol))
            return symbol.contains("JPY") ? 0.01 : 0.0001;
        return 0.01;
    }

    /**
     * Removes the exchange namespace (":XCME") of every symbol in the expression.
     */
    public static String dropNamespace(String symbol) {
        return symbol == null || symbol.indexOf(':') < 0 ? symbol : NAMESPACE.matcher(symbol).replaceAll("");
    }

    /**
     * Removes the namespaces of the default (US futures) exchanges; other namespaces stay.
     */
    public static String dropDefaultNamespace(String symbol) {
        return symbol == null || symbol.indexOf(':') < 0 ? symbol : DEFAULT_NAMESPACE.matcher(symbol).replaceAll("");
    }

    public static String toTwoDigitNotation(String symbol) {
        return toTwoDigitNotation(symbol, LocalDate.now());
    }

    /**
     * Writes the one-digit year of futures ("/ESZ4") with two digits ("/ESZ24"), taking the first
     * year with that last digit that is not before the year before {@code date}.
     */
    public static String toTwoDigitNotation(String symbol, LocalDate date) {
        if (symbol == null)
            return null;
        Matcher m = ONE_DIGIT_FUTURES.matcher(symbol);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int year = date.getYear() / 10 * 10 + Integer.parseInt(m.group(2));
            if (year < date.getYear() - 1)
                year += 10;
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + String.format("%02d", year % 100)));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}

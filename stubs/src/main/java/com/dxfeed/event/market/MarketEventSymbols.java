// Stand-in for the market-event symbol helpers of the candle API: attributes written as BASE{key=value,...}.
package com.dxfeed.event.market;

/**
 * Reads and changes the attributes of a symbol written as {@code BASE{key=value,key2=value2}}.
 * A new attribute is inserted in key order; attribute values hold no braces or commas.
 */
public class MarketEventSymbols {
    private MarketEventSymbols() {}

    /**
     * Returns the position of the opening brace of the attribute part, or -1 when there is none.
     */
    private static int attributesStart(String symbol) {
        if (symbol == null || !symbol.endsWith("}"))
            return -1;
        return symbol.lastIndexOf('{');
    }

    public static String getBaseSymbol(String symbol) {
        if (symbol == null)
            return null;
        int i = attributesStart(symbol);
        return i < 0 ? symbol : symbol.substring(0, i);
    }

    public static String getAttributeStringByKey(String symbol, String key) {
        int i = attributesStart(symbol);
        if (i < 0)
            return null;
        for (String attribute : symbol.substring(i + 1, symbol.length() - 1).split(",", -1)) {
            int eq = attribute.indexOf('=');
            if (eq >= 0 && attribute.substring(0, eq).equals(key))
                return attribute.substring(eq + 1);
        }
        return null;
    }

    /**
     * Sets the attribute {@code key} to {@code value}, replacing an existing one in place;
     * a null value removes it.
     */
    public static String changeAttributeStringByKey(String symbol, String key, String value) {
        if (symbol == null)
            return null;
        if (value == null)
            return removeAttributeStringByKey(symbol, key);
        int i = attributesStart(symbol);
        String entry = key + "=" + value;
        if (i < 0)
            return symbol + "{" + entry + "}";
        String[] attributes = symbol.substring(i + 1, symbol.length() - 1).split(",", -1);
        StringBuilder sb = new StringBuilder(symbol.substring(0, i)).append('{');
        // an existing attribute is replaced in place, a new one goes before the first greater key
        boolean present = getAttributeStringByKey(symbol, key) != null;
        boolean done = false;
        for (String attribute : attributes) {
            if (attribute.isEmpty())
                continue;
            int eq = attribute.indexOf('=');
            String k = eq < 0 ? attribute : attribute.substring(0, eq);
            if (!done && k.equals(key)) {
                attribute = entry;
                done = true;
            } else if (!done && !present && k.compareTo(key) > 0) {
                append(sb, entry);
                done = true;
            }
            append(sb, attribute);
        }
        if (!done)
            append(sb, entry);
        return sb.append('}').toString();
    }

    public static String removeAttributeStringByKey(String symbol, String key) {
        int i = attributesStart(symbol);
        if (i < 0)
            return symbol;
        StringBuilder sb = new StringBuilder(symbol.substring(0, i)).append('{');
        for (String attribute : symbol.substring(i + 1, symbol.length() - 1).split(",", -1)) {
            int eq = attribute.indexOf('=');
            if (attribute.isEmpty() || (eq >= 0 && attribute.substring(0, eq).equals(key)))
                continue;
            append(sb, attribute);
        }
        return sb.length() == i + 1 ? symbol.substring(0, i) : sb.append('}').toString();
    }

    private static void append(StringBuilder sb, String attribute) {
        if (sb.charAt(sb.length() - 1) != '{')
            sb.append(',');
        sb.append(attribute);
    }
}

// Stand-in for the QD filter kit of the market-data platform.
package com.fenvetro.qd.kit;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDFilter;

import java.util.regex.Pattern;

/**
 * Builds filters from specs: ":Name" selects records by name, any other spec selects symbols; a
 * "*" in a spec matches any text.
 */
public class CompositeFilters {
    private CompositeFilters() {
    }

    /**
     * Each spec is read as one record or symbol pattern with "*" as the only wildcard, so a comma,
     * "!" or parentheses match as literal text here, unlike the public filter kit, which parses
     * them as lists and operators.
     */
    public static QDFilter valueOf(String spec, DataScheme scheme) {
        boolean byRecord = spec.startsWith(":");
        Pattern pattern = toPattern(byRecord ? spec.substring(1) : spec);
        return new QDFilter() {
            @Override
            public boolean accept(QDContract contract, DataRecord record, int cipher, String symbol) {
                String value = byRecord ? record.getName() : scheme.getCodec().decode(cipher, symbol);
                return value != null && pattern.matcher(value).matches();
            }

            @Override
            public String toString() {
                return spec;
            }
        };
    }

    public static QDFilter makeOr(QDFilter one, QDFilter two) {
        return new QDFilter() {
            @Override
            public boolean accept(QDContract contract, DataRecord record, int cipher, String symbol) {
                return one.accept(contract, record, cipher, symbol) || two.accept(contract, record, cipher, symbol);
            }
        };
    }

    public static QDFilter makeAnd(QDFilter one, QDFilter two) {
        return new QDFilter() {
            @Override
            public boolean accept(QDContract contract, DataRecord record, int cipher, String symbol) {
                return one.accept(contract, record, cipher, symbol) && two.accept(contract, record, cipher, symbol);
            }
        };
    }

    private static Pattern toPattern(String spec) {
        StringBuilder sb = new StringBuilder();
        for (String part : spec.split("\\*", -1)) {
            if (sb.length() > 0 || spec.startsWith("*")) {
                sb.append(".*");
            }
            sb.append(Pattern.quote(part));
        }
        return Pattern.compile(sb.toString());
    }
}

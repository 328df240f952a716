// Stand-in for the QD symbol codec of the market-data platform.
package com.fenvetro.qd;

/**
 * Encodes symbols into ciphers. This codec keeps every symbol as a string: the cipher is always 0
 * and the symbol travels beside it.
 */
public class SymbolCodec {
    public int encode(String symbol) {
        return 0;
    }

    public String decode(int cipher, String symbol) {
        return symbol;
    }
}

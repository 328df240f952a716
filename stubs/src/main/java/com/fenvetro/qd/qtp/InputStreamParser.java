// Stand-in for the QD input stream parser of the market-data platform.
package com.fenvetro.qd.qtp;

import com.fenvetro.qd.DataScheme;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads messages written by {@link OutputStreamComposer} from an input stream.
 */
public class InputStreamParser {
    private final DataScheme scheme;
    private DataInputStream input;

    public InputStreamParser(DataScheme scheme) {
        this.scheme = scheme;
    }

    public void init(InputStream input) {
        this.input = new DataInputStream(input);
    }

    /**
     * Parses all messages up to the end of the input.
     */
    public void parse(MessageConsumerAdapter consumer) {
        BinaryQTPParser.parse(scheme, input, consumer);
    }
}

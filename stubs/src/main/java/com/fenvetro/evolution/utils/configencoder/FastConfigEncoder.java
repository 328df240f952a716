// Stand-in for the config-encoder library's default encoder.
package com.fenvetro.evolution.utils.configencoder;

import java.io.OutputStream;

/**
 * The encoder used for chart configs.
 */
public class FastConfigEncoder extends ConfigEncoder {

    public FastConfigEncoder(OutputStream out) {
        super(out);
    }
}

// Stand-in for the QD protocol options of the market-data platform.
package com.fenvetro.qd.qtp;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Options of the binary protocol.
 */
public enum ProtocolOption {
    HISTORY_SNAPSHOT;

    public static final Set<ProtocolOption> SUPPORTED_SET = Collections.unmodifiableSet(EnumSet.allOf(ProtocolOption.class));
}

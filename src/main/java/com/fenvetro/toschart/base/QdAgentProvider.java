/*
 * Hands out QDAgent instances; QdExternalDataService passes it to every agent it builds.
 */
package com.fenvetro.toschart.base;

import com.fenvetro.qd.QDAgent;

public interface QdAgentProvider {
    QDAgent createAgent();
}

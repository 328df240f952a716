/*
 * Settings DescriberServer reads in its constructor: RMI address and threads, calculation threads,
 * reference URL, timeout.
 */
package com.fenvetro.toschart.describer;

public interface DescriberServerProperties {

    String getRmiBindAddress();

    Integer getRmiThreadsCount();

    Integer getDescriberCalculationThreadsCount();

    String getReferenceRootUrl();

    long getDescriberTimeoutMillis();
}

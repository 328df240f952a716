/*
 * A chart item with a time and a zone-dependent date-time label.
 */
package com.fenvetro.tos.thinkscript.runtime;

import java.util.TimeZone;

public interface ChartEntity {

    long getTime();

    String getDateTimeRepresentationFromEntity(TimeZone timeZone);
}

/*
 * Supplies a time zone; CorporateActionAdapter implements it with a lambda.
 */
package com.fenvetro.tos.thinkscript.runtime;

import java.util.TimeZone;

public interface TimeZoneProvider {
    TimeZone getTimeZone();
}

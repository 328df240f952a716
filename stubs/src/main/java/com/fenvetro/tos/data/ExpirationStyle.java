// Stand-in for the platform's option expiration style.
package com.fenvetro.tos.data;

/**
 * Kind of option series by how its expiration is scheduled.
 */
public enum ExpirationStyle {
    REGULAR,
    WEEKLY,
    QUARTERLY,
    END_OF_MONTH
}

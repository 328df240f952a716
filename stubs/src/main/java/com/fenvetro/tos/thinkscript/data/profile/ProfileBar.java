// Stand-in for the thinkScript engine's price row of a profile.
package com.fenvetro.tos.thinkscript.data.profile;

/**
 * The value of a price row (time intervals or volume).
 */
public class ProfileBar {
    protected double value;

    public double getValue() {
        return value;
    }

    public void add(double amount) {
        value += amount;
    }
}

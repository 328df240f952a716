/*
 * Holds three integer extents named up, down and right as a mutable value object implementing
 * IExpansion. Instances start at zero, equals compares all three fields, and clone returns an
 * independent copy built through the three-argument constructor.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.core.logic.IExpansion;

import org.jetbrains.annotations.NonNls;

/**
 * Implementation of the {@link IExpansion}
 *
 */
public class Expansion implements IExpansion {

    public static final int VERTICAL_MAX_VALUE = 30;
    public static final int HORIZONTAL_MAX_VALUE = 1000;

    private int up;
    private int down;
    private int right;

    /**
     * Returns a new all-zero instance on each call, so a caller can change it without affecting
     * any other caller.
     */
    public static Expansion getDefaultExpand() {
        return new Expansion(0, 0, 0);
    }

    public Expansion() {
        up = 0;
        down = 0;
        right = 0;
    }

    public Expansion(int up, int down, int right) {
        this.up = up;
        this.down = down;
        this.right = right;
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public int getDown() {
        return down;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public boolean equals(Object obj) {
        if(!(obj instanceof Expansion)) return false;
        Expansion e = (Expansion)obj;
        return up == e.up && down == e.down && right == e.right;
    }

    /**
     * Sums the three fields, which keeps it consistent with equals; unequal values can still share
     * a hash, for example (1, 2, 3) and (3, 2, 1) both give 6.
     */
    public int hashCode() {
        return up + down + right;
    }

    @Override
    public Expansion clone() {
        return new Expansion(up, down, right);
    }

    @Override
    @NonNls
    public String toString() {
        return "Expansion{" +
                "up=" + up +
                ", down=" + down +
                ", right=" + right +
                '}';
    }
}

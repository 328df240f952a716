/*
 * Immutable value that holds three int extents: up, down and right. ZERO is a shared instance with
 * all three at 0, and toString prints each field for logging.
 */
package com.fenvetro.toschart.core.logic;

import org.jetbrains.annotations.NonNls;

public class ExpansionVO implements IExpansion {

    public static final IExpansion ZERO = new ExpansionVO(0, 0, 0);

    private final int up;
    private final int down;
    private final int right;

    public ExpansionVO(int up, int down, int right) {
        this.up = up;
        this.down = down;
        this.right = right;
    }

    @Override
    public int getUp() {
        return up;
    }

    @Override
    public int getDown() {
        return down;
    }

    @Override
    public int getRight() {
        return right;
    }

    @Override
    @NonNls
    public String toString() {
        return "ExpansionVO{" +
                "up=" + up +
                ", down=" + down +
                ", right=" + right +
                '}';
    }
}

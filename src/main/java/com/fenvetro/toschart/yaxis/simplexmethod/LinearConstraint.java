package com.fenvetro.toschart.yaxis.simplexmethod;

import java.util.Arrays;

import org.jetbrains.annotations.NonNls;

/**
 * A linear constraint of form a_0x_0 + a_1x_1 + ... a_nx_n Type right,
 * where Type is LEQ (less or equal) or GEQ (greater or equal).
 */
public final class LinearConstraint {

    /**
     * Copies the coefficients so later changes to the caller's array don't alter this constraint.
     */
    public LinearConstraint(final double[] leftHandSide, final Type type, final double rightHandSide) {
        left = new double[leftHandSide.length];
        System.arraycopy(leftHandSide, 0, left, 0, leftHandSide.length);
        this.type = type;
        right = rightHandSide;
    }

    /**
     * If the right-hand side is negative (i.e. right < 0), then we normalize the constraint
     * to have positive right-hand side by multiplying both sides with -1.
     * <p>
     * This method does not mutate the constraint.
     *
     * @return a normalized constraint
     */
    public LinearConstraint normalized() {
        // Zero and -0.0 both pass this test and keep their type; the result is still a fresh copy.
        if (right >= 0) {
            return new LinearConstraint(left, type, right);
        }

        final Type newType;
        switch (type) {
            case LEQ:
                newType = Type.GEQ;
                break;
            case GEQ:
                newType = Type.LEQ;
                break;
            default:
                // Reached only if a Type value is added without a case here.
                throw new UnsupportedOperationException("ConstraintType enum value not handled : " + type.toString());
        }
        // Example: x - y >= -3 becomes -x + y <= 3.
        final double[] newLeft = SimplexMethod.negate(left);
        return new LinearConstraint(newLeft, newType, -right);
    }

    /**
     * Left-hand side of the constraint.
     */
    final double[] left;
    final Type type;
    /**
     * Right-hand side of the constraint - a single number.
     */
    final double right;

    @NonNls
    @Override
    public String toString() {
        // Any type other than LEQ prints as ">=".
        return "LinearConstraint{ " +
                Arrays.toString(left) +
                ((type == Type.LEQ) ? " <= " : " >= ") +
                right +
                "} ";
    }

    public enum Type {
        LEQ,
        GEQ
    }

}

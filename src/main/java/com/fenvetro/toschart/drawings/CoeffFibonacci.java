/*
 * Wraps a single Double coefficient and keeps a fixed table of shared preset instances, which can
 * be looked up by table position or by value. valueOf parses and range-checks text, then returns
 * the preset object when the value matches one and a new instance otherwise. findByIndex falls
 * back to DEFAULT for positions past the end of the table. Equality and hashing depend only on the
 * coefficient, so a preset and a new instance with the same value are equal.
 */
package com.fenvetro.toschart.drawings;

public class CoeffFibonacci {
    
    /**
     * Changeable through setCoeff and the only state that equals and hashCode read. The preset
     * constants are shared instances.
     */
    Double coeff;

    public CoeffFibonacci(Double coeff) {
        this.coeff = coeff;
    }

    public static final CoeffFibonacci COEFF_0 = new CoeffFibonacci(0d);
    public static final CoeffFibonacci COEFF_0_146 = new CoeffFibonacci(0.146d);
    public static final CoeffFibonacci COEFF_0_236 = new CoeffFibonacci(0.236d);
    public static final CoeffFibonacci COEFF_0_382 = new CoeffFibonacci(0.382d);
    public static final CoeffFibonacci COEFF_0_618 = new CoeffFibonacci(0.618d);
    public static final CoeffFibonacci COEFF_1 = new CoeffFibonacci(1d);
    public static final CoeffFibonacci COEFF_1_618 = new CoeffFibonacci(1.618d);
    public static final CoeffFibonacci COEFF_2_618 = new CoeffFibonacci(2.618d);
    public static final CoeffFibonacci COEFF_3_236 = new CoeffFibonacci(3.236d);
    public static final CoeffFibonacci COEFF_6_855 = new CoeffFibonacci(6.855d);
    public static final CoeffFibonacci COEFF_11_092 = new CoeffFibonacci(11.092d);
    public static final CoeffFibonacci COEFF_17_949 = new CoeffFibonacci(17.949d);
    public static final CoeffFibonacci COEFF_29_043 = new CoeffFibonacci(29.043d);
    public static final CoeffFibonacci DEFAULT = COEFF_1_618;

    
    /**
     * The order sets the positions findByIndex uses: "0" gives COEFF_0 and "6" gives COEFF_1_618.
     * getAllCoeff returns this same array, not a copy.
     */
    private static final CoeffFibonacci[] ALL_COEFF = {
            COEFF_0, COEFF_0_146, COEFF_0_236, COEFF_0_382, COEFF_0_618, COEFF_1,
            COEFF_1_618, COEFF_2_618, COEFF_3_236, COEFF_6_855, COEFF_11_092, COEFF_17_949,
            COEFF_29_043
    };
    
    /**
     * Only read and written through its accessors here, and not used by equals or hashCode.
     */
    private int index;

    public Double getCoeff() {
        return coeff;
    }

    public void setCoeff(Double coeff) {
        this.coeff = coeff;
    }

    public static CoeffFibonacci[] getAllCoeff() {
        return ALL_COEFF;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    
    public static CoeffFibonacci findByIndex(String index) {
        // Non-numeric text makes Integer.parseInt throw NumberFormatException. Positions from 13
        // upward, such as "20", give DEFAULT, 1.618.
        int i = Integer.parseInt(index);
        if (i < ALL_COEFF.length)
            return ALL_COEFF[i];
        else
            return DEFAULT;
    }
    
    public static CoeffFibonacci valueOf(String s) {
        // Unparsable text throws NumberFormatException. NaN, infinities and values outside 0 to
        // 1,000,000 inclusive are rejected. A matching preset is returned itself: "0.618" gives
        // COEFF_0_618, while "0.5" yields a new instance.
        final Double value = Double.valueOf(s);
        if (value.isNaN()) {
            throw new IllegalArgumentException("Coeff value can't be NaN.");
        }
        if (value.isInfinite()) {
            throw new IllegalArgumentException("Coeff value can't be infinite.");
        }
        if (value < 0.0) {
            throw new IllegalArgumentException("Coeff value can't be less than zero: " + value);
        }
        if (value > 1e6) {
            throw new IllegalArgumentException("Coeff value can't be more then 1 000 000: " + value);
        }

        for (CoeffFibonacci coeffFibonacci : ALL_COEFF) {
            if (coeffFibonacci.getCoeff().equals(value)) {
                return coeffFibonacci;
            }
        }
        
        return new CoeffFibonacci(value);
    }

    @Override
    public String toString() {
        return coeff.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Built only from coeff, matching equals, so a preset and a new instance with the same
        // value hash alike.
        result = prime * result + ((coeff == null) ? 0 : coeff.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final CoeffFibonacci other = (CoeffFibonacci) obj;
        return coeff == null ? other.coeff == null : coeff.equals(other.coeff);   
    }
}

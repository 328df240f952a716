/*
 * Describes one point on a product curve: a listed month, a price, the contract symbol and a state
 * that defaults to SAME. Points compare and hash by value across all four fields and can be
 * duplicated with clone.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.facade.productcurve.CurvePointState;

import org.jetbrains.annotations.NonNls;

/**
 * Represents a product curve point
 * <p/>
 */
public class ProductCurvePoint implements Cloneable {
    private long listedMonth;
    private double price;
    private String symbol;
    /**
     * Default used by the no-argument and the three-argument constructors.
     */
    private CurvePointState state = CurvePointState.SAME;

    public ProductCurvePoint() {
    }

    public ProductCurvePoint(long listedMonth, double price, String symbol) {
        this(listedMonth, price, symbol, CurvePointState.SAME);
    }

    public ProductCurvePoint(long listedMonth, double price, String symbol, CurvePointState state) {
        this.listedMonth = listedMonth;
        this.price = price;
        this.symbol = symbol;
        this.state = state;
    }

    public long getListedMonth() {
        return listedMonth;
    }

    public void setListedMonth(long listedMonth) {
        this.listedMonth = listedMonth;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public CurvePointState getState() {
        return state;
    }

    public void setState(CurvePointState state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductCurvePoint that = (ProductCurvePoint) o;

        // Double.compare treats NaN as equal to NaN and +0.0 as different from -0.0, unlike ==.
        if (Double.compare(that.price, price) != 0) return false;
        if (listedMonth != that.listedMonth) return false;
        if (state != that.state) return false;
        return symbol != null ? symbol.equals(that.symbol) : that.symbol == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Folds the 64-bit month into 32 bits by xoring its high and low halves.
        result = (int) (listedMonth ^ (listedMonth >>> 32));
        // Both +0.0 and -0.0 fail the != test and hash as 0; any other price hashes its raw bits,
        // folded to 32 bits on the next line.
        temp = price != +0.0d ? Double.doubleToLongBits(price) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (symbol != null ? symbol.hashCode() : 0);
        return result;
    }

    @Override
    @NonNls
    public String toString() {
        return "ProductCurvePoint{" +
                "listedMonth=" + listedMonth +
                 ", price=" + price + ", state="+state +
                ", symbol='" + symbol + '\'' +
                '}';
    }


    @Override
    public ProductCurvePoint clone() {
        try {
            // Object.clone makes a shallow field copy, so the symbol string and state reference
            // are shared with the original.
            return (ProductCurvePoint) super.clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for classes that do not implement Cloneable, which
            // this one does; it is wrapped as an unchecked exception so callers need no catch.
            throw new IllegalStateException("Errors in clone: " + this, e);
        }
    }
}

/*
 * Request for one root's order-book data on one day, encoded under the "PD" key with two mandatory
 * attributes. The day is an int in the form yyyyMMdd and is parsed with
 * GenericAttribute.getIntValue.
 */
package com.fenvetro.toschart.net;

/**
 * Request for the instrument's order book data for the given root and day (yyyyMMdd).
 */

public class ProductDepthRequest extends ChartRequest {
    private static final long serialVersionUID = 1L;
    /**
     * Base symbol of the encoded string and the key under which ChartRequestRegistry maps to this
     * class.
     */
    public static final String REQUEST_KEY = "PD";

    @ChartRequestAttribute(name = "root")
    private String root;

    /**
     * Mandatory and plain int, so a missing or non-numeric day fails decoding with
     * ChartRequestException.
     */
    @ChartRequestAttribute(name = "day")
    private int yyyyMmDd;

    /**
     * Public no-arg constructor required by ChartRequest.decodeFromString through reflection.
     */
    public ProductDepthRequest() {
    }

    public ProductDepthRequest(String root, int yyyyMmDd) {
        this.root = root;
        this.yyyyMmDd = yyyyMmDd;
    }

    public String getRequestKey() {
        return REQUEST_KEY;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public int getYyyyMmDd() {
        return yyyyMmDd;
    }

    public void setYyyyMmDd(int yyyyMmDd) {
        this.yyyyMmDd = yyyyMmDd;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ProductDepthRequest that = (ProductDepthRequest) o;

        if (yyyyMmDd != that.yyyyMmDd) {
            return false;
        }
        if (!root.equals(that.root)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        // Requires root to be non-null, as equals also does; an unfilled instance throws
        // NullPointerException here.
        int result = root.hashCode();
        result = 31 * result + yyyyMmDd;
        return result;
    }

    public String toString() {
        return "Product request[root: " + root + "; day: " + yyyyMmDd + "]";
    }
}

package com.fenvetro.toschart.tvchart.toppanel;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.toschart.core.Closeable;

/**
 * The data provider used to update the top panel
 */
public interface TvChartExternalDataProvider extends Closeable {

    /**
     * Subscribes on new symbol data
     *
     * @param symbolName is the symbol, to which we subscribe
     */
    void subscribe(String symbolName);

    /**
     * Sets the callback to run when new data arrives.
     *
     * @param updateCallback is the callback to call for UI update
     */
    void setOnDataCallBack(Runnable updateCallback);

    /**
     * @return the last bid
     */
    double getLastBid();

    /**
     * @return the last ask
     */
    double getLastAsk();

    /**
     * @return the net change
     */
    double getNetChange();

    /**
     * @return the percentage change
     */
    double getPercentChange();

    /**
     * @return the last price
     */
    double getLastPrice();

    /**
     * @return net change format
     */
    DoubleFormat getNetChangeFormat();

}

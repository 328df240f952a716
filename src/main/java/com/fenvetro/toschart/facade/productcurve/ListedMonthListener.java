/*
 * Callback receiving a symbol, one old time and a list of new times.
 */
package com.fenvetro.toschart.facade.productcurve;

import java.util.List;

public interface ListedMonthListener {
    void listedMonthChanged(String symbol, long oldTime, List<Long> newTimes);
}

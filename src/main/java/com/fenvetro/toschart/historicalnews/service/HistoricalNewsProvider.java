/*
 * RMI service interface with two asynchronous news-body queries over a time range: one for a
 * single symbol, one limited by count, importance rank and symbol list.
 */
package com.fenvetro.toschart.historicalnews.service;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.chartdata.NewsBody;
import com.dxfeed.promise.Promise;

import java.util.List;

@RMIServiceInterface(name = "HistoricalNewsProvider")
public interface HistoricalNewsProvider {
    Promise<List<NewsBody>> getNewsBodies(String symbol, long startTime, long endTime);

    Promise<List<NewsBody>> getNewsBodies(long startTime, long endTime, int maxCount, int rankImportanceEqualOrLessThan, List<String> symbolList);
}

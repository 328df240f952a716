/*
 * Remote interface, registered for RMI under its own name, whose one call asynchronously yields
 * the keywords relevant to a symbol.
 */
package com.fenvetro.toschart.news.keywords.service;

import com.fenvetro.rmi.RMIServiceInterface;
import com.dxfeed.promise.Promise;

import java.util.Collection;

@RMIServiceInterface(name = "NewsKeywordDataProvider")
public interface NewsKeywordDataProvider {
    Promise<Collection<String>> getRelevantKeywords(String symbol);
}

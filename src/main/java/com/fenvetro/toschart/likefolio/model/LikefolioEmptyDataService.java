/*
 * Declares a single callback for reporting that the data state has changed.
 */
package com.fenvetro.toschart.likefolio.model;

public interface LikefolioEmptyDataService {

    void notifyDataStateChanged();

}

/*
 * Exposes two display flags kept outside the model; LikefolioModel reads them through on each
 * call.
 */
package com.fenvetro.toschart.likefolio.model;

public interface LikefolioExternalSettings {

    boolean isLikefolioShown();

    boolean isFitHighLow();

}

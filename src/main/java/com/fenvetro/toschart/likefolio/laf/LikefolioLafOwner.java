/*
 * Combines dialog, palette and border factory access with the sentiment look-and-feel, so painters
 * receive every styling source through one object.
 */
package com.fenvetro.toschart.likefolio.laf;

import com.fenvetro.toschart.laf.ChartBorderFactoryOwner;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;

public interface LikefolioLafOwner extends DialogComponentFactoryOwner, PaletteLafOwner, ChartBorderFactoryOwner {

    LikefolioLaf getLikefolioLaf();

}

/*
 * Navigation callbacks for returning home or to the previous screen.
 */
package com.fenvetro.toschart.fred.ui.chart;

import org.jetbrains.annotations.Nullable;

public interface FredNavigationController {
    void goHome();

    void goToPrevScreen();

    @Nullable
    String getLastSymbol();

    String getPrevScreenName();
}

/*
 * Contract for the icons of MyTools items and broadcast modes, implemented by
 * DefaultMyToolsIconProvider.
 */
package com.fenvetro.toschart.core.mytools.laf;

import com.fenvetro.toschart.core.mytools.model.MyToolsItem;
import com.fenvetro.toschart.core.mytools.model.MyToolsMode;

import javax.swing.Icon;

public interface MyToolsIconProvider {
    Icon getIcon(MyToolsItem item);
    Icon getBroadcastIcon(MyToolsMode broadcastMode);
}

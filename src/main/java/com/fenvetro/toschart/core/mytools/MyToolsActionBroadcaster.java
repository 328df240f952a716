/*
 * Entry points for applying a tool, or a load item in a given mode, to charts.
 */
package com.fenvetro.toschart.core.mytools;

import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.mytools.model.LoadItem;
import com.fenvetro.toschart.core.mytools.model.MyToolsMode;

public interface MyToolsActionBroadcaster {

	void applyTool(Tool tool);

	void applyLoadItem(LoadItem loadItem, MyToolsMode mode);
	
}

/*
 * Supplies what the tools UI needs from its host: an owner window, the available tools, named
 * study, style and public style sets as string-list maps, user study names and the action
 * broadcaster.
 */
package com.fenvetro.toschart.core.mytools;

import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;

import java.awt.Window;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MyToolsContextProvider extends MyToolsLafOwner {
    
    Window getOwner();
    
    Collection<Tool> getTools();
    
    Map<String, List<String>> getStudySets();
    
    Map<String, List<String>> getStyleSets();
    
    Map<String, List<String>> getPublicStyleSets();
    
    Set<String> getUserStudies();

    MyToolsActionBroadcaster getActionBroadcaster();
    
}

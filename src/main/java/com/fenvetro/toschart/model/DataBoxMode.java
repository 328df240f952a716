/*
 * Lists the data box display modes, each carrying a title from LocalizerHook that is fetched once
 * when the enum class initializes and returned by getTitle.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum DataBoxMode {
    
    NONE(LocalizerHook.getString_u("toschart.model.DataBoxMode.None", /*i18n:flag=translated*/"Off")),
    FLOATING(LocalizerHook.getString_u("toschart.model.DataBoxMode.Floating", /*i18n:flag=translated*/"Floating")),
    FIXED(LocalizerHook.getString_u("toschart.model.DataBoxMode.Fixed", /*i18n:flag=translated*/"Fixed"));
    
    private final String title;
    
    private DataBoxMode(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }
}

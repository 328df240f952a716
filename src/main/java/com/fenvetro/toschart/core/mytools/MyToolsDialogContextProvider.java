/*
 * Adds loading and saving of dialog properties, plus application title images, to the tools
 * context provider.
 */
package com.fenvetro.toschart.core.mytools;

import com.fenvetro.toschart.facade.properties.MyToolDialogProperties;

import java.awt.Image;
import java.util.List;

public interface MyToolsDialogContextProvider extends MyToolsContextProvider {

    MyToolDialogProperties getMyToolDialogProperties();
    void saveMyToolDialogProperties(MyToolDialogProperties p);

    List<? extends Image> getApplicationTitleImages();
}

/*
 * Combines the look-and-feel owner interfaces MyTools reads with a MyToolsLookAndFeel getter. One
 * object can then serve every look-and-feel getter of MyToolsGlobalContextProvider and the
 * convenience constructor of DefaultMyToolsIconProvider.
 */
package com.fenvetro.toschart.core.mytools.laf;

import com.fenvetro.toschart.drawings.laf.DrawingsLafOwner;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.laf.StudiesLafOwner;
import com.fenvetro.toschart.laf.StyleSettingsLafOwner;

/**
 * Owner of separate {@link MyToolsLookAndFeel} instance to be injected into MyTools.
 */
public interface MyToolsLafOwner extends DialogComponentFactoryOwner, DrawingsLafOwner, StyleSettingsLafOwner, StudiesLafOwner,
        FontSizeConverterOwner {
    MyToolsLookAndFeel getMyToolsLookAndFeel();
}

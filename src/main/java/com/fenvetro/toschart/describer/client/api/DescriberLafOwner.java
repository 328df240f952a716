/*
 * Gathers the font size converter, base icons, stub look and feel, component factory and font
 * owners into one interface, and adds the Describer-specific style on top.
 */
package com.fenvetro.toschart.describer.client.api;

import com.fenvetro.toschart.laf.BaseIconsLafOwner;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.stub.laf.StubLafOwner;

public interface DescriberLafOwner extends
    FontSizeConverterOwner,
    BaseIconsLafOwner,
    StubLafOwner,
    ComponentFactoryOwner,
    FontLafOwner
{
    DescriberLaf getDescriberLaf();
}

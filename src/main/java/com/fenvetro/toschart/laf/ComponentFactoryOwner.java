/*
 * Exposes the ComponentFactory from which callers obtain styled widgets.
 */
package com.fenvetro.toschart.laf;

public interface ComponentFactoryOwner {

    ComponentFactory getComponentFactory();
}

/*
 * Contract for small elements placed and painted inside a subgraph: each one reports preferred and
 * minimum sizes and answers a size offer with the size it takes. Each one also handles mouse
 * events and returns true when it has consumed one.
 */
package com.fenvetro.toschart.control.subgraph.elements;

import com.fenvetro.toschart.view.Renderable;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

public interface RenderableElement
        extends Renderable

{
    public Dimension getPreferredSize();

    public Dimension getMinimumSize();

    public Dimension setSize(Dimension availableSize);

    public boolean processMouseEvent(MouseEvent event);
}

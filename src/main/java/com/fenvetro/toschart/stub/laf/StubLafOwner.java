/*
 * Gives access to the look and feel used to draw the stub.
 */
package com.fenvetro.toschart.stub.laf;

public interface StubLafOwner {
    StubLookAndFeel getStubLookAndFeel();
}

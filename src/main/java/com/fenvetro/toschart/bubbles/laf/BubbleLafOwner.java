package com.fenvetro.toschart.bubbles.laf;

/**
 * Gives access to the bubble colors an object uses.
 */
public interface BubbleLafOwner {
    BubbleLaf getBubbleLaf();
}

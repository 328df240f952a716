/*
 * Read-only view of the up, down and right extents.
 */
package com.fenvetro.toschart.core.logic;

public interface IExpansion {

    int getUp();
    int getDown();
    int getRight();

}

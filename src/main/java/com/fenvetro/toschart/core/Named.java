package com.fenvetro.toschart.core;

/**
 * Interface for all objects in core module that have a name.
 */
public interface Named {

    /**
     * Returns the name of an object.
     *
     * @return the name of the object.
     */
    String getName();
}

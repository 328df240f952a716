package com.fenvetro.toschart.core;

/**
 * A model listener interface
 */
public interface ModelListener<E> {
    /**
     * Method that is called when some model changes
     *
     * @param model the model to use
     */
    void onModelChange(E model);
}

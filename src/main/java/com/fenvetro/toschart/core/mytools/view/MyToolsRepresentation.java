package com.fenvetro.toschart.core.mytools.view;

/**
 * Represents the model.
 */
public interface MyToolsRepresentation {

    /** Refills content. */
    void refill();

    void close();

    /**
     * Implementations bring the button selection back in line with the model's toggled item or
     * mode.
     */
    void onToggleChange();

    void onModeChange();

}

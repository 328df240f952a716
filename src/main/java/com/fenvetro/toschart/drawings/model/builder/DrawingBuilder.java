package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingData;

public abstract class DrawingBuilder<I extends DrawingBuilder<I>> {

    private String name = "";

    protected DrawingBuilder() {
    }

    /**
     * Copy constructors call this first so the name carries over.
     */
    protected DrawingBuilder(DrawingData drawingData) {
        this.name = drawingData.getName();
    }

    /**
     * Set drawing name
     *
     * @param name drawing name
     */
    public I withName(String name) {
        this.name = name;
        return (I) this;
    }

    protected String getName() {
        return name;
    }

    /**
     * Build and return instance of specified drawing data type
     *
     * @return drawing data instance
     */
    public abstract DrawingData build();
}

/*
 * Pairs the horizontal and vertical axis converters so painting and mouse code can pass one object
 * around. Both are required to be non-null when constructed and never change afterward.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import java.util.Objects;

final class Converters {
    private final XAxisConverter xConverter;
    private final YAxisConverter yConverter;

    Converters(XAxisConverter xConverter, YAxisConverter yConverter) {
        this.xConverter = Objects.requireNonNull(xConverter, "xConverter can not be null");
        this.yConverter = Objects.requireNonNull(yConverter, "yConverter can not be null");
    }

    public XAxisConverter getXConverter() {
        return xConverter;
    }

    public YAxisConverter getYConverter() {
        return yConverter;
    }
}

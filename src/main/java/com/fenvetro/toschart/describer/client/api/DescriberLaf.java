package com.fenvetro.toschart.describer.client.api;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A set of parameters for a particular Describer UI style.
 */
public interface DescriberLaf {
    Color getRegularTextColor();

    Color getTlcLinkColor();

    Color getExtLinkColor();

    Color getExtLinkHoverColor();

    /**
     * May be null; the default style has no describer button icon.
     */
    Icon getDescriberButtonIcon();

    @Nullable Font getIconFont();

    /**
     * @return an empty string if there is no LAF-specific hint icon
     */
    @NotNull String getHintIconText();
}

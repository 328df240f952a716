/*
 * Fluent contract for configuring a window: each with method sets one option and returns the
 * builder for chaining, and buildDialog or buildFrame then wraps the non-null content using the
 * given icons look and feel.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;

import java.awt.Color;
import java.awt.Image;
import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.jetbrains.annotations.NotNull;

public interface WindowBuilder {
    WindowBuilder withTitle(String title);

    WindowBuilder withTaskBarTitle(String taskBarTitle);

    WindowBuilder withTitleBackgroundColor(Color color);

    WindowBuilder withIconImages(List<? extends Image> iconImages);

    WindowBuilder withPinButton(boolean showPinButton, PinActionListener pinActionListener);

    JDialog buildDialog(Window owner, @NotNull JComponent content, BaseIconsLookAndFeel laf);

    JFrame buildFrame(@NotNull JComponent content, BaseIconsLookAndFeel laf);
}

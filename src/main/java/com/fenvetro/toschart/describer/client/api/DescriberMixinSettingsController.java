/*
 * Keeps the current Describer mixin settings in one mutable field and notifies registered
 * listeners whenever a new value is set. Both single-field setters build a copy from the current
 * settings and pass it to setDescriberMixinSettings, so every change is logged and fired in the
 * same way.
 */
package com.fenvetro.toschart.describer.client.api;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Manages the storage for describer mixin settings and handles notifications about settings change.
 */
public final class DescriberMixinSettingsController {
    private static final Logging log = Logging.getLogging(DescriberMixinSettingsController.class);

    private final ListenersHandler<DescriberMixinSettings> listenersHandler;

    @NotNull private DescriberMixinSettings settings;

    public DescriberMixinSettingsController(@NotNull DescriberMixinSettings initialSettings) {
        this.listenersHandler = new ListenersHandler<>();
        this.settings = Objects.requireNonNull(initialSettings, "initialSettings");
    }

    /**
     * Returns the handler's Closeable for this registration.
     */
    public Closeable addSettingsChangeListener(ModelListener<DescriberMixinSettings> listener) {
        return listenersHandler.addListener(listener);
    }

    @NotNull public DescriberMixinSettings getDescriberMixinSettings() {
        return settings;
    }

    /**
     * Listeners fire on every call, even when the new settings equal the current ones. The field
     * is assigned before firing, so a listener that calls getDescriberMixinSettings sees the new
     * value.
     */
    public void setDescriberMixinSettings(@NotNull DescriberMixinSettings settings) {
        this.settings = Objects.requireNonNull(settings, "settings");
        log.info("New settings: " + settings);
        listenersHandler.fireEvent(settings);
    }

    /**
     * Example: current (HIDE_PANEL, SHOW_STUDIES) with SHOW_PANEL becomes (SHOW_PANEL,
     * SHOW_STUDIES), and listeners fire once.
     */
    public void setVisibility(@NotNull DescriberMixinSettings.Visibility visibility) {
        setDescriberMixinSettings(settings.withVisibility(visibility));
    }

    public void setShowStudiesMode(@NotNull DescriberMixinSettings.StudiesMode mode) {
        setDescriberMixinSettings(settings.withShowStudies(mode));
    }
}

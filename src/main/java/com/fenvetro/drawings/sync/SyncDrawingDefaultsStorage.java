/*
 * Caches the user's default drawing per drawing class and keeps the cache in step with
 * DrawingsService. The constructor starts an async load and registers for events. The loaded
 * defaults replace the cache on the Swing executor unless the object is closed. Local changes
 * update the cache at once and are then sent to the service. DRAWING_DEFAULTS_SET and
 * DRAWING_DEFAULTS_RESET events reload everything, while DRAWING_DEFAULTS_RESET_ALL empties the
 * cache without a request.
 */
package com.fenvetro.drawings.sync;

import com.fenvetro.drawings.sync.converter.DrawingConverterFactory;
import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.model.DrawingData;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.service.DrawingsEvent;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.drawings.service.DrawingsServiceListener;
import com.fenvetro.toschart.utils.UiUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class SyncDrawingDefaultsStorage implements DrawingDefaultsStorage, DrawingsServiceListener {
    private static final Logging log = Logging.getLogging(SyncDrawingDefaultsStorage.class);

    /**
     * Keyed by the runtime class of the cached drawing, so a newer default for a class replaces
     * the older one.
     */
    private final Map<Class<? extends Drawing>, Drawing> userDefaults = new HashMap<>();
    private final DrawingsService drawingsService;
    private boolean closed;

    public SyncDrawingDefaultsStorage(DrawingsService drawingsService) {
        this.drawingsService = drawingsService;
        loadUserDefaults();
        drawingsService.addDrawingsListener(this);
    }

    // USER DEFAULTS

    private void loadUserDefaults() {
        // A failed or null load is logged and leaves the cache unchanged; once closed, the result
        // is dropped.
        drawingsService.getDrawingDefaults().whenCompleteAsync((defaults, throwable) -> {
            if (closed) {
                return;
            }
            if (throwable == null && defaults != null) {
                updateUserDefaults(defaults);
            } else {
                log.error("Can't load drawing defaults", throwable);
            }
        }, UiUtils.SWING_EXECUTOR);
    }

    private void updateUserDefaults(Map<DrawingType, ? extends DrawingModel> defaults) {
        // Clearing first means defaults absent from the new map are dropped rather than kept.
        userDefaults.clear();
        defaults.values().forEach(this::addToDefaults);
    }

    // API

    @Override
    public Optional<Drawing> getUserDrawingDefaults(Class<? extends Drawing> drawingClass) {
        return Optional.ofNullable(userDefaults.get(drawingClass));
    }

    @Override
    public void setAsDrawingDefaults(Drawing drawing) {
        addToDefaults(drawing);
        DrawingModel defaultModel = DrawingConverterFactory.INSTANCE.toDrawingModel(drawing);
        drawingsService.setDrawingDefaults(defaultModel);
    }

    @Override
    public void resetToFactoryDefaults(Class<? extends Drawing> drawingClass) {
        // Passing the base Drawing class resets every default. Any other class resets only its own
        // entry, mapped to a DrawingType through its data class.
        if (drawingClass == Drawing.class) {
            resetAllDefaults();
        } else {
            userDefaults.remove(drawingClass);
            Class<? extends DrawingData> dataClass = DrawingConverterFactory.INSTANCE.getDrawingDataClass(drawingClass);
            drawingsService.resetDrawingDefaults(DrawingType.getByClass(dataClass));
        }
    }

    private void resetAllDefaults() {
        userDefaults.clear();
        drawingsService.resetAllDrawingDefaults();
    }

    @Override
    public boolean isDefaultsEmpty() {
        return userDefaults.isEmpty();
    }

    // UTILS

    private void addToDefaults(DrawingModel defaultModel) {
        // Service models are converted to Drawing before caching, so the cache holds drawings
        // only.
        Drawing defaultDrawing = DrawingConverterFactory.INSTANCE.toDrawing(defaultModel);
        addToDefaults(defaultDrawing);
    }

    private void addToDefaults(Drawing defaultDrawing) {
        userDefaults.put(defaultDrawing.getClass(), defaultDrawing);
    }

    // EVENTS

    public void processDrawingsEvent(DrawingsEvent event) {
        // Event types other than the three handled are ignored.
        switch (event.getType()) {
            case DRAWING_DEFAULTS_SET:
            case DRAWING_DEFAULTS_RESET:
                loadUserDefaults();
                break;
            case DRAWING_DEFAULTS_RESET_ALL:
                updateUserDefaults(Collections.emptyMap());
                break;
        }
    }

    @Override
    public void close() {
        drawingsService.removeDrawingsListener(this);
        // A load still in flight checks this flag and drops its result.
        closed = true;
    }
}

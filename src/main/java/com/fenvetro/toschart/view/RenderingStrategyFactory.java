package com.fenvetro.toschart.view;

import com.fenvetro.logging.Logging;

import java.awt.Component;

import org.jetbrains.annotations.NonNls;

/**
 * Static factory for rendering strategy.
 * <p>
 * System property 'toschart.asyncpainting' helps to determine which strategy
 * will be used by default.
 * <li>If its present and equals 'true' AsynchRenderingStrategy will be used
 * <li>If its absent or equals 'false' BufferedRenderingStrategy will be used
 */
public class RenderingStrategyFactory {
    private static final Logging log = Logging.getLogging(AsynchRenderingStrategy.class);
    @NonNls
    private static final String ASYNC_PAINTING_KEY = "toschart.asyncpainting";
    /**
     * Fixed at class load; later changes to the property have no effect.
     */
    private static final boolean ASYNC_PAINTING_STRATEGY;

    static {
        log.configureDebugEnabled(false);

        // Unlike the volatile buffer switch, absence means off: only "true", ignoring case,
        // selects asynchronous painting.
        ASYNC_PAINTING_STRATEGY = Boolean.getBoolean(ASYNC_PAINTING_KEY);

        if (ASYNC_PAINTING_STRATEGY) {
            log.info("Using asynch painting strategy for charts");
        } else {
            log.info("Using default painting strategy for charts");
        }

    }

    private RenderingStrategyFactory() {
    }

    public static <T extends Component & Renderable> RenderingStrategy<T> createDefaultStrategy(
            T renderable, boolean transparent) {
        if (ASYNC_PAINTING_STRATEGY) {
            return new AsynchRenderingStrategy<>(renderable, transparent);
        } else return new BufferedRenderingStrategy<>(renderable, transparent);
    }
}

package com.fenvetro.toschart.facade.mixins;

/**
 * This interface represents basis for loading state from model to style and vise verse.
 * It deliberately doesn't require an argument of particular type, because different type
 * of graphics components will use different style objects.
 *
 * Also this interface does not define methods for saving or setting style state to model,
 * because different clients required different kinds of settings and different methods for those settings.
 *
 * @param <S> type of style
 */
@Deprecated
public interface MixinStyleLoader<S> {

    /**
     * Reset style to factory settings.
     */
    void resetToFactoryDefault();

    /**
     * Loads state of a given style into graphics component.
     *
     * @param style style
     */
    void loadStyle(S style);

    /**
     * Saves or sets state of graphics component to the given style.
     *
     * @param style style
     * @param permanently save to permanent storage as well
     */
    void saveToStyle(S style, boolean permanently);
}

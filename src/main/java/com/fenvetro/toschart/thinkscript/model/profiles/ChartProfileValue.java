package com.fenvetro.toschart.thinkscript.model.profiles;

/**
 * Read-only description of one profile: its price range and step, row counts, opacity and painting
 * bounds.
 */
public interface ChartProfileValue {

    /**
     * @return price step
     */
    double getPriceStep();

    /**
     * @return max price
     */
    double getMaxPrice();

    /**
     * @return min price
     */
    double getMinPrice();

    /**
     * @return count of original items
     */
    int getOriginalItemsCount();

    /**
     * @return count of items in profile
     */
    int getProfileItemsCount();

    float getOpacity();

    /**
     * Defaults to the original items count unless a subclass overrides it.
     */
    int getMaxBarLength();

    double getMinPaintingPrice();

}

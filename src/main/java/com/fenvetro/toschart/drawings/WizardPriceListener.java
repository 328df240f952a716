package com.fenvetro.toschart.drawings;

/**
 * Receives price level modifications.
 */
public interface WizardPriceListener {
  
    /**
     * Called when a price level is modified.
     * @param value double value of new price level
     */
    public void onPriceLevelModification(double value);
}

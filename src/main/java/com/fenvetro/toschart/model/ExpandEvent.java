package com.fenvetro.toschart.model;

/**
 * Holds only the first index to recalculate. No range check is made on it.
 */
public class ExpandEvent {
    private int recalculateFrom; //from this index to the end must be recalculated
    
    public ExpandEvent(int recalculateFrom) {
        this.recalculateFrom = recalculateFrom;
    }
    
    public int getRecalculateFrom() {
        return recalculateFrom;
    }
}

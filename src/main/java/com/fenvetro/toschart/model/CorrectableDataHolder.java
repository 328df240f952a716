/*
 * Wraps another fundamental data holder and adds a per-index correction to the values it returns.
 * take and takeValue add corrections[index] when the index falls inside the corrections array; a
 * null array or an index outside it passes the source value through unchanged. takeValue2 reads
 * the source at index plus offset with no correction.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

public class CorrectableDataHolder implements IFundamentalDataHolder {
    
    private final IFundamentalDataHolder srcData;
    
    // per-index values added to the source data
    private double[] corrections;
        
    public CorrectableDataHolder(IFundamentalDataHolder dataHolder, double... corrections) {
        srcData = dataHolder;
        this.corrections = corrections;
    }

    /**
     * Replaces the whole array, so indexes the new array does not cover go back to the plain
     * source values.
     */
    public void updateCorrections(double... corrections) {
        this.corrections = corrections;
    }

    @Override
    public double take(int index) {
        if (corrections!= null && index >= 0 && index < corrections.length)
            return srcData.take(index) + corrections[index];
        else 
            return srcData.take(index);

    }

    public String getName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double takeValue(int index) {
        return this.take(index);
    }

    @Override
    public double takeValue2(int index, int offset) {
        // Reads the source directly, so no correction is added even when index + offset lies
        // inside the corrections array.
        return srcData.take(index + offset);
    }
}

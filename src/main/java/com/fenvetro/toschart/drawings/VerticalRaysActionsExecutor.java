/*
 * Lets callers switch a drawing's upper and lower rays, then notify it.
 */
package com.fenvetro.toschart.drawings;

public interface VerticalRaysActionsExecutor {
    boolean isUpperRay();
    void setUpperRay(boolean upperRay);
    boolean isLowerRay();
    void setLowerRay(boolean lowerRay);
    void afterRayChanged();    
}

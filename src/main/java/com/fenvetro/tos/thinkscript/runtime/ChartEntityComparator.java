/*
 * Singleton comparator that orders chart entities by ascending getTime, using Long.compare, which
 * cannot overflow the way subtracting the two times could.
 */
package com.fenvetro.tos.thinkscript.runtime;

import java.util.Comparator;

public class ChartEntityComparator implements Comparator<ChartEntity> {

    public static final ChartEntityComparator INSTANCE = new ChartEntityComparator();

    private ChartEntityComparator() {
    }

    /**
     * Orders chart entities by their time.
     */
    public int compare(ChartEntity o1, ChartEntity o2) {
        long thisVal = o1.getTime();
        long anotherVal = o2.getTime();

        return Long.compare(thisVal, anotherVal);
    }

}

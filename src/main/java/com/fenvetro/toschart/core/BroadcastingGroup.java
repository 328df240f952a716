/*
 * Value type identified only by a group number, with DEFAULT as 0 and ISOLATED as -1; the private
 * constructor keeps these two the only instances. Equality and hash code depend solely on the
 * number.
 */
package com.fenvetro.toschart.core;

public class BroadcastingGroup {

    public static final BroadcastingGroup DEFAULT = new BroadcastingGroup(0);

    public static final BroadcastingGroup ISOLATED = new BroadcastingGroup(-1);

    private int groupNumber;

    private BroadcastingGroup(int groupNumber) {
        this.groupNumber = groupNumber;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    @Override
    public int hashCode() {
        return groupNumber * 31;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        return groupNumber == ((BroadcastingGroup) obj).groupNumber;
    }

}

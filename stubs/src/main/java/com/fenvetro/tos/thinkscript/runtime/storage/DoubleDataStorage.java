// Stand-in for the thinkScript engine's double array storage of bars.
package com.fenvetro.tos.thinkscript.runtime.storage;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.runtime.DoubleArrayHolder;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars in a time array and one double array per column.
 */
public class DoubleDataStorage implements DataStorage {
    public static final DataStorageFactory FACTORY = new DataStorageFactory() {
        @Override
        public DataStorage create(int length) {
            return new DoubleDataStorage(length);
        }

        @Override
        public IFundamentalDataHolder createArrayHolder() {
            return new DoubleArrayHolder();
        }
    };

    protected long[] time;
    protected double[][] data;

    public DoubleDataStorage(int length) {
        time = new long[length];
        data = new double[DIMENSION][length];
    }

    @Override
    public int size() {
        return time.length;
    }

    @Override
    public long getTime(int index) {
        return time[index];
    }

    @Override
    public void setTime(int index, long value) {
        time[index] = value;
        data[FundamentalType.TIME.ordinal()][index] = value;
    }

    @Override
    public double getValue(int index, FundamentalType type) {
        return data[type.ordinal()][index];
    }

    @Override
    public void setValue(int index, FundamentalType type, double value) {
        data[type.ordinal()][index] = value;
    }

    @Override
    public List<MIRecord> asMiRecordList() {
        List<MIRecord> result = new ArrayList<>(time.length);
        for (int i = 0; i < time.length; i++) {
            result.add(new MIRecord(time[i], v(i, FundamentalType.SEQUENCE), v(i, FundamentalType.OPEN),
                v(i, FundamentalType.HIGH), v(i, FundamentalType.LOW), v(i, FundamentalType.CLOSE),
                v(i, FundamentalType.VOLUME), v(i, FundamentalType.IMP_VOLATILITY),
                v(i, FundamentalType.OPEN_INTEREST), v(i, FundamentalType.VWAP), v(i, FundamentalType.TICK_COUNT)));
        }
        return result;
    }

    private double v(int index, FundamentalType type) {
        return data[type.ordinal()][index];
    }
}

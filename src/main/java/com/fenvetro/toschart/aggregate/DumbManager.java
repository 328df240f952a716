/*
 * A BufferManager singleton with no pool. allocateBuffer creates a new RecordBuffer, resetBuffer
 * clears the given buffer in place and returns it, and releaseBuffer calls the buffer's own
 * release.
 */
package com.fenvetro.toschart.aggregate;

import com.fenvetro.qd.ng.RecordBuffer;

class DumbManager implements BufferManager {

    private static DumbManager ourInstance = new DumbManager();

    public static DumbManager getInstance() {
        return ourInstance;
    }

    private DumbManager() {
    }

    @Override
    public RecordBuffer resetBuffer(RecordBuffer buffer) {
        buffer.clear();
        return buffer;
    }

    @Override
    public RecordBuffer allocateBuffer() {
        return new RecordBuffer();
    }

    @Override
    public void releaseBuffer(RecordBuffer buffer) {
        buffer.release();
    }
}

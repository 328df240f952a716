package com.fenvetro.toschart.aggregate;

import com.fenvetro.qd.ng.RecordBuffer;

/**
 * Allocates, resets and releases record buffers.
 */
public interface BufferManager {
    /**
     * Resets buffer before use.
     * @param buffer buffer that should be reset for reuse again
     * @return cleared buffer
     */
    RecordBuffer resetBuffer(RecordBuffer buffer);

    /**
     * Gets buffer from pool
     * @return free buffer
     */
    RecordBuffer allocateBuffer();

    /**
     * Release buffer back to pool
     * @param buffer buffer to release
     */
    void releaseBuffer(RecordBuffer buffer);
}

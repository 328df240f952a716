/*
 * Record sink that also reports a count of records it has handled.
 */
package com.fenvetro.toschart.common.filters;

import com.fenvetro.qd.ng.RecordSink;

public interface CountableRecordSink extends RecordSink {

    int getCount();

}

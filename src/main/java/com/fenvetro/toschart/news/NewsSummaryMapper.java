/*
 * Converts news summaries to and from news record cursors, and gives the entity mapper layer an
 * index for each entry. Writing and indexing share one derivation, so the cursor time set on write
 * equals the index reported for the same summary. A record whose code is null counts as empty, and
 * its index is read back from the cursor time.
 */
package com.fenvetro.toschart.news;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.util.TimeSequenceUtil;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.chartdata.NewsSummary;
import com.fenvetro.tos.qdext.records.NewsRecord;
import com.fenvetro.util.TimeUtil;
import com.fenvetro.util.qd.EntityMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NewsSummaryMapper implements EntityMapper<NewsSummary> {
    private static final NewsRecord NEWS_RECORD = NewsRecord.getInstance();

    /**
     * Packs the summary time, in whole seconds, with the absolute hash code as the sequence part.
     * Two summaries at the same second with equal hash codes produce the same value.
     */
    static long createNewsSummaryTimeSequence(NewsSummary newsSummary) {
        int timeSec = TimeUtil.getSecondsFromTime(newsSummary.getTime());
        int sequence = Math.abs(newsSummary.hashCode());
        return TimeSequenceUtil.getTimeSequenceFromTimeSecondsAndSequence(timeSec, sequence);
    }

    public static void fillNewsRecord(RecordCursor cursor, NewsSummary newsSummary) {
        // Set from the same helper that getIndex uses, so the stored time and the mapped index
        // line up.
        cursor.setTime(createNewsSummaryTimeSequence(newsSummary));
        NEWS_RECORD.setCode(cursor, newsSummary.getCode());
        NEWS_RECORD.setTitle(cursor, newsSummary.getTitle());
        NEWS_RECORD.setSource(cursor, newsSummary.getSource());
        // The record takes lists, so each set is copied into a new list whose order follows the
        // set's iteration order.
        NEWS_RECORD.setSymbols(cursor, new ArrayList<>(newsSummary.getSymbols()));
        NEWS_RECORD.setKeywords(cursor, new ArrayList<>(newsSummary.getKeywords()));
        NEWS_RECORD.setLink(cursor, newsSummary.getLink());
        NEWS_RECORD.setThumbnail(cursor, newsSummary.getThumbnail());
    }

    public static NewsSummary extractNewsSummary(RecordCursor cursor) {
        // The cast throws ClassCastException if the cursor holds a record of another type.
        final NewsRecord newsRecord = (NewsRecord) cursor.getRecord();
        String code = newsRecord.getCode(cursor);
        long time = newsRecord.getTime(cursor);
        String title = newsRecord.getTitle(cursor);
        // Copied into hash sets, so duplicate symbols or keywords from the record collapse and
        // their order is lost.
        Set<String> symbols = new HashSet<>(newsRecord.getSymbols(cursor));
        Set<String> keywords = new HashSet<>(newsRecord.getKeywords(cursor));
        NewsSource source = newsRecord.getSource(cursor);
        String link = newsRecord.getLink(cursor);
        String thumbnail = newsRecord.getThumbnail(cursor);
        return new NewsSummary(code, time, title, symbols, keywords, source, link, thumbnail);
    }

    @Override
    public NewsSummary map(RecordCursor cursor) {
        return NewsSummaryMapper.extractNewsSummary(cursor);
    }

    @Override
    public boolean isRecordEmpty(RecordCursor cursor) {
        NewsRecord newsRecord = (NewsRecord) cursor.getRecord();
        // A missing code is the only test for emptiness; no other field is checked.
        return newsRecord.getCode(cursor) == null;
    }

    @Override
    public long getIndexOfEmptyRecord(RecordCursor cursor) {
        return cursor.getTime();
    }

    @Override
    public long getIndex(NewsSummary newsSummary) {
        return createNewsSummaryTimeSequence(newsSummary);
    }
}

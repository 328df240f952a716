// Stand-in for the News record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.chartdata.NewsSource;
import java.util.List;

/**
 * The News record.
 */
public class NewsRecord extends DataRecordImpl {
    private static final NewsRecord INSTANCE = new NewsRecord();

    private final int oCode;
    private final int oTitle;
    private final int oSymbols;
    private final int oKeywords;
    private final int oSource;
    private final int oLink;
    private final int oThumbnail;

    private NewsRecord() {
        super("News", true);
        oCode = objField("Code");
        oTitle = objField("Title");
        oSymbols = objField("Symbols");
        oKeywords = objField("Keywords");
        oSource = objField("Source");
        oLink = objField("Link");
        oThumbnail = objField("Thumbnail");
    }

    public static NewsRecord getInstance() {
        return INSTANCE;
    }

    public String getCode(RecordCursor cursor) {
        return (String) cursor.getObj(oCode);
    }

    public void setCode(RecordCursor cursor, String value) {
        cursor.setObj(oCode, value);
    }

    public String getTitle(RecordCursor cursor) {
        return (String) cursor.getObj(oTitle);
    }

    public void setTitle(RecordCursor cursor, String value) {
        cursor.setObj(oTitle, value);
    }

    public List<String> getSymbols(RecordCursor cursor) {
        return (List<String>) cursor.getObj(oSymbols);
    }

    public void setSymbols(RecordCursor cursor, List<String> value) {
        cursor.setObj(oSymbols, value);
    }

    public List<String> getKeywords(RecordCursor cursor) {
        return (List<String>) cursor.getObj(oKeywords);
    }

    public void setKeywords(RecordCursor cursor, List<String> value) {
        cursor.setObj(oKeywords, value);
    }

    public NewsSource getSource(RecordCursor cursor) {
        return (NewsSource) cursor.getObj(oSource);
    }

    public void setSource(RecordCursor cursor, NewsSource value) {
        cursor.setObj(oSource, value);
    }

    public String getLink(RecordCursor cursor) {
        return (String) cursor.getObj(oLink);
    }

    public void setLink(RecordCursor cursor, String value) {
        cursor.setObj(oLink, value);
    }

    public String getThumbnail(RecordCursor cursor) {
        return (String) cursor.getObj(oThumbnail);
    }

    public void setThumbnail(RecordCursor cursor, String value) {
        cursor.setObj(oThumbnail, value);
    }
}

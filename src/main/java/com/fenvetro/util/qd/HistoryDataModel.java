/*
 * Keeps an ordered list of entities for one symbol, built from history records that carry snapshot
 * flags. appendCursor skips other symbols, clears on snapshot begin and marks completion on end or
 * snip, then removes or merges the record by its EntityMapper index. IndexedList applies the
 * optional size limit on inserts.
 */
package com.fenvetro.util.qd;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.dxfeed.impl.AbstractIndexedList;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class HistoryDataModel<T> {
    private final AbstractIndexedList<T> entities = new IndexedList();
    private final List<T> unmodifiableEntities = Collections.unmodifiableList(entities);
    private final EntityMapper<T> entityMapper;

    private String symbol;
    /**
     * Zero means no limit; negative values become zero.
     */
    private int limit;

    private boolean snapshotStarted;
    private boolean snapshotEnded;

    public HistoryDataModel(EntityMapper<T> entityMapper, String symbol) {
        this(entityMapper, symbol, 0);
    }

    public HistoryDataModel(EntityMapper<T> entityMapper, String symbol, int limit) {
        this.symbol = Objects.requireNonNull(symbol, "Symbol cannot be null");
        this.entityMapper = Objects.requireNonNull(entityMapper, "EntityMapper cannot be null");
        if (limit > 0) {
            this.limit = limit;
        }
    }

    /**
     * A record flagged with begin, end-or-snip and removal stands for a snapshot with no entries.
     */
    private static boolean snapshotEmpty(int eventFlags) {
        return EventFlag.SNAPSHOT_BEGIN.in(eventFlags)
                && (EventFlag.SNAPSHOT_END.in(eventFlags) || EventFlag.SNAPSHOT_SNIP.in(eventFlags))
                && EventFlag.REMOVE_EVENT.in(eventFlags);
    }

    public void process(RecordSource source) {
        RecordCursor cur;
        while ((cur = source.next()) != null) {
            appendCursor(cur);
        }
    }

    public void appendCursor(RecordCursor cur) {
        if (!cur.getDecodedSymbol().equals(symbol)) {
            return;
        }

        int flags = cur.getEventFlags();
        if (snapshotEmpty(flags)) {
            entities.clearImpl();
            snapshotStarted = true;
            snapshotEnded = true;
            return;
        }

        // Old data is dropped, but this same record is still applied below.
        if (EventFlag.SNAPSHOT_BEGIN.in(flags)) {
            entities.clearImpl();
            snapshotStarted = true;
            snapshotEnded = false;
        }

        if (EventFlag.SNAPSHOT_END.in(flags) || EventFlag.SNAPSHOT_SNIP.in(flags)) {
            snapshotEnded = true;
        }

        // An empty record only locates an entry by index to delete it; an absent index is ignored.
        if (entityMapper.isRecordEmpty(cur)) {
            int listPosition = entities.findIndex(entityMapper.getIndexOfEmptyRecord(cur));
            if (listPosition >= 0) {
                entities.removeImpl(listPosition);
            }
        } else {
            T entity = entityMapper.map(cur);
            boolean remove = EventFlag.REMOVE_EVENT.in(flags);
            entities.updateImpl(entity, remove);
        }
    }

    public List<T> getEntities() {
        return unmodifiableEntities;
    }

    public boolean isSnapshotCompleted() {
        return snapshotStarted && snapshotEnded;
    }

    public void changeSymbol(String newSymbol) {
        changeSymbol(newSymbol, false);
    }

    public void changeSymbol(String newSymbol, boolean keepData) {
        // A null newSymbol fails this check and then throws in requireNonNull.
        if (symbol.equals(newSymbol)) {
            return;
        }

        symbol = Objects.requireNonNull(newSymbol, "Symbol cannot be null");
        if (!keepData) {
            entities.clearImpl();
            snapshotStarted = false;
            snapshotEnded = false;
        }
    }

    public void setLimit(int limit) {
        if (limit <= 0) {
            this.limit = 0;
            return;
        }
        this.limit = limit;

        // Lowering the limit drops entries from the front until the size fits.
        trimEntities();
    }

    private void trimEntities() {
        while (entities.size() > limit) {
            entities.removeImpl(0);
        }
    }

    private class IndexedList extends AbstractIndexedList<T> {

        @Override
        protected long getIndex(T event) {
            return entityMapper.getIndex(event);
        }

        /**
         * At the limit, an insert at the front is dropped, and any other insert first evicts the
         * front entry; for example, with limit 3 and [a,b,c], inserting x at 2 gives [b,x,c].
         */
        @Override
        public void insertImpl(int listIndex, T event) {
            if (isLimitReached()) {
                if (listIndex == 0) {
                    return;
                }

                removeImpl(0);
                listIndex--;
            }

            super.insertImpl(listIndex, event);
        }

        private boolean isLimitReached() {
            return limit > 0 && size() == limit;
        }
    }
}

/*
 * Keeps corporate actions in eight lazily created lists: split, dividend, earnings and
 * conference-call records, each paired with a list of removed records of the same kind. Typed add
 * and addRemoved overloads wrap each data object in a CorporateActionAdapter and append it,
 * creating the target list through createArray on first use. Getters hand out read-only views, or
 * an empty list when a list was never created, so callers never receive null. addAll copies
 * another holder's lists into this one, and clear and isEmpty act on all eight lists together.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.thinkscript.data.MIRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CorpActionsHolder implements Serializable {
    private static final long serialVersionUID = 3563998839808161680L;
    /**
     * Active records per kind; each stays null until the first add, addAll or initialize call for
     * that kind, which is why every reader checks for null.
     */
    private volatile List<CorporateActionAdapter> splitRecords;
    private volatile List<CorporateActionAdapter> dividendRecords;
    private volatile List<CorporateActionAdapter> earningsRecords;
    private volatile List<CorporateActionAdapter> confCallRecords;

    /**
     * Records of each kind marked as removed; kept apart from the active lists, left out of
     * getAllRecords, but counted by isEmpty and emptied by clear.
     */
    private volatile List<CorporateActionAdapter> removedSplitRecords;
    private volatile List<CorporateActionAdapter> removedDividendRecords;
    private volatile List<CorporateActionAdapter> removedEarningsRecords;
    private volatile List<CorporateActionAdapter> removedConfCallRecords;

    /**
     * The given holder must not be null; any list it never created is skipped.
     */
    public void addAll(CorpActionsHolder corpActionsHolder) {
        this.addAll(corpActionsHolder.splitRecords,
                corpActionsHolder.dividendRecords,
                corpActionsHolder.earningsRecords,
                corpActionsHolder.confCallRecords,
                corpActionsHolder.removedSplitRecords,
                corpActionsHolder.removedDividendRecords,
                corpActionsHolder.removedEarningsRecords,
                corpActionsHolder.removedConfCallRecords);
    }

    private void addAll(List<CorporateActionAdapter> splitRecords,
                        List<CorporateActionAdapter> dividendRecords,
                        List<CorporateActionAdapter> earningsRecords,
                        List<CorporateActionAdapter> confCallRecords,
                        List<CorporateActionAdapter> removedSplitRecords,
                        List<CorporateActionAdapter> removedDividendRecords,
                        List<CorporateActionAdapter> removedEarningsRecords,
                        List<CorporateActionAdapter> removedConfCallRecords) {
        // Active lists are created if needed and then appended to, so records already held stay
        // ahead of the copied ones; duplicates are not filtered.
        if (splitRecords != null) {
            initializeSplit();
            this.splitRecords.addAll(splitRecords);
        }
        if (dividendRecords != null) {
            initializeDividend();
            this.dividendRecords.addAll(dividendRecords);
        }
        if (earningsRecords != null) {
            initializeEarnings();
            this.earningsRecords.addAll(earningsRecords);
        }
        if (confCallRecords != null) {
            initializeConfCall();
            this.confCallRecords.addAll(confCallRecords);
        }
        // Each removed list is set to a fresh list from createArray before the copy.
        if (removedSplitRecords != null) {
            this.removedSplitRecords = createArray();
            this.removedSplitRecords.addAll(removedSplitRecords);
        }
        if (removedDividendRecords != null) {
            this.removedDividendRecords = createArray();
            this.removedDividendRecords.addAll(removedDividendRecords);
        }
        if (removedEarningsRecords != null) {
            this.removedEarningsRecords = createArray();
            this.removedEarningsRecords.addAll(removedEarningsRecords);
        }
        if (removedConfCallRecords != null) {
            this.removedConfCallRecords = createArray();
            this.removedConfCallRecords.addAll(removedConfCallRecords);
        }
    }

    /**
     * Every list in this holder is built here, so a subclass can override it to supply another
     * List type.
     */
    protected List<CorporateActionAdapter> createArray() {
        return new ArrayList<>();
    }

    /**
     * Returns a read-only view of the live list, so later adds show through it;
     * Collections.emptyList stands in while no split has been added.
     */
    public List<CorporateActionAdapter> getSplitRecords() {
        if (splitRecords == null)
            return Collections.emptyList();
        return Collections.unmodifiableList(splitRecords);
    }

    public List<CorporateActionAdapter> getDividendRecords() {
        if (dividendRecords == null)
            return Collections.emptyList();
        return Collections.unmodifiableList(dividendRecords);
    }

    public List<CorporateActionAdapter> getEarningsRecords() {
        if (earningsRecords == null)
            return Collections.emptyList();
        return Collections.unmodifiableList(earningsRecords);
    }

    public List<CorporateActionAdapter> getConfCallRecords() {
        if (confCallRecords == null)
            return Collections.emptyList();
        return Collections.unmodifiableList(confCallRecords);
    }

    public List<CorporateActionAdapter> getRemovedSplitRecords() {
        if (removedSplitRecords == null)
            return Collections.emptyList();
        return Collections.unmodifiableList(removedSplitRecords);
    }

    public List<CorporateActionAdapter> getRemovedDividendRecords() {
        if (removedDividendRecords == null)
            return Collections.emptyList();
        return Collections.unmodifiableList(removedDividendRecords);
    }

    public List<CorporateActionAdapter> getRemovedEarningsRecords() {
        if (removedEarningsRecords == null)
            return Collections.emptyList();
        return Collections.unmodifiableList(removedEarningsRecords);
    }

    public List<CorporateActionAdapter> getRemovedConfCallRecords() {
        if (removedConfCallRecords == null)
            return Collections.emptyList();
        return Collections.unmodifiableList(removedConfCallRecords);
    }

    /**
     * Builds a new list of active records only, ordered split, dividend, earnings, then conference
     * call; nothing is sorted by time, and removed records are left out.
     */
    public List<CorporateActionAdapter> getAllRecords() {
        List<CorporateActionAdapter> result = new ArrayList<>();
        if (splitRecords != null)
            result.addAll(this.splitRecords);
        if (dividendRecords != null)
            result.addAll(this.dividendRecords);
        if (earningsRecords != null)
            result.addAll(this.earningsRecords);
        if (confCallRecords != null)
            result.addAll(this.confCallRecords);

        return result;
    }

    /**
     * Empties the lists but keeps them allocated, so afterwards the getters return empty views of
     * these same lists.
     */
    public void clear() {
        if (splitRecords != null)
            splitRecords.clear();
        if (dividendRecords != null)
            dividendRecords.clear();
        if (earningsRecords != null)
            earningsRecords.clear();
        if (confCallRecords != null)
            confCallRecords.clear();

        if (removedSplitRecords != null)
            removedSplitRecords.clear();
        if (removedDividendRecords != null)
            removedDividendRecords.clear();
        if (removedEarningsRecords != null)
            removedEarningsRecords.clear();
        if (removedConfCallRecords != null)
            removedConfCallRecords.clear();
    }

    /**
     * True only when all eight lists are null or empty, so a holder with only removed records is
     * not empty even though getAllRecords returns nothing.
     */
    public boolean isEmpty() {
        return isEmpty(splitRecords) && isEmpty(dividendRecords) && isEmpty(earningsRecords) && isEmpty(confCallRecords) &&
                isEmpty(removedSplitRecords) && isEmpty(removedDividendRecords) && isEmpty(removedEarningsRecords) && isEmpty(removedConfCallRecords);
    }

    /**
     * Appends the given adapters as they are, without wrapping them.
     */
    public void addDividedForUnitTest(List<CorporateActionAdapter> dividendRecords) {
        initializeDividend();
        this.dividendRecords.addAll(dividendRecords);
    }

    /**
     * Each add wraps the data in a new adapter and appends it; adding the same data twice stores
     * two equal adapters.
     */
    public void add(DividendData dividendData) {
        initializeDividend();
        dividendRecords.add(new CorporateActionAdapter(dividendData));
    }

    public void add(EarningsData earningsData) {
        initializeEarnings();
        earningsRecords.add(new CorporateActionAdapter(earningsData));
    }

    public void add(ConferenceCallData conferenceCallData) {
        initializeConfCall();
        confCallRecords.add(new CorporateActionAdapter(conferenceCallData));
    }

    public void add(SplitData splitData) {
        initializeSplit();
        splitRecords.add(new CorporateActionAdapter(splitData));
    }

    /**
     * Removed lists are created inline rather than through an initialize helper, but still via
     * createArray.
     */
    public void addRemoved(SplitData splitData) {
        if (removedSplitRecords == null)
            removedSplitRecords = createArray();
        removedSplitRecords.add(new CorporateActionAdapter(splitData));
    }

    public void addRemoved(DividendData dividendData) {
        if (removedDividendRecords == null)
            removedDividendRecords = createArray();
        removedDividendRecords.add(new CorporateActionAdapter(dividendData));
    }

    public void addRemoved(EarningsData earningsData) {
        if (removedEarningsRecords == null)
            removedEarningsRecords = createArray();
        removedEarningsRecords.add(new CorporateActionAdapter(earningsData));
    }

    public void addRemoved(ConferenceCallData conferenceCallData) {
        if (removedConfCallRecords == null)
            removedConfCallRecords = createArray();
        removedConfCallRecords.add(new CorporateActionAdapter(conferenceCallData));
    }

    @Override
    public String toString() {
        return "CorpActionsHolder{" + "splitRecords=" + splitRecords + ",\n dividendRecords=" + dividendRecords +
                ",\n earningsRecords=" + earningsRecords + ",\n confCallRecords=" + confCallRecords +
                ",\n removedSplitRecords=" + removedSplitRecords +
                ",\n removedDividendRecords=" + removedDividendRecords +
                ",\n removedEarningsRecords=" + removedEarningsRecords +
                ",\n removedConfCallRecords=" + removedConfCallRecords + '}';
    }

    /**
     * Each initialize helper creates its list only while the field is null, leaving an existing
     * list and its contents untouched.
     */
    private void initializeConfCall() {
        if (confCallRecords == null)
            confCallRecords = createArray();
    }

    private void initializeSplit() {
        if (splitRecords == null)
            splitRecords = createArray();
    }

    private void initializeEarnings() {
        if (earningsRecords == null)
            earningsRecords = createArray();
    }

    private void initializeDividend() {
        if (dividendRecords == null)
            dividendRecords = createArray();
    }

    /**
     * Sorts the caller's list in place by MI_RECORD_BY_TIME_COMPARATOR; lists of zero or one
     * element are not touched, so an empty or one-element immutable list is accepted.
     */
    public static void sortMiRecords(List<MIRecord> miRecords) {
        if (miRecords.size() > 1) {
            miRecords.sort(MIRecord.MI_RECORD_BY_TIME_COMPARATOR);
        }
    }

    /**
     * A list that was never created counts the same as an empty one.
     */
    private static boolean isEmpty(List<CorporateActionAdapter> records) {
        return records == null || records.isEmpty();
    }
}

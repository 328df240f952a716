package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;

import java.util.Objects;

/**
 * An earnings report: estimated and actual EPS (NaN when missing), the date when the actual values came
 * (0 when not yet), the expected announcement time, whether the date is confirmed and the press release link.
 */
public class EarningsData extends CorporateAction {
    private static final long serialVersionUID = 1L;

    /**
     * Time of day of the announcement, by the id the record carries.
     */
    public enum AnnouncementTime {
        UNSPECIFIED(LocalizerHook.getString_u("tos.chartdata.EarningsData.AnnouncementTime.Unspecified", "")),
        BEFORE_MARKET(LocalizerHook.getString_u("tos.chartdata.EarningsData.AnnouncementTime.BeforeMarket",
            "Before Market")),
        AFTER_MARKET(LocalizerHook.getString_u("tos.chartdata.EarningsData.AnnouncementTime.AfterMarket",
            "After Market")),
        DURING_MARKET(LocalizerHook.getString_u("tos.chartdata.EarningsData.AnnouncementTime.DuringMarket",
            "During Market"));

        private final String name;

        AnnouncementTime(String name) {
            this.name = name;
        }

        /** Localized name shown to the user. */
        public String getName() {
            return name;
        }

        /** The time with the id (its ordinal), null for an unknown id. */
        static AnnouncementTime getById(int id) {
            return id >= 0 && id < values().length ? values()[id] : null;
        }
    }

    /**
     * Whether the estimated date is confirmed by the company, by the id the record carries.
     */
    public enum Etype {
        CONFIRMED,
        UNCONFIRMED;

        static Etype getById(int id) {
            return id >= 0 && id < values().length ? values()[id] : null;
        }
    }

    private final double estimatedEps;
    private final double actualEps;
    private final long actualDate;
    private final AnnouncementTime estimatedTime;
    private final Etype estimatedEtype;
    private final String actualUrl;

    public EarningsData(long time, Status status, String website, double estimatedEps, double actualEps,
                        long actualDate, AnnouncementTime estimatedTime, Etype estimatedEtype, String actualUrl)
    {
        super(time, status, website);
        this.estimatedEps = estimatedEps;
        this.actualEps = actualEps;
        this.actualDate = actualDate;
        this.estimatedTime = estimatedTime;
        this.estimatedEtype = estimatedEtype;
        this.actualUrl = actualUrl;
    }

    public static EarningsData createFrom(EarningsHistoryRecord rec, RecordCursor cur) {
        return new EarningsData(rec.getTime(cur), Status.getById(rec.getStatus(cur)), rec.getWebsite(cur),
            rec.getEstimatedEps(cur), rec.getActualEps(cur), rec.getActualDate(cur),
            AnnouncementTime.getById(rec.getEstimatedTime(cur)), Etype.getById(rec.getEstimatedEtype(cur)),
            rec.getActualUrl(cur));
    }

    public static EarningsData createFrom(RecordCursor cur) {
        return createFrom((EarningsHistoryRecord) cur.getRecord(), cur);
    }

    public double getEstimatedEps() {
        return estimatedEps;
    }

    public double getActualEps() {
        return actualEps;
    }

    /** Time when the actual values were reported, 0 when not yet. */
    public long getActualDate() {
        return actualDate;
    }

    public AnnouncementTime getEstimatedTime() {
        return estimatedTime;
    }

    public Etype getEstimatedEtype() {
        return estimatedEtype;
    }

    /** Link to the press release, or null. */
    public String getActualUrl() {
        return actualUrl;
    }

    @Override
    public CorporateActionType getType() {
        return CorporateActionType.EARNINGS;
    }

    @Override
    public void accept(CorporateActionVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        EarningsData that = (EarningsData) o;
        return Double.compare(that.estimatedEps, estimatedEps) == 0 && Double.compare(that.actualEps, actualEps) == 0 &&
            actualDate == that.actualDate && estimatedTime == that.estimatedTime &&
            estimatedEtype == that.estimatedEtype && Objects.equals(actualUrl, that.actualUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), estimatedEps, actualEps, actualDate, estimatedTime, estimatedEtype,
            actualUrl);
    }

    @Override
    public String toString() {
        return super.toString() + ", estimatedEps=" + estimatedEps + ", actualEps=" + actualEps +
            ", estimatedTime=" + estimatedTime + ", estimatedEtype=" + estimatedEtype + "}";
    }
}

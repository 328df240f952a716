/*
 * Maps each news keyword ending in ".MN" to a watch-list display name, a MidnightTraderStoryGroup,
 * a numeric watch-list id and a reset schedule. The constants hold all the data. findByKeyword
 * resolves one keyword, and categoriesMatchingKeyword collects the keywords whose display name or
 * group name passes a caller's test; both scan the cached VALUES array in declaration order. The
 * reset schedule is an hour of day plus a period in days. getPreviousResetTime turns it into an
 * epoch-millisecond instant in the Timing.CST zone, floored to a whole hour.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.function.Predicate;

public enum MidnightTraderStoryCategory {
    //======
    // Industry
    //======
    AEROSPACE("ARSP.MN", "Aerospace", MidnightTraderStoryGroup.INDUSTRY, 200),
    AUTOMOTIVE("AUMO.MN", "Automotive", MidnightTraderStoryGroup.INDUSTRY, 201),
    BASIC_MATERIALS("BASI.MN", "Basic Materials", MidnightTraderStoryGroup.INDUSTRY, 202),
    CANNABIS("CANB.MN", "Cannabis", MidnightTraderStoryGroup.INDUSTRY, 203),
    CONSUMER_GOODS("CNGD.MN", "Consumer Goods", MidnightTraderStoryGroup.INDUSTRY, 204),
    CONSUMER_SERVICES("CNSR.MN", "Consumer Services", MidnightTraderStoryGroup.INDUSTRY, 205),
    FINANCIALS("FINL.MN", "Financials", MidnightTraderStoryGroup.INDUSTRY, 206),
    HEALTHCARE("HECR.MN", "Healthcare", MidnightTraderStoryGroup.INDUSTRY, 207),
    INDUSTRIAL("INDU.MN", "Industrial", MidnightTraderStoryGroup.INDUSTRY, 208),
    INFRASTRUCTURE("INFR.MN", "Infrastructure", MidnightTraderStoryGroup.INDUSTRY, 209),
    MANUFACTURING("MAFC.MN", "Manufacturing", MidnightTraderStoryGroup.INDUSTRY, 210),
    OIL_AND_GAS("OILG.MN", "Oil and Gas", MidnightTraderStoryGroup.INDUSTRY, 211),
    REAL_ESTATE("RLES.MN", "Real Estate", MidnightTraderStoryGroup.INDUSTRY, 212),
    TECHNOLOGY("TNGY.MN", "Technology", MidnightTraderStoryGroup.INDUSTRY, 213),
    TELECOMMUNICATIONS("TELE.MN", "Telecommunications", MidnightTraderStoryGroup.INDUSTRY, 214),
    TRANSPORTATION("TRAN.MN", "Transportation", MidnightTraderStoryGroup.INDUSTRY, 215),
    UTILITIES("UTIL.MN", "Utilities", MidnightTraderStoryGroup.INDUSTRY, 216),

    //======
    // Asset Class
    //======
    BONDS("BOND.MN", "Bonds", MidnightTraderStoryGroup.ASSET_CLASS, 217),
    COMMODITIES("COMM.MN", "Commodities", MidnightTraderStoryGroup.ASSET_CLASS, 218),
    EQUITIES("EQUI.MN", "Equities", MidnightTraderStoryGroup.ASSET_CLASS, 219),
    ETF("SETF.MN", "ETF", MidnightTraderStoryGroup.ASSET_CLASS, 220),
    FOREX("FORE.MN", "Forex", MidnightTraderStoryGroup.ASSET_CLASS, 221),
    OPTIONS("OPTS.MN", "Options", MidnightTraderStoryGroup.ASSET_CLASS, 222),

    //======
    // Market Session
    //======
    PRE_MARKET("PMKT.MN", "Pre-Market Movers", MidnightTraderStoryGroup.MARKET_SESSION, 30),
    EXTENDED_HOURS("EXTND.MN", "Extended Hours", MidnightTraderStoryGroup.MARKET_SESSION, 224),
    /**
     * This is the only constant that uses the five-argument constructor. Its watch-list id is 31,
     * it resets at hour 14 rather than at hour 0, and its period stays at one day.
     */
    AFTER_HOURS("AFTRH.MN", "Post-Market Movers", MidnightTraderStoryGroup.MARKET_SESSION, 31, 14),

    // Market Summary
    PREMARKET_DETAILED("PMMS.MN", "Pre-Market Detailed", MidnightTraderStoryGroup.MARKET_SUMMARY, 226),
    MIDDAY_DETAILED("TCHBO.MN", "Mid-Day Detailed", MidnightTraderStoryGroup.MARKET_SUMMARY, 227),
    CLOSING_DETAILED("AHMS.MN", "Closing Detailed", MidnightTraderStoryGroup.MARKET_SUMMARY, 228),
    PREMARKET_MINI("BTBR.MN", "Pre-Market Mini", MidnightTraderStoryGroup.MARKET_SUMMARY, 229),
    MIDDAY_MINI("ITMS.MN", "Mid-Day Mini", MidnightTraderStoryGroup.MARKET_SUMMARY, 230),
    CLOSING_MINI("ITML.MN", "Closing Mini", MidnightTraderStoryGroup.MARKET_SUMMARY, 231),
    USA("GMUS.MN", "USA", MidnightTraderStoryGroup.MARKET_SUMMARY, 232),

    // Sector Summary
    PREMARKET_DETAILED_SECTOR("DSPM.MN", "Pre-Market Detailed Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 233),
    MIDDAY_DETAILED_SECTOR("DSMD.MN", "Mid-Day Detailed Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 234),
    CLOSING_DETAILED_SECTOR("DSCL.MN", "Closing Detailed Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 235),
    PREMARKET_MINI_SECTOR("MSPM.MN", "Pre-Market Mini Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 236),
    MIDDAY_MINI_SECTOR("MSMD.MN", "Mid-Day Mini Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 237),
    CLOSING_MINI_SECTOR("MSCL.MN", "Closing Mini Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 238),
    CONSUMER_SECTOR("CONS.MN", "Consumer Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 239),
    ENERGY_SECTOR("ENEG.MN", "Energy Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 240),
    FINANCIAL_SECTOR("FINA.MN", "Financial Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 241),
    GOLD_AND_METALS_SECTOR("GOME.MN", "Gold and Metals", MidnightTraderStoryGroup.SECTOR_SUMMARY, 242),
    HEALTHCARE_SECTOR("HEAL.MN", "Healthcare Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 243),
    MANUFACTURING_SECTOR("MANU.MN", "Manufacturing Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 244),
    MINING_SECTOR("MINE.MN", "Mining Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 245),
    NATURAL_GAS_SECTOR("NAT.MN", "Natural Gas Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 246),
    OIL_SECTOR("OIL.MN", "Oil Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 247),
    S_P_SECTOR_SUMMARY("SPDR.MN", "S&P Sector Summary", MidnightTraderStoryGroup.SECTOR_SUMMARY, 248),
    TECH_SECTOR("TECH.MN", "Tech Sector", MidnightTraderStoryGroup.SECTOR_SUMMARY, 249),

    //======
    // Event
    //======
    BANKRUPTCY_LIQUIDATION("BKLQ.MN", "Bankruptcy/Liquidation", MidnightTraderStoryGroup.EVENT_NEWS, 250),
    C_LEVEL_CHANGE("CLEV.MN", "C-Level Change", MidnightTraderStoryGroup.EVENT_NEWS, 251),
    CORPORATE_EARNINGS("EARN.MN", "Corporate Earnings", MidnightTraderStoryGroup.EVENT_NEWS, 252),
    EARNINGS_REVISION_GUIDANCE("EARGR.MN", "Earnings Revision/Guidance", MidnightTraderStoryGroup.EVENT_NEWS, 253),
    CREDIT_RATINGS("CDRT.MN", "Credit Ratings", MidnightTraderStoryGroup.EVENT_NEWS, 254),
    DEAL_TERMINATION("DTRM.MN", "Deal Termination", MidnightTraderStoryGroup.EVENT_NEWS, 255),
    DELISTING("DLST.MN", "Delisting", MidnightTraderStoryGroup.EVENT_NEWS, 256),
    DIVIDENDS("DVDS.MN", "Dividends", MidnightTraderStoryGroup.EVENT_NEWS, 257),
    DRUG_UPDATES("DGUP.MN", "Drug Updates", MidnightTraderStoryGroup.EVENT_NEWS, 258),
    ESG("GNIT.MN", "ESG", MidnightTraderStoryGroup.EVENT_NEWS, 259),
    EQUITY_DEBT_OFFERING("EQDE.MN", "Equity/Debt Offering", MidnightTraderStoryGroup.EVENT_NEWS, 260),
    FDA_APPROVAL_REJECTIONS("FDAR.MN", "FDA Approval/Rejections", MidnightTraderStoryGroup.EVENT_NEWS, 261),
    GEOPOLITICS_MARKET_NEWS("GPMK.MN", "Geopolitics/Market News", MidnightTraderStoryGroup.EVENT_NEWS, 262),
    IPO_NEWS("IPON.MN", "IPO News", MidnightTraderStoryGroup.EVENT_NEWS, 263),
    LEGAL_ACTION("LEGL.MN", "Legal Action", MidnightTraderStoryGroup.EVENT_NEWS, 264),
    LOANS_REVOLVERS("LNRV.MN", "Loans/Revolvers", MidnightTraderStoryGroup.EVENT_NEWS, 265),
    MERGERS_AND_ACQUISITIONS("MERGA.MN", "Mergers & Acquisitions", MidnightTraderStoryGroup.EVENT_NEWS, 266),
    MINING_AND_EXPLORATION("MNEX.MN", "Mining & Exploration", MidnightTraderStoryGroup.EVENT_NEWS, 267),
    MINORITY_STAKE_DEALS("MNSD.MN", "Minority Stake Deals", MidnightTraderStoryGroup.EVENT_NEWS, 268),
    NAME_CHANGE("NMCG.MN", "Name Change", MidnightTraderStoryGroup.EVENT_NEWS, 269),
    NEW_PROJECTS_VENTURES("NEWPV.MN", "New Projects/Ventures", MidnightTraderStoryGroup.EVENT_NEWS, 270),
    OPERATIONS_UPDATE("OPUP.MN", "Operations Update", MidnightTraderStoryGroup.EVENT_NEWS, 271),
    PROPERTY_TRANSACTION("PTRN.MN", "Property Transaction", MidnightTraderStoryGroup.EVENT_NEWS, 272),
    REGULATORY_ACTION("REGM.MN", "Regulatory Action", MidnightTraderStoryGroup.EVENT_NEWS, 273),
    RESTRUCTURING("RSTR.MN", "Restructuring", MidnightTraderStoryGroup.EVENT_NEWS, 274),
    SHAREHOLDER_ACTIVISM("SHCT.MN", "Shareholder Activism", MidnightTraderStoryGroup.EVENT_NEWS, 275),
    STAFFING_ADDS_CUTS("JOBL.MN", "Staffing/Adds/Cuts", MidnightTraderStoryGroup.EVENT_NEWS, 276),
    STOCK_BUYBACKS("SBUY.MN", "Stock Buybacks", MidnightTraderStoryGroup.EVENT_NEWS, 277),
    TRADING_UPDATE("TDUP.MN", "Trading Update", MidnightTraderStoryGroup.EVENT_NEWS, 278),

    //======
    // Trading Ideas
    //======
    ANALYST_RATING_CHANGE("ANACT.MN", "Analyst Rating Changes", MidnightTraderStoryGroup.TRADING_IDEAS, 279),
    ANALYST_DOWNGRADE("ANACD.MN", "Analyst Downgrade", MidnightTraderStoryGroup.TRADING_IDEAS, 33),
    ANALYST_INITIATES("ANACI.MN", "Analyst Initiates", MidnightTraderStoryGroup.TRADING_IDEAS, 281),
    ANALYST_REITERATED("ANARE.MN", "Analyst Reiterated", MidnightTraderStoryGroup.TRADING_IDEAS, 282),
    ANALYST_UPGRADE("ANACU.MN", "Analyst Upgrade", MidnightTraderStoryGroup.TRADING_IDEAS, 32),
    PRICE_TARGET_ONLY("ANPTO.MN", "Price Target Only", MidnightTraderStoryGroup.TRADING_IDEAS, 284),
    MARKET_CHATTER("BAIL.MN", "Market Chatter", MidnightTraderStoryGroup.TRADING_IDEAS, 285),
    WATCH_LIST_REPORT("WATC.MN", "Watch List Report", MidnightTraderStoryGroup.TRADING_IDEAS, 286),
    ;
    /**
     * Source keyword that findByKeyword matches exactly, including the ".MN" suffix.
     */
    private final String keyword;
    /**
     * Display name; categoriesMatchingKeyword tests it along with the group name.
     */
    private final String watchListName;
    private final MidnightTraderStoryGroup group;
    private final int watchListId;
    /**
     * Hour of day passed to Calendar.set(HOUR_OF_DAY) in the reset methods. Calendar is lenient by
     * default, so a value outside 0..23 would roll over into another day instead of failing.
     */
    private final int resetHour;
    /**
     * Number of days back to the reset; the previous reset moves back by this value minus one. The
     * default is 1.
     */
    private final int resetPeriodInDays;

    /**
     * Cached once because values() returns a fresh array copy on every call. Both lookup methods
     * iterate this shared array.
     */
    private static final MidnightTraderStoryCategory[] VALUES = values();


    /**
     * Constructs a watchlist for specified keyword and name that is reset at 0 hour every day.
     */
    MidnightTraderStoryCategory(String keyword, String watchListName, MidnightTraderStoryGroup group, int watchListId) {
        this(keyword, watchListName, group, watchListId, 0);
    }

    /**
     * Constructs a watchlist for specified keyword, name and reset hour.
     * The watchlist is reset at {@code resetHour} every day.
     */
    MidnightTraderStoryCategory(String keyword, String watchListName, MidnightTraderStoryGroup group, int watchListId, int resetHour) {
        this(keyword, watchListName, group, watchListId, resetHour, 1);
    }

    /**
     * Constructs a watchlist for specified keyword, name, reset hour and period of reseting.
     * The watchlist is reset at {@code resetHour} every day with period of {@code resetPeriodInDays}.
     */
    MidnightTraderStoryCategory(String keyword, String watchListName, MidnightTraderStoryGroup group, int watchListId, int resetHour, int resetPeriodInDays) {
        this.keyword = keyword;
        this.watchListName = watchListName;
        this.group = group;
        this.watchListId = watchListId;
        this.resetHour = resetHour;
        this.resetPeriodInDays = resetPeriodInDays;
    }

    public String getKeyword() { return keyword; }

    public String getWatchListName() { return watchListName; }

    public MidnightTraderStoryGroup getGroup() { return group; }

    public int getWatchListId() { return watchListId; }

    public int getResetHour() {
        return resetHour;
    }

    public int getResetPeriodInDays() {
        return resetPeriodInDays;
    }

    /**
     * Returns time of previous reset in CST for provided time.
     * Time is rounded to precision of hours.
     */
    public long getPreviousResetTime(long time) {
        // Works on wall-clock fields in the Timing.CST zone, so the day arithmetic follows local
        // calendar days rather than fixed 24-hour blocks.
        Calendar cal = Calendar.getInstance(Timing.CST.getTimeZone());
        cal.setTimeInMillis(time);
        // With a period of 1 this adds zero days. With a period of 2 it first steps back one day
        // before the hour check below.
        cal.add(Calendar.DAY_OF_MONTH, -1 * (resetPeriodInDays - 1));
        // If the local time is before the reset hour, today's reset has not happened yet, so the
        // previous reset is yesterday. With resetHour 0 the test is never true and the result
        // stays on the current day. Example for AFTER_HOURS (hour 14): 10:25 becomes the prior day
        // at 14:25, while 15:40 becomes the same day at 14:40.
        if ((cal.get(Calendar.HOUR_OF_DAY) < resetHour))
            cal.add(Calendar.DAY_OF_MONTH, -1);
        // Only the hour field is replaced; minutes, seconds and milliseconds carry over and are
        // stripped below.
        cal.set(Calendar.HOUR_OF_DAY, resetHour);
        time = cal.getTimeInMillis();
        // Floors to a multiple of 3,600,000 ms in epoch time. This matches the local hour boundary
        // only when the zone's offset is a whole number of hours. Example: 14:25 becomes 14:00.
        time -= time % 3600000L;
        return time;
    }

    /**
     * Returns time of next reset in CST for provided time.
     * Time is rounded to precision of hours.
     */
    @Deprecated
    public long getNextResetTime(long time) {
        Calendar cal = Calendar.getInstance(Timing.CST.getTimeZone());
        cal.setTimeInMillis(time);
        // At or after the reset hour, the next reset falls tomorrow. With resetHour 0 this is
        // always true, so the result is the next local midnight. This method does not read
        // resetPeriodInDays.
        if ((cal.get(Calendar.HOUR_OF_DAY) >= resetHour))
            cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, resetHour);
        time = cal.getTimeInMillis();
        time -= time % 3600000L;
        return time;
    }

    /**
     * Returns time of previous reset in CST.
     * Time is rounded to precision of hours.
     */
    @Deprecated
    public long getPreviousResetTime() {
        // Uses the current clock, so two calls straddling a reset hour return different instants.
        return getPreviousResetTime(System.currentTimeMillis());
    }

    /**
     * Returns time of next reset in CST.
     * Time is rounded to precision of hours.
     */
    @Deprecated
    public long getNextResetTime() {
        return getNextResetTime(System.currentTimeMillis());
    }

    public static MidnightTraderStoryCategory findByKeyword(String keyword) {
        // Rejects a keyword without the suffix before scanning; no constant could match it anyway.
        // A null keyword throws NullPointerException here.
        if (!keyword.endsWith(".MN")) {
            return null;
        }
        // Linear scan over the constants, returning the first whose keyword equals the argument
        // exactly (case-sensitive). Returns null if none matches.
        for (MidnightTraderStoryCategory value : VALUES) {
            if (value.getKeyword().equals(keyword))
                return value;
        }
        return null;
    }

    /**
     * Returns keywords, not constants, in declaration order; the result is an empty list when
     * nothing matches. The predicate is applied to names, not to keywords. Example: a matcher
     * accepting "Sector Summary" returns the keyword of every SECTOR_SUMMARY constant.
     */
    public static Collection<String> categoriesMatchingKeyword(Predicate<String> matcher) {
        Collection<String> collection = new ArrayList<>();
        for (MidnightTraderStoryCategory value : VALUES) {
            // A match on the group name selects a category even when its own display name fails.
            // The short-circuit skips the group test once the display name matches, and each
            // keyword is added at most once.
            if (matcher.test(value.getWatchListName()) || matcher.test(value.getGroup().getGroupName())) {
                collection.add(value.getKeyword());
            }
        }
        return collection;
    }
}

/*
 * Application-wide chart settings on top of ChartProperties: symbol logo, unsaved-drawing notices,
 * time zone, major time zone ids, quick time frames and a JSON-stored MyToolDialogProperties. The
 * time zone, the parsed dialog properties and the quick time frame list are cached in fields
 * beside the map, and initDefaultValues drops all three caches along with restoring the two
 * boolean fallbacks. getInstance returns the instance held by ChartGroupManager.
 */
package com.fenvetro.toschart.facade.properties;

import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.model.TimeFrame;
import com.google.gson.Gson;

import java.util.List;
import java.util.TimeZone;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

@NonNls
public class GeneralChartsProperties extends ChartProperties {
    public static final String SHOW_SYMBOL_LOGO = "showLogo";
    /**
     * Read only when the map has no SHOW_SYMBOL_LOGO key; the setter updates it and the map
     * together, and defaults put it back to true.
     */
    private boolean showSymbolLogo = true;
    public static final String TIMEZONE = "timezone";
    public static final String MAJOR_TIMEZONE_IDS = "majorTimeZoneIds";
    public static final String[] DEFAULT_MAJOR_TIMEZONE_IDS =
        {"America/New_York", "America/Chicago", "America/Denver",
        "America/Los_Angeles", "Europe/London", "Europe/Berlin",
        "Europe/Moscow", "Asia/Hong_Kong", "Asia/Tokyo",
        "Australia/Sydney"};
    private static final String SHOW_UNSAVED_DRAWINGS_NOTIFICATIONS =
        "showUnsavedDrawingsNotifications";

    private boolean showUnsavedDrawingsNotification = true;
    private TimeZone timeZoneCache;
    private final QuickTimeFramesProperty quickTimeFrames = new QuickTimeFramesProperty(this);
    private MyToolDialogProperties myToolDialogProperties;
    private final Gson gson = new Gson();

    public static GeneralChartsProperties getInstance() {
        return ChartGroupManager.getInstance().getGeneralProperties();
    }

    @Override
    protected void initDefaultValues() {
        super.initDefaultValues();
        timeZoneCache = null;
        showSymbolLogo = true;
        showUnsavedDrawingsNotification = true;
        myToolDialogProperties = null;
        quickTimeFrames.cleanCache();
    }

    public boolean isShowSymbolLogo() {
        final Object showLogo = getProperty(SHOW_SYMBOL_LOGO);
        return showLogo == null ? showSymbolLogo : (Boolean) showLogo;
    }

    public void setShowSymbolLogo(boolean showSymbolLogo) {
        this.showSymbolLogo = showSymbolLogo;
        putProperty(SHOW_SYMBOL_LOGO, showSymbolLogo);
    }

    @Nullable
    public TimeZone getTimeZone() {
        // The cache is only filled from a stored id, so with no TIMEZONE entry each call checks
        // the map again and returns null.
        if (timeZoneCache != null) {
            return timeZoneCache;
        }
        String timeZoneId = (String) getProperty(TIMEZONE);
        TimeZone timeZone;
        if (timeZoneId != null) {
            // TimeZone.getTimeZone gives GMT for an id it doesn't know, so an unknown stored id
            // yields GMT, not null.
            timeZoneCache = timeZone = TimeZone.getTimeZone(timeZoneId);
        } else {
            timeZone = null;
        }
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        timeZoneCache = timeZone;
        // Only the id, such as "Europe/London", goes into the map; getTimeZone rebuilds the zone
        // from it once the cache is cleared.
        putProperty(TIMEZONE, timeZone.getID());
    }

    public String[] getMajorTimeZoneIDs() {
        String[] majorTimeZoneIds = (String[]) getProperty(MAJOR_TIMEZONE_IDS);
        // Returns the stored array or the shared default array itself, not a copy, so writes to it
        // change later reads.
        return majorTimeZoneIds != null ? majorTimeZoneIds : DEFAULT_MAJOR_TIMEZONE_IDS;
    }

    public void setMajorTimeZoneIDs(String... majorTimeZoneIds) {
        putProperty(MAJOR_TIMEZONE_IDS, majorTimeZoneIds);
    }

    public Property<List<TimeFrame>> getQuickTimeFrames() {
        return quickTimeFrames;
    }

    public MyToolDialogProperties getMyToolDialogProperties() {
        // Parsed once and then kept. initDefaultValues clears this field, so it is parsed again
        // after resetToDefault and initFromMap.
        if (myToolDialogProperties == null) {
            final Object myToolsPropertyRepresentation = getProperty("MyToolDialogProperties");
            // The entry must be JSON text or null; Gson returns null for null input, which the
            // next check replaces with a new default object.
            myToolDialogProperties = gson.fromJson((String) myToolsPropertyRepresentation,
                MyToolDialogProperties.class);
        }
        if (myToolDialogProperties == null) {
            myToolDialogProperties = new MyToolDialogProperties();
        }

        return myToolDialogProperties;
    }

    public void setMyToolDialogProperties(MyToolDialogProperties myToolDialogProperties) {
        this.myToolDialogProperties = myToolDialogProperties;
        // Serialized at once, so the map holds a snapshot; later edits to the same object show
        // through the cached field but reach the map only when set again.
        final String myToolsPropertyRepresentation = gson.toJson(myToolDialogProperties);
        putProperty("MyToolDialogProperties", myToolsPropertyRepresentation);
    }

    public boolean isNotifyOfUnsavedDrawings() {
        final Object notificationsEnabled = getProperty(SHOW_UNSAVED_DRAWINGS_NOTIFICATIONS);
        return notificationsEnabled == null
            ? showUnsavedDrawingsNotification
            : (Boolean) notificationsEnabled;
    }

    public void setNotifyOfUnsavedDrawings(boolean showNotifications) {
        showUnsavedDrawingsNotification = showNotifications;
        putProperty(SHOW_UNSAVED_DRAWINGS_NOTIFICATIONS, showUnsavedDrawingsNotification);
    }

    public ChartPropertyProxy<String[]> createMajorTimeZoneProxy() {
        // Wraps the major time zone ids as one get and set value backed by the same map entry.
        return new ChartPropertyProxy<String[]>() {
            @Override
            public void setValue(String... value) {
                setMajorTimeZoneIDs(value);
            }

            @Override
            public String[] getValue() {
                return getMajorTimeZoneIDs();
            }
        };
    }
}

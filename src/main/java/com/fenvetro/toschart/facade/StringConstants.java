/*
 * Holds the localized UI strings of the chart facade, plus two methods that turn CandlePrice and
 * DividendAdjustment values into display text. Each text is a static final field set once, when
 * the class is initialized, by calling getString_u with a key and an English text. A change of
 * locale made after that does not reach these fields. The candle price and dividend adjustment
 * texts are private, so the localize methods are the only way to reach them. The private
 * constructor keeps the class from being instantiated.
 */
package com.fenvetro.toschart.facade;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.symbol.DividendAdjustment;
import com.dxfeed.event.candle.CandlePrice;

public class StringConstants {
    /**
     * getString_u runs once here, while the class is initialized, and its result is stored in the
     * field.
     */
    public static final String NAN_STRING = getString_u("toschart.facade.StringConstants.NanString", "N/A");
    public static final String DATE_STRING = getString_u("toschart.facade.StringConstants.DateString", "Date:");
    public static final String VOLUME_LABEL = getString_u("toschart.facade.StringConstants.VolumeLabel", "Volume:");
    public static final String COLOR_LABEL = getString_u("toschart.facade.StringConstants.ColorLabel", "Color:");
    public static final String TIME_INTERVAL_LABEL = getString_u("toschart.facade.StringConstants.TimeIntervalLabel", "Time interval:");
    public static final String AGGREGATION_PERIOD_LABEL = getString_u("toschart.facade.StringConstants.AggregationPeriodLabel", "Aggregation period:");
    /**
     * Key names do not always match field names (this key has no "Label" suffix), so search by the
     * key string when changing a translation.
     */
    public static final String AGGREGATION_TYPE_LABEL = getString_u("toschart.facade.StringConstants.AggregationType", "Aggregation type:");
    public static final String PRICE_RANGE_LABEL = getString_u("toschart.facade.StringConstants.PriceRangeLabel", "Price range:");
    public static final String PRICE_RANGE_TYPE_LABEL = getString_u("toschart.facade.StringConstants.PriceRangeTypeLabel", "Range type:");
    public static final String OK_BUTTON = getString_u("toschart.facade.StringConstants.OkButton", "OK");
    public static final String CANCEL_BUTTON = getString_u("toschart.facade.StringConstants.CancelButton", "Cancel");
    public static final String APPLY_BUTTON = getString_u("toschart.facade.StringConstants.ApplyButton", "Apply");
    public static final String HELP_BUTTON = getString_u("toschart.facade.StringConstants.HelpButton", "Help");
    public static final String DELETE_BUTTON = getString_u("toschart.facade.StringConstants.DeleteButton", "Delete");
    public static final String EDIT_BUTTON = getString_u("toschart.facade.StringConstants.EditButton", "Edit...");
    public static final String DUPLICATE_BUTTON = getString_u("toschart.facade.StringConstants.DuplicateButton", "Duplicate...");
    /**
     * EXPORT_DOTS reads the ExportButton key, and the RENAME, VIEW, SHARE and INFO fields below
     * read MenuItem keys.
     */
    public static final String EXPORT_DOTS = getString_u("toschart.facade.StringConstants.ExportButton", "Export...");
    public static final String RENAME_DOTS = getString_u("toschart.facade.StringConstants.RenameMenuItem", "Rename...");
    public static final String VIEW_DOTS = getString_u("toschart.facade.StringConstants.ViewMenuItem", "View...");
    public static final String SHARE_DOTS = getString_u("toschart.facade.StringConstants.ShareMenuItem", "Share...");
    public static final String INFO_DOTS = getString_u("toschart.facade.StringConstants.InfoMenuItem", "Info...");
    public static final String SHARE_BUTTON = getString_u("toschart.facade.StringConstants.ShareButton", "Share");
    public static final String SAVE_BUTTON = getString_u("toschart.facade.StringConstants.SaveButton", "Save");
    public static final String DO_NOT_SAVE_BUTTON = getString_u("toschart.facade.StringConstants.DoNotSaveButton", "Don't save");
    public static final String RESET_TO_FACTORY_DEFAULT = getString_u("toschart.facade.StringConstants.ResetToFactoryDefault", "Reset to factory default");
    public static final String ERROR_DIALOG_TITLE = getString_u("toschart.facade.StringConstants.ErrorDialogTitle", "Error");
    public static final String CONTENT_PANEL_TITLE = getString_u("toschart.facade.StringConstants.ContentPanelTitle", "Content");
    public static final String DO_NOT_SHOW = getString_u("toschart.facade.StringConstants.DoNotShow", "Do not show");
    public static final String TIME_FRAME = getString_u("toschart.facade.StringConstants.TimeFrame", "Time frame");
    /**
     * This key lies under the toschart.core.Chart prefix, not the facade prefix.
     */
    public static final String WAITING_FOR_DATA = getString_u("toschart.core.Chart.WaitingForDataState", "Waiting for data");
    /**
     * Taken from HtmlUtils, not looked up through getString_u here.
     */
    public static final String LOADING = HtmlUtils.LOADING_MESSAGE;

    public static final String STYLE_MENU_NAME = getString_u("toschart.facade.StringConstants.StyleMenu", "Style");
    public static final String STUDY_SET_MENU_NAME = getString_u("toschart.facade.StringConstants.StudySetMenu", "Study set");
    public static final String STUDY_MENU_NAME = getString_u("toschart.facade.StringConstants.StudyMenu", "Study");
    public static final String PUBLIC_STYLES = getString_u("toschart.facade.StringConstants.PublicStylesMenu", "Public styles");

    /**
     * Lowercase words, unlike the capitalized menu names above.
     */
    public static final String STYLE_TOOL_TYPE = getString_u("toschart.facade.StringConstants.StyleToolType", "style");
    public static final String STUDY_SET_TOOL_TYPE = getString_u("toschart.facade.StringConstants.StudySetToolType", "study set");
    public static final String STUDY_TOOL_TYPE = getString_u("toschart.facade.StringConstants.StudyToolType", "study");
    public static final String PUBLIC_STYLE_TOOL_TYPE = getString_u("toschart.facade.StringConstants.PublicStyleToolType", "public style");

    /**
     * Private texts read only by localize below.
     */
    private static final String SETTLEMENT = getString_u("toschart.facade.StringConstants.CandlePrice.Settlement", "Settlement");
    private static final String MARK = getString_u("toschart.facade.StringConstants.CandlePrice.Mark", "Mark");
    private static final String ASK = getString_u("toschart.facade.StringConstants.CandlePrice.Ask", "Ask");
    private static final String BID = getString_u("toschart.facade.StringConstants.CandlePrice.Bid", "Bid");
    private static final String LAST = getString_u("toschart.facade.StringConstants.CandlePrice.Last", "Last");

    /**
     * Private texts read only by localizeDividendAdjustment below.
     */
    private static final String NONE = getString_u("toschart.facade.StringConstants.None", "None");
    private static final String SPECIAL = getString_u("toschart.facade.StringConstants.Special", "Special");
    private static final String ALL = getString_u("toschart.facade.StringConstants.All", "All");

    public static String localize(CandlePrice value) {
        // The case labels name CandlePrice constants, while each return reads the private String
        // field of the same name above; a null argument throws NullPointerException at the switch.
        switch (value) {
        case LAST: return LAST;
        case BID: return BID;
        case ASK: return ASK;
        case MARK: return MARK;
        case SETTLEMENT: return SETTLEMENT;

        // Any CandlePrice value without a case above ends here with an IllegalStateException that
        // names the value.
        default: throw new IllegalStateException("Not handled CandlePrice value: " + value);
        }
    }

    public static String localizeDividendAdjustment(DividendAdjustment value) {
        // Case labels are DividendAdjustment constants, and the returned names are the private
        // String fields NONE, SPECIAL and ALL.
        switch (value) {
        case NONE: return NONE;
        case SPECIAL: return SPECIAL;
        case ALL: return ALL;

        // A DividendAdjustment value without a case above throws an IllegalStateException that
        // names the value, so a value added to that enum needs its own case and text here.
        default: throw new IllegalStateException("Not handled DividendAdjustment value: " + value);
        }
    }

    private StringConstants() {
    }
}

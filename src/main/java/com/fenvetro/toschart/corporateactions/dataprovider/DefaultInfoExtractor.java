/*
 * Builds the display info for a corporate action: a label made of the action type's GUI name plus
 * its hint, the adapter's brief legend, an HTML tooltip that joins the label and its date, and any
 * open-link actions. Subclasses change the link set by overriding getActions, which extractInfo
 * calls last.
 */
package com.fenvetro.toschart.corporateactions.dataprovider;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.toschart.corporateactions.action.OpenLinkActionName;
import com.fenvetro.toschart.corporateactions.api.CorporateActionInfo;
import com.fenvetro.toschart.facade.HtmlPiece;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

class DefaultInfoExtractor implements CorporateActionsInfoExtractor {

    /**
     * Localized format pattern where argument 1 is the label text and argument 2 is the formatted
     * date and time.
     */
    private static final String CORP_ACTION_TOOLTIP_PATTERN =
        LocalizerHook.getString_u("toschart.corporateactions.dataprovider.DefaultInfoExtractor.CorpActionTooltipPattern", "%1$s on %2$s");

    private final TimeZoneProvider timeZoneProvider;

    public DefaultInfoExtractor(TimeZoneProvider timeZoneProvider) {
        this.timeZoneProvider = timeZoneProvider;
    }

    @Override
    public CorporateActionInfo extractInfo(CorporateActionAdapter adapter) {
        CorporateAction action = adapter.getAction();
        String textFromEntity = action.getType().getGuiName() + CorporateActionAdapter.getHint(action);
        String briefLegend = adapter.getBriefLegend();
        // The date is rendered in the provider's time zone as it is when extractInfo is called, so
        // each extraction uses the zone current at that moment.
        String dateAndTime = adapter.getDateTimeRepresentationFromEntity(timeZoneProvider.getTimeZone());
        String tooltip = String.format(CORP_ACTION_TOOLTIP_PATTERN, textFromEntity, dateAndTime);

        return new CorporateActionInfo(textFromEntity,
            briefLegend,
            HtmlPiece.html(tooltip),
            getActions(adapter));
    }

    protected Map<OpenLinkActionName, String> getActions(CorporateActionAdapter adapter) {
        CorporateAction action = adapter.getAction();

        String website = action.getWebsite();
        // With no website the shared immutable empty map is returned, so a caller that wants to
        // add links must copy it first, as the earnings subclass does.
        if (website == null) {
            return Collections.emptyMap();
        }

        Map<OpenLinkActionName, String> map = new EnumMap<>(OpenLinkActionName.class);
        map.put(OpenLinkActionName.GO_TO_SITE, website);
        return map;
    }

}

/*
 * Builds the link map for conference call marks: the links from the default extractor, plus a
 * Listen online link when the call data has a website.
 */
package com.fenvetro.toschart.corporateactions.dataprovider;

import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.toschart.corporateactions.action.OpenLinkActionName;

import java.util.EnumMap;
import java.util.Map;

class ConferenceCallInfoExtractor extends DefaultInfoExtractor {

    public ConferenceCallInfoExtractor(TimeZoneProvider timeZoneProvider) {
        super(timeZoneProvider);
    }

    @Override
    protected Map<OpenLinkActionName, String> getActions(CorporateActionAdapter adapter) {
        Map<OpenLinkActionName, String> result = new EnumMap<>(OpenLinkActionName.class);
        CorporateAction action = adapter.getAction();
        // Assertions run only when enabled. Otherwise a different action type fails at the cast
        // with ClassCastException.
        assert action instanceof ConferenceCallData : "not a conference call";
        ConferenceCallData data = (ConferenceCallData) action;
        result.putAll(super.getActions(adapter));
        String listenOnlineLink = data.getConfCallWebsite();
        // A null website adds no entry, while a non-null one replaces any LISTEN_ONLINE link taken
        // from the parent.
        if (listenOnlineLink != null) {
            result.put(OpenLinkActionName.LISTEN_ONLINE, listenOnlineLink);
        }
        return result;
    }
}

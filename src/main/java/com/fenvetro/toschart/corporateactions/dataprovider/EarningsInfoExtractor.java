/*
 * Extends the default corporate action info for earnings by adding a press-release link next to
 * the optional website link.
 */
package com.fenvetro.toschart.corporateactions.dataprovider;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.toschart.corporateactions.action.OpenLinkActionName;

import java.util.EnumMap;
import java.util.Map;

class EarningsInfoExtractor extends DefaultInfoExtractor {
    public EarningsInfoExtractor(TimeZoneProvider timeZoneProvider) {
        super(timeZoneProvider);
    }

    @Override
    protected Map<OpenLinkActionName, String> getActions(CorporateActionAdapter adapter) {
        CorporateAction action = adapter.getAction();
        assert action instanceof EarningsData : "not an earnings data";
        EarningsData earningsData = (EarningsData)action;

        // A fresh EnumMap is filled because the parent may return an immutable empty map. The
        // press-release entry is put afterwards, so it is present even when getActualUrl returns
        // null.
        Map<OpenLinkActionName, String> links = new EnumMap<>(OpenLinkActionName.class);
        links.putAll(super.getActions(adapter));
        links.put(OpenLinkActionName.READ_PRESS_RELEASE, earningsData.getActualUrl());

        return links;
    }
}

/*
 * Converts one raw corporate action into the display info stored in a chart sequence.
 */
package com.fenvetro.toschart.corporateactions.dataprovider;

import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.toschart.corporateactions.api.CorporateActionInfo;

interface CorporateActionsInfoExtractor {

    CorporateActionInfo extractInfo(CorporateActionAdapter adapter);

}

// Stand-in for the thinkScript engine's profiles of a script instance.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.profile.IChartProfile;

import java.util.Collection;

/**
 * The price profiles a script makes.
 */
public interface IProfilesState {
    Collection<IChartProfile> getProfiles();

    /** Whether the profiles of the script could not be made (e.g. no bars). */
    boolean hasProfileError(ScriptPublicApi script);
}

/*
 * Maps each permission-gated study name to the menu groups it is listed under. It grants or
 * revokes a user's access to those studies by updating the inherited permission sets, the studies
 * menu and the compiled-script cache. Once access is granted, precompiled class files for a study
 * are read from resources as byte arrays. A resource index is read once into a shared static list
 * of file names, and that list is then used to pick the study's main class and the files that
 * extend its name. All state is static, and the group map matches names case-insensitively.
 */
package com.fenvetro.tos.thinkscript.studies.limited;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.script.ScriptCache;
import com.fenvetro.tos.thinkscript.studies.StudiesGroup;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.script.IASMClassGeneratorFactory;
import com.fenvetro.toschart.script.ScriptEssence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;

/**
 * Utility class to manage permission.
 */
@NonNls
public class PermissionUtils extends PermissionHolder {

    private static final Logging log = Logging.getLogging(PermissionUtils.class);
    /**
     * Absolute resource folder, because it starts with '/', that is prefixed to each class file
     * name when bytes are read.
     */
    private static final String DIRECTORY = "/com/fenvetro/toschart/elstudies/limited/";
    /**
     * Bare class file names with any path stripped; null until the first getByteCode call fills it
     * through listFiles, and reused after that.
     */
    private static List<String> files;
    private static final String SUFFIX = ".class";

    /**
     * Lookups ignore case, so get("ttm_squeeze") finds the "TTM_Squeeze" entry; a name with no
     * entry yields null, which is passed on to the menu as is.
     */
    private static final Map<String, StudiesGroup[]> GROUPS = new TreeMap<String, StudiesGroup[]>(String.CASE_INSENSITIVE_ORDER);

    static {
        GROUPS.put("ProbabilityOfExpiringCone", new StudiesGroup[] {
                StudiesGroups.UPPER_STUDIES,
                StudiesGroups.VOLATILITY_STUDIES});

        GROUPS.put("PPS", new StudiesGroup[] {
                StudiesGroups.UPPER_STUDIES,
                StudiesGroups.TREND_STUDIES,
                StudiesGroups.LICENSED_STUDIES});

        GROUPS.put("SequenceCounter", new StudiesGroup[] {StudiesGroups.UPPER_STUDIES});

        GROUPS.put("TTM_Squeeze", new StudiesGroup[] {
                StudiesGroups.LOWER_POP_STUDIES,
                StudiesGroups.LICENSED_STUDIES,
                StudiesGroups.SIMPLER_TRADING_GROUP,
                StudiesGroups.VOLATILITY_STUDIES,
                StudiesGroups.MOMENTUM_STUDIES,
                StudiesGroups.TREND_STUDIES});

        GROUPS.put("TTM_Wave", new StudiesGroup[] {
                StudiesGroups.LOWER_POP_STUDIES,
                StudiesGroups.LICENSED_STUDIES,
                StudiesGroups.SIMPLER_TRADING_GROUP,
                StudiesGroups.CYCLE_STUDIES,
                StudiesGroups.MOMENTUM_STUDIES,
                StudiesGroups.TREND_STUDIES});

        GROUPS.put("TTM_Trend", new StudiesGroup[] {
                StudiesGroups.UPPER_STUDIES,
                StudiesGroups.LICENSED_STUDIES,
                StudiesGroups.SIMPLER_TRADING_GROUP,
                StudiesGroups.TREND_STUDIES});

        GROUPS.put("TTM_ScalperAlert", new StudiesGroup[] {
                StudiesGroups.UPPER_STUDIES,
                StudiesGroups.LICENSED_STUDIES,
                StudiesGroups.SIMPLER_TRADING_GROUP,
                StudiesGroups.MOMENTUM_STUDIES,
                StudiesGroups.TREND_STUDIES});

        GROUPS.put("TTM_LRC", new StudiesGroup[] {
                StudiesGroups.UPPER_STUDIES,
                StudiesGroups.LICENSED_STUDIES,
                StudiesGroups.TREND_STUDIES,
                StudiesGroups.SIMPLER_TRADING_GROUP});

        GROUPS.put("MarketForecast", new StudiesGroup[]{
                StudiesGroups.LOWER_POP_STUDIES,
                StudiesGroups.LICENSED_STUDIES,
                StudiesGroups.CYCLE_STUDIES});

        GROUPS.put("MarketSentiment", new StudiesGroup[]{
                StudiesGroups.LOWER_STUDIES,
                StudiesGroups.LICENSED_STUDIES,
                StudiesGroups.CYCLE_STUDIES});

        GROUPS.put("FW_MMG", new StudiesGroup[]{
                StudiesGroups.LOWER_STUDIES,
                StudiesGroups.DAVID_ELLIOTTS_STUDIES,
                StudiesGroups.LICENSED_STUDIES});

        GROUPS.put("FW_SOAP", new StudiesGroup[]{
                StudiesGroups.LOWER_STUDIES,
                StudiesGroups.DAVID_ELLIOTTS_STUDIES,
                StudiesGroups.LICENSED_STUDIES});

        GROUPS.put("FW_CCI_Advanced", new StudiesGroup[]{
                StudiesGroups.LOWER_STUDIES,
                StudiesGroups.DAVID_ELLIOTTS_STUDIES,
                StudiesGroups.LICENSED_STUDIES});

        GROUPS.put("FW_CCI_Basic", new StudiesGroup[]{
                StudiesGroups.LOWER_STUDIES,
                StudiesGroups.DAVID_ELLIOTTS_STUDIES,
                StudiesGroups.LICENSED_STUDIES});

        GROUPS.put("FW_DPO_MOBO", new StudiesGroup[]{
                StudiesGroups.LOWER_STUDIES,
                StudiesGroups.DAVID_ELLIOTTS_STUDIES,
                StudiesGroups.LICENSED_STUDIES});

        GROUPS.put("FW_FisherTransformer", new StudiesGroup[]{
                StudiesGroups.LOWER_STUDIES,
                StudiesGroups.DAVID_ELLIOTTS_STUDIES,
                StudiesGroups.LICENSED_STUDIES});

        GROUPS.put("FW_MOBO_Advanced", new StudiesGroup[]{
                StudiesGroups.UPPER_STUDIES,
                StudiesGroups.DAVID_ELLIOTTS_STUDIES,
                StudiesGroups.LICENSED_STUDIES});

        GROUPS.put("FW_MOBO_Basic", new StudiesGroup[]{
                StudiesGroups.UPPER_STUDIES,
                StudiesGroups.DAVID_ELLIOTTS_STUDIES,
                StudiesGroups.LICENSED_STUDIES});

        // One array object is shared by the eleven Swami entries below, so changing one of its
        // elements would change the groups of all of them.
        StudiesGroup[] stDefinition =
                new StudiesGroup[]{StudiesGroups.LOWER_STUDIES, StudiesGroups.SWAMI_STUDIES, StudiesGroups.LICENSED_STUDIES};
        GROUPS.put("SwamiAccDist", stDefinition);
        GROUPS.put("SwamiVolume", stDefinition);
        GROUPS.put("SwamiConvolution", stDefinition);
        GROUPS.put("SwamiLaguerreTrend", stDefinition);
        GROUPS.put("SwamiRelativePerformance", stDefinition);
        GROUPS.put("SwamiVolatility", stDefinition);
        GROUPS.put("SwamiIntradayFisher", stDefinition);
        GROUPS.put("SwamiIntradayImpulse", stDefinition);
        GROUPS.put("SwamiIntradayVolume", stDefinition);
        GROUPS.put("SwamiPredict", stDefinition);
        GROUPS.put("SwamiSwingWave", stDefinition);
        // SwamiMarketMode gets a copy with the stocks and commodities group appended, giving four
        // groups while the shared array keeps its three.
        List<StudiesGroup> swamiAndCommodities = new ArrayList<StudiesGroup>(Arrays.asList(stDefinition));
        swamiAndCommodities.add(StudiesGroups.STOCKS_N_COMMODITIES_STUDIES);
        GROUPS.put("SwamiMarketMode", swamiAndCommodities.toArray(new StudiesGroup[swamiAndCommodities.size()]));

        GROUPS.put("Comparison", new StudiesGroup[]{StudiesGroups.UPPER_STUDIES});

        // These two studies are placed only in the hidden group.
        GROUPS.put("thinkBackPL", new StudiesGroup[]{StudiesGroups.HIDDEN_GROUP});
        GROUPS.put("MonkeyBarsExpanded", new StudiesGroup[]{StudiesGroups.HIDDEN_GROUP});

        GROUPS.put("PivotPoints", new StudiesGroup[]{
                StudiesGroups.UPPER_STUDIES,
                StudiesGroups.TREND_STUDIES,
                StudiesGroups.SUPPORT_AND_RESISTANCE_STUDIES});

        GROUPS.put("PMC", new StudiesGroup[]{
                StudiesGroups.LOWER_STUDIES,
                StudiesGroups.JOHN_PERSONS_STUDIES,
                StudiesGroups.LICENSED_STUDIES});
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private PermissionUtils() {
        // nothing to do
    }

    /**
     * Add person permission for study. Name of study should be one of {@link #PERMISSION_BASED_STUDIES}
     * @param studyName is name of study for with should be added permission
     * @throws IllegalArgumentException if trying add permission for free study
     */
    public static void addPermission(String studyName) {
        // The check runs before any state changes, so a rejected name leaves the permissions and
        // the menu untouched.
        if (!PERMISSION_BASED_STUDIES.contains(studyName)) {
            throw new IllegalArgumentException("Try to add permission for free study");
        }
        HAS_PERMISSION.add(studyName);
        // The menu receives the groups looked up for this name, which may be null if GROUPS has no
        // entry for it.
        StudiesMenu.addStudyWithPermission(studyName, GROUPS.get(studyName));
    }

    /**
     * Clear all permission (except studies which are closed source).
     */
    public static void clearPermissions() {
        // removing all studies from edit list except studies which are closed source
        Iterator<String> hasPermIterator = HAS_PERMISSION.iterator();
        // Entries are removed through the iterator while the loop walks the same collection.
        while (hasPermIterator.hasNext()) {
            String studyName = hasPermIterator.next();
            // Closed-source studies keep both their permission and their menu entry.
            if (CLOSED_SOURCE.contains(studyName)) {
                continue;
            }
            StudiesMenu.removeStudyWithPermission(studyName, GROUPS.get(studyName));
            hasPermIterator.remove();
        }

        // removing all classes of protected studies from cache except studies which are closed source
        Class<? extends LanguageStrategy> lang = IASMClassGeneratorFactory.getFactory().getStudyStrategy().getClass();
        log.debug("uses " + lang.getName());
        for (String name : PERMISSION_BASED_STUDIES) {
            if (CLOSED_SOURCE.contains(name)) {
                continue;
            }
            ScriptDefinition definition = GuiUtils.getPreDefinedStudyByName(name);
            // The throw ends the loop partway through: permissions and menu entries are already
            // removed, and so are cache entries for names handled before this one.
            if (definition == null) {
                throw new NullPointerException("no essence for " + name);
            }
            // The key is made of the predefined study's name, its body and the strategy class.
            ScriptCache.remove(new ScriptCache.CacheKey(definition.getName(), definition.getBody(), lang));
        }
    }

    /**
     * Returns list of byte-code of given ScriptEssence
     *
     * @param essence for which is necessary to load byte code
     * @return list of byte code with first element as byte code of main class
     * others elements of list will be performed as byte code of inner classes
     * @throws IllegalStateException in case if person has no permission for protected
     * studies.
     */
    public static List<byte[]> getByteCode(ScriptEssence essence) {
        // Access is checked before any resource is read.
        if (!hasPermission(essence.getName())) {
            throw new IllegalStateException("Byte code can't be loaded. Has no permission.");
        }
        if (files == null) {
            // The index is read only on the first call; later calls reuse the list.
            listFiles();
        }
        String className = essence.createClassName();
        List<byte[]> result = new ArrayList<byte[]>();
        // The main class always comes first, so for class name "Foo" the first element holds the
        // bytes of "Foo.class".
        result.add(getByteCode(className + SUFFIX));
        for (String name : files) {
            // The length test leaves out the main file itself: for "Foo", "Foo.class" has length 9
            // and is skipped, while "Foo$1.class" has length 11, which is more than 9, and is
            // added.
            if (name.startsWith(className) && name.length() > className.length() + SUFFIX.length()) {
                result.add(getByteCode(name));
            }
        }
        if (result.isEmpty()) {
            throw new IllegalStateException("Byte code can't be loaded. Internal error.");
        }
        return result;
    }

    private static void listFiles() {
        files = new LinkedList<String>();
        BufferedReader input = null;
        try {
            // The name has no leading '/', so it is resolved in this class's own package.
            InputStream is = PermissionUtils.class.getResourceAsStream("index.ts");
            input = new BufferedReader(new InputStreamReader(is));
            // Reading stops as soon as the reader reports that no more input is ready.
            while (input.ready()) {
                String line = input.readLine();
                // Only lines ending in ".class" are kept, with everything up to the last '/'
                // removed, so "a/b/Foo$1.class" becomes "Foo$1.class".
                if (line.endsWith(SUFFIX)) {
                    files.add(line.substring(line.lastIndexOf('/') + 1, line.length()));
                }
            }
        } catch (IOException e) {
            // The list was already set before reading began, so after this exception files is
            // non-null and holds only the names read so far.
            throw new IllegalStateException("IOException: try to list classess of precompiled studies");
        } finally {
            // Closing happens on every path, and a failure to close is only logged.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                log.error("IOException: try to close input stream", e);
            }
        }
    }

    private static byte[] getByteCode(String fileName) {
        InputStream stream = PermissionUtils.class.getResourceAsStream(DIRECTORY + fileName);
        // The array starts empty; if a read fails, the bytes gathered so far are returned and the
        // error is only logged.
        byte[] result = new byte[0];
        try {
            byte[] buf = new byte[8 * 1024];
            int len;
            // Each chunk grows the array by copying the old bytes and then the new ones; for a
            // 10000-byte file, the first pass yields 8192 bytes and the second yields 10000.
            while((len = stream.read(buf)) > 0) {
                byte[] res = new byte[result.length + len];
                System.arraycopy(result, 0, res, 0, result.length);
                System.arraycopy(buf, 0, res, result.length, len);
                result = res;
            }
        } catch (IOException e) {
            log.error("IOException: try to read from " + fileName, e);
        } finally {
            try {
                // The stream is closed whether or not reading succeeded.
                stream.close();
            } catch (IOException e) {
                log.error("IOException: try to close input stream", e);
            }
        }
        return result;
    }
}

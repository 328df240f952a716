/*
 * Study picker on top of ThinkScriptSelector. It turns the study groups into name-sorted
 * categories and checks typed names against predefined and user-defined studies. It also shows a
 * web-reference balloon and/or a local hint popup for predefined studies. All fields are set
 * before init(selected), so any override it reaches finds them populated.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.script.HintsHelper;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JComponent;

public class StudySelector extends ThinkScriptSelector<ScriptEssence> {

    private static final String LOOKUP_A_STUDY = LocalizerHook.getString_u("toschart.thinkscript.gui.StudySelector.LookupAStudy", "Lookup a study...");
    private static final String USER_DEFINED_STUDIES = LocalizerHook.getString_u("toschart.thinkscript.gui.StudySelector.UserDefinedStudies", "User Defined Studies");

    /**
     * A private copy in case-sensitive natural order, unlike the case-insensitive sets that filter
     * builds.
     */
    protected final Set<String> userDefinedStudies = new TreeSet<>();

    private final StudiesGroups studiesGroups;
    private final Set<String> predefinedStudies;
    private final LanguageStrategy languageStrategy;

    public StudySelector(StudiesGroups studiesGroups,
                         String selected,
                         Set<String> userDefinedStudies,
                         LanguageStrategy languageStrategy,
                         ThinkScriptLafOwner lafOwner) {
        super(lafOwner);
        this.languageStrategy = languageStrategy;
        this.userDefinedStudies.addAll(userDefinedStudies);
        this.studiesGroups = studiesGroups;
        // Unfiltered by allowStudyInWizard, so isValidItem accepts a predefined study even when it
        // is hidden from every category.
        this.predefinedStudies = studiesGroups.getGroup(StudiesGroups.ALL_STUDIES_GROUP_NAME);
        init(selected);
    }

    @Override
    protected Map<String, Set<String>> getCategories() {
        // TreeMap orders categories by name, and the localized user-defined label is sorted in
        // among the group names.
        Map<String, Set<String>> categories = new TreeMap<>();
        for (String group : studiesGroups.getGroupNames()) {
            // Hidden groups and the stored user-defined group are skipped; user-defined studies
            // come from the constructor's set instead.
            if (StudiesMenu.isHiddenGroup(group) || StudiesMenu.USER_DEFINED.equals(group)) {
                continue;
            }
            SortedSet<String> groupedStudies = filter(languageStrategy, studiesGroups.getGroup(group));
            categories.put(group, groupedStudies);
        }
        // An empty user-defined set adds no category at all.
        if (!userDefinedStudies.isEmpty()) {
            categories.put(USER_DEFINED_STUDIES, userDefinedStudies);
        }
        return categories;
    }

    private static SortedSet<String> filter(LanguageStrategy languageStrategy, SortedSet<String> group) {
        // With case-insensitive order, names that differ only in case, such as "RSI" and "rsi",
        // become one entry, and the first one added is kept.
        SortedSet<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (String studyName : group) {
            if (!languageStrategy.allowStudyInWizard(studyName)) {
                continue;
            }
            result.add(studyName);
        }
        return result;
    }

    @Override
    protected String getLookupTitle() {
        return LOOKUP_A_STUDY;
    }

    @Override
    protected boolean isValidItem(String item) {
        return predefinedStudies.contains(item) || userDefinedStudies.contains(item);
    }

    @Override
    public ScriptEssence findHintModel() {
        // Looks up predefined studies only; a user-defined name or a study with neither kind of
        // hint gives null.
        ScriptEssence study = GuiUtils.getPreDefinedStudyByName(getSelectedName());
        boolean containsHint = study != null &&
                (HintsHelper.containsHint(study) || WebReferenceHintUtilities.containsWebReferenceHint(study));
        return containsHint ? study : null;
    }

    @Override
    public void showHint(JComponent parent, ScriptEssence scriptEssence, MouseEvent e, String thinkscriptReferenceUrl) {
        if (scriptEssence == null) {
            return;
        }
        // Anchors the popup at the parent's right edge, halfway down, in screen coordinates.
        Point point = new Point(parent.getLocationOnScreen().x + parent.getWidth(), parent.getLocationOnScreen().y + parent.getHeight() / 2);
        // A study with both a web-reference hint and a StudyHint shows both popups at the same
        // point.
        if (WebReferenceHintUtilities.containsWebReferenceHint(scriptEssence)) {
            BalloonPopupBuilder popupBuilder = getLafOwner().getComponentFactory().createBalloonPopupBuilder();
            String link = WebReferenceHintUtilities.composeScriptReferencePath(scriptEssence, thinkscriptReferenceUrl);
            popupBuilder.withOwner(parent)
                    .withLink(link)
                    .withHeader(scriptEssence.getName())
                    .withFont(getLafOwner().getThinkScriptLaf().getControlsFont())
                    .withPointToShow(point)
                    .build().show(4);
        }
        // Without a local hint, only the balloon, if any, is shown.
        StudyHint studyHint = HintsHelper.getHint(scriptEssence);
        if (studyHint == null) {
            return;
        }
        HintsHelper.popupHintWindow(parent, point, scriptEssence.getName(), studyHint, getLafOwner());
    }

    @Override
    protected String getNoSearchGroupName() {
        return StudiesGroups.ALL_STUDIES_GROUP_NAME;
    }
}

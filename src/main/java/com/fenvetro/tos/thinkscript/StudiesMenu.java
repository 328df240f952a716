/*
 * Holds process-wide study groups and a map from group name to menu items, built lazily. The first
 * public call builds a "Source Code" group from every listed study that has source and is not
 * hidden, then fills STUDY_GROUPS_TREE for each group that is not hidden. Later add and remove
 * calls change INSTANCE and rebuild the tree entry only for groups that INSTANCE reports as
 * changed. The user-defined initializers add a whole set and rebuild that group's entry.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.studies.StudiesGroup;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.thinkscript.studies.StudyFilter;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * thinkScript studies groups API
 */
public class StudiesMenu {

	public static final String SOURCE_CODE = LocalizerHook.getString_u("toschart.thinkscript.StudiesMenu.SourceCode", "Source Code");
	
	public static final String USER_DEFINED = LocalizerHook.getString_u("toschart.thinkscript.StudiesMenu.UserDefined", "User Defined");
	
	public static final String USER_DEFINED_CANDLESTICK_PATTERNS = LocalizerHook.getString_u("toschart.thinkscript.StudiesMenu.UserDefinedCandlestickPatterns", "User Defined Patterns");

	public static final Map<String, Object> STUDY_GROUPS_TREE = new TreeMap<String, Object>();
	
	public static final StudiesGroups INSTANCE = StudiesGroups.createStudyGroup(StudyFilter.ANY);
	public static final StudiesGroups INSPECTOR_STUDIES_GROUPS = StudiesGroups.createStudyGroupForInspector(StudyFilter.ANY);	
	
	/**
	 * Volatile so the unlocked read in initializeIfNeeded sees the value written inside the lock.
	 * It is set last, so no thread skips initialization before the tree is filled.
	 */
	private static volatile boolean isInitialized = false;
	
	private static void initializeIfNeeded() {
		if ( !isInitialized ) {
			initializeSync();
		}
	}
	
	private static synchronized void initializeSync() {
		// Checked again under the lock because two threads can both pass the unlocked check; only
		// the first builds the groups.
		if ( !isInitialized ) {
			// create "Source code" group
			Set<String> withSource = new TreeSet<String>();
			Set<String> allStudies = INSTANCE.getGroup(StudiesGroups.ALL_STUDIES_GROUP_NAME);
			for ( String studyName : allStudies ) {
				// A study joins "Source Code" only if HAS_SOURCE accepts it and SHOULD_BE_HIDDEN
				// rejects it.
				if (StudiesGroups.HAS_SOURCE.accept(studyName) && !StudiesGroups.SHOULD_BE_HIDDEN.accept(studyName))		
					withSource.add(studyName);	
			}	
			INSTANCE.addStudies(SOURCE_CODE, withSource);

			// hidden groups are not put into the tree
			for ( String groupName : INSTANCE.getGroupNames() ) {
				if ( !isHiddenGroup(groupName) ) {
					splitGroup(groupName);
				}		
			}		

			isInitialized = true;
		}
	}
	
	public static boolean isHiddenGroup(String name) {
		// Exact, case-sensitive name match against each hidden group.
		for ( StudiesGroup group : StudiesGroups.STUDIES_HIDDEN_GROUPS ) {
			if ( group.getName().equals(name) )
				return true;
		}
		return false;
	}
	
	private StudiesMenu() {}

	private static void splitGroup(String groupName) {
		Set<String> group = INSTANCE.getGroup(groupName);
		Object grp;
		// Groups of 30 or more names are split by GuiUtils.splitList, and smaller ones are stored
		// as a flat Object[]. A 29-name group stays an array while a 30-name one is split, so
		// readers of the tree must handle both value shapes.
		if ( group.size() >= 30 ) {
			grp = GuiUtils.splitList(group);
		} else {
			grp = group.toArray();
		}
		// put replaces any earlier entry, so calling this again rebuilds the group's entry.
		STUDY_GROUPS_TREE.put(groupName, grp);
	}
	
	public static Collection<String> getGroupNames() {
		initializeIfNeeded();
		return INSTANCE.getGroupNames();
	}	
	
	public static Set<String> getGroupByName(String groupName) {
		initializeIfNeeded();		
		return INSTANCE.getGroup(groupName);
	}
	
	private static void updateGroup(String groupName, String studyName, boolean add) {
		boolean updated = INSTANCE.updateGroup(groupName, studyName, add);
		// The tree entry is rebuilt only when INSTANCE reports that the group changed.
		if ( updated ) {
			splitGroup(groupName);
		}	
	}

	public static void removeUserDefinedStudy(String name) {	
		initializeIfNeeded();
		updateGroup(USER_DEFINED, name, false);
	}
	
	public static void addStudyWithPermission(String studyName, StudiesGroup[] groups) {
		// Throws before initialization or any group change.
		if ( groups == null )
			throw new NullPointerException("groups for " + studyName);
		initializeIfNeeded();
		
		// A hidden study is passed add=false, so it is removed from the all-studies group rather
		// than added; its named groups still receive it below.
		updateGroup(StudiesGroups.ALL_STUDIES_GROUP_NAME, studyName, !StudiesGroups.SHOULD_BE_HIDDEN.accept(studyName));
		
		for ( StudiesGroup group : groups )
			updateGroup(group.getName(), studyName, true);
	}
	

	public static void removeStudyWithPermission(String studyName, StudiesGroup[] groups) {	
		initializeIfNeeded();
		
		updateGroup(StudiesGroups.ALL_STUDIES_GROUP_NAME, studyName, false);
		
		for ( StudiesGroup group : groups )
			updateGroup(group.getName(), studyName, false);
	}

	public static void initUserDefinedStudies(Set<String> studies) {
		initializeIfNeeded();
		INSTANCE.addStudies(USER_DEFINED, studies);
		// splitGroup rebuilds the tree entry from the enlarged set.
		splitGroup(USER_DEFINED);
	}
	
	public static void initUserDefinedCandlestickPatterns(Set<String> patterns) {		
		initializeIfNeeded();
		INSTANCE.addStudies(USER_DEFINED_CANDLESTICK_PATTERNS, patterns);
		splitGroup(USER_DEFINED_CANDLESTICK_PATTERNS);
	}
	
}

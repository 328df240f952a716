/*
 * Shows a completion popup for the script text control, built on a Swing combo-box popup whose
 * model mirrors a filtered view of candidate names. The constructor gathers keywords, declares,
 * functions, constants and study names into case-insensitive sorted sets, and initLists merges the
 * per-editor ones into a master list. Typing reaches it through addNewCharacter and
 * removeLastCharacter, and the timer through actionPerformed; each path rebuilds the prefix,
 * filters in doFiltering and then either shows the list or a separate "No suggestions" popup.
 * insertText writes only the untyped remainder of the chosen item through the editor popup and
 * then resets everything with refresh.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.gui.widgets.CustomListCellRendererUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.SyntaxUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.data.InputsHelper;
import com.fenvetro.tos.thinkscript.functions.Declare;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ConstantProvider;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.thinkscript.studies.limited.PermissionHolder;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.StudiesLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * AutoComplete class allows to hint user with various names: keywords, declares,
 * functions, constants and study names.
 */
public class AutoComplete extends BasicComboPopup implements ActionListener {
    private static final String NO_SUGGESTIONS = LocalizerHook.getString_u("toschart.thinkscript.gui.AutoComplete.NoSuggestions", "No suggestions");

    // Collecting the current word typed.
    private String prefix;
    // Part of the typed word before the dot "." symbol.
    private String before;
    // Keywords, declares, user tokens, functions and constants, sorted.
    private final Set<String> list = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    // This set is used to cache the list of predefined studies.
    private static final Set<String> studiesList = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    // This set is used to cache the list of user defined studies.
    private final Set<String> userDefinedStudiesList;
    // This set is used to cache the list of constants.
    private static final Set<String> constantsList = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    // This set is used to cache the list of functions.
    private final Set<String> functionsList = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    // This set is used to cache the list of declares.
    private final Set<String> declaresList = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * The filtered subset currently offered; refreshBoxList copies it into the combo model in the
     * same order, so a combo index equals a position in this set.
     */
    private final Set<String> listFoView = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private static final String SPACE = " ";

    private final JPopupMenu noSuggestion;
    private final JComponent text_area;
    private final ScriptTextPane scriptEditor;
    private final EditorPopup editorPopup;

    /**
     * Stays NotEnabled until the no-suggestions popup is first shown. hideNoSuggestions resets it to
     * NotEnabled; only a focus loss while Visible moves it to Hidden, and only Hidden lets the popup
     * reappear on focus gain.
     */
    private PopupStatus noSuggestionStatus;

    // all possible state of No suggestion popup
    public enum PopupStatus {
        /**
         * The no-suggestions popup is hidden and will not come back on focus gain.
         */
        NotEnabled,
        /**
         * The no-suggestions popup was positioned and made visible.
         */
        Visible,
        /**
         * Hidden only because the text control lost focus, so the next focus gain shows it again.
         */
        Hidden
    }

    private static final int WIDTH = 200;
    /**
     * Caps the visible rows of the list and is also the step used by the page selection methods.
     */
    private static final int MAX_ROW = 10;

    /**
     * Fires actionPerformed after EditorPopup.DELAY; started and stopped from outside through
     * timerStart and timerStop.
     */
    private final Timer timer;

    public AutoComplete(ScriptTextPane scriptEditor, EditorPopup editorPopup,
        Set<String> userDefinedStudies,
        IFunctionProvider functionProvider, ThinkScriptLafOwner lafOwner) {
        // The popup draws its list from this combo box, and the DefaultComboBoxModel type is what
        // lets refreshBoxList cast the model and rebuild it.
        super(new JComboBox<>(new DefaultComboBoxModel()));

        this.scriptEditor = scriptEditor;
        prefix = "";
        this.editorPopup = editorPopup;

        text_area = scriptEditor.getTextControl();
        noSuggestion = new JPopupMenu();

        noSuggestion.add(NO_SUGGESTIONS);
        noSuggestion.pack();
        noSuggestionStatus = PopupStatus.NotEnabled;
        // Keeps the no-suggestions popup in step with focus: it is hidden while the editor is
        // unfocused and shown again on return only if focus loss was what hid it.
        text_area.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                if (canEnableNoSuggestionPopup())
                    showNoSuggestions();
            }

            public void focusLost(FocusEvent e) {
                if (isShowingNoSuggestionPopup()) {
                    hideNoSuggestions();
                    // Must follow hideNoSuggestions, which resets the status to NotEnabled; in the
                    // other order focusGained would never see Hidden.
                    changeNoSuggestionStatus(PopupStatus.Hidden);
                }
            }
        });

        comboBox.setRenderer(new CompleteCellRenderer(lafOwner));
        setBorder(UIManager.getBorder("List.border"));

        pack();

        // Add all the next lists to cache
        studiesList.addAll(StudiesMenu.getGroupByName(StudiesGroups.ALL_STUDIES_GROUP_NAME));
        // The study and constant sets are static and shared by every instance; each construction
        // adds to them again, and the set drops duplicates, so this filtering runs on each
        // construction.
        studiesList.removeAll(StudiesGroups.HIDDEN_GROUP.getStudies());
        studiesList.removeAll(StudiesGroups.COMPARISON_STUDIES.getStudies());

        // User defined studies are kept in their own list.
        if (StudiesMenu.getGroupNames().contains(StudiesMenu.USER_DEFINED)) {
            // Removing user-defined studies here keeps them only in userDefinedStudiesList, so the
            // renderer picks the user-defined icon for them instead of the predefined one.
            studiesList.removeAll(StudiesMenu.getGroupByName(StudiesMenu.USER_DEFINED));
        }

        userDefinedStudiesList = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // A copy taken once, so studies the caller adds later do not show up in this instance.
        userDefinedStudiesList.addAll(userDefinedStudies);

        for (FunctionImpl functionRecord : functionProvider.getAllFunctionRecords()) {
            if (!functionRecord.isHiddenSystem())
                functionsList.add(functionRecord.getOrginalMethodName());
        }

        Map<String, ConstantRecord> constants = ConstantProvider.INSTANCE.getConstantMap();
        for (ConstantRecord record : constants.values()) {
            if (!record.isHidden())
                constantsList.add(record.getConstantName());
        }

        Declare[] declares = Declare.getDeclares();
        for (Declare record : declares) {
            if (!record.isHidden())
                declaresList.add(record.getName());
        }

        initLists();
        comboBox.addActionListener(new ComboBoxActionListener());

        timer = new Timer(EditorPopup.DELAY, this);
    }

    /**
     * @param studyName study name
     * @return a list of all available plots
     */
    private static List<String> getStudyPlots(String studyName) {
        // Plot names come from compiling the study body, so every call compiles anew; an unknown
        // study name throws instead of returning an empty list.
        String body = ThinkScriptUtils.getPreDefinedStudyScriptBody(studyName);
        if (body == null) {
            throw new IllegalArgumentException("No study: " + studyName);
        }

        GenerationResult result = ThinkScriptCompilingHelper.getClass(
            studyName, body,
            ThinkScriptCompilingHelper.SCANNER_STRATEGY,
            PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION
        );

        List<String> spnames = new ArrayList<>();
        for (String pname : result.getPlotNames()) {
            pname = maybeQuotesAroundPlotName(pname);
            spnames.add(pname);
        }

        return spnames;
    }

    /**
     * Quote the input string if it starts with a digit or contains non-word char(s)
     * @param inName input string
     * @return quoted inName or the inName without modification
     */
    private static String maybeQuotesAroundPlotName(String inName) {
        // Matches a leading digit or any non-word character anywhere: "2Up" and "Upper Band" get
        // quoted, "UpperBand" is returned unchanged.
        Pattern pattern = Pattern.compile("^\\d|[\\W]");
        Matcher m = pattern.matcher(inName);
        if (m.find())
            inName = InputsHelper.quote(inName);
        return inName;
    }

    /**
     * Rebuilds the master list and resets the view to all of it; user tokens are read from the
     * editor again each time, so names the user declared since the last refresh appear. Study
     * names are not part of this list; only doFiltering adds them.
     */
    private void initLists() {
        list.clear();
        listFoView.clear();
        list.addAll(ScriptSuite.KeyWords.getAllKeyWords());
        list.addAll(declaresList);
        list.addAll(scriptEditor.getAllUserTokenImages());
        list.addAll(functionsList);
        list.addAll(constantsList);

        listFoView.addAll(list);
        refreshBoxList();
    }


    /**
     * The popup height follows the entry count up to MAX_ROW: 3 entries give a 3-row popup, 25
     * entries give 10 rows with scrolling.
     */
    private void refreshBoxList() {
        ((DefaultComboBoxModel) comboBox.getModel()).removeAllElements();
        for (String s : listFoView)
            ((DefaultComboBoxModel) comboBox.getModel()).addElement(s);
        int rows = Math.min(listFoView.size(), MAX_ROW);
        scroller.setPreferredSize(new Dimension(WIDTH, getPopupHeightForRowCount(rows)));
        comboBox.repaint();
        pack();
    }

    /**
     * Only the part of the item past what the user typed is inserted. With "color.r" typed, before
     * is "color" and prefix "r"; for "Color.RED" the skip is 1 + 5 + 1 = 7, inserting "ED". For a
     * study plot such as "UpperBand" after "bbands.up", the item does not start with before, so
     * only 2 characters are skipped and "perBand" is inserted.
     */
    protected void insertText() {
        if (comboBox.getSelectedItem() == null) {
            refresh();
            return;
        }
        String item = comboBox.getSelectedItem().toString();
        int beginIndex = prefix.length();
        int beforeLengths = item.toLowerCase().startsWith(before.toLowerCase()) ? before.length() : 0;
        if (beforeLengths > 0 && item.indexOf('.') != -1) {
            beginIndex += beforeLengths + 1;
        }
        editorPopup.insert(item.substring(beginIndex));
        refresh();
    }

    /**
     * Stops the editor popup timers first; a null location leaves the list hidden, and the
     * no-suggestions popup is hidden whenever the text control is on screen.
     */
    protected void showAutoComplete() {
        editorPopup.allTimersStop();
        if (text_area.isShowing()) {
            Point p = editorPopup.getLocationPopup(this);
            if (p != null) {
                show(text_area, p.x, p.y);
            }
            hideNoSuggestions();
        } else {
            hideAutoComplete();
        }
    }

    protected void hideAutoComplete() {
        editorPopup.allTimersStop();
        setVisible(false);
    }

    protected void showNoSuggestions() {
        editorPopup.allTimersStop();
        if (text_area.isShowing()) {
            Point p = editorPopup.getLocationPopup(noSuggestion);
            if (p != null) {
                // The location from the editor popup is taken relative to the text control, while
                // JPopupMenu.setLocation works in screen coordinates, so the control's screen
                // origin is added.
                int positionTextAreaX = (int) text_area.getLocationOnScreen().getX();
                int positionTextAreaY = (int) text_area.getLocationOnScreen().getY();
                noSuggestion.setLocation(p.x + positionTextAreaX, p.y + positionTextAreaY);
                noSuggestion.setVisible(true);
                // The status becomes Visible only when the popup was actually placed, which is
                // what the focus listener relies on.
                changeNoSuggestionStatus(PopupStatus.Visible);
            }
        } else {
            hideNoSuggestions();
        }
    }

    public void hideNoSuggestions() {
        editorPopup.allTimersStop();
        noSuggestion.setVisible(false);
        changeNoSuggestionStatus(PopupStatus.NotEnabled);
    }

    /**
     * The timer callback: it resets state, then reads the word at the caret afresh; passing false
     * means an empty result closes the popups instead of showing "No suggestions".
     */
    public void actionPerformed(ActionEvent e) {
        refresh();
        viewCompletePopup(false);
    }

    void viewCompletePopup(boolean b) {
        // A text pane without a UI cannot give caret geometry, so the timers are stopped and
        // nothing is shown.
        if (scriptEditor.getTextPane().getUI() == null) {
            editorPopup.allTimersStop();
            return;
        }
        editorPopup.setCaretPosition(scriptEditor.getCaretPosition());
        // The prefix is rebuilt from the document text left of the caret rather than from
        // keystrokes, so it can hold a dotted "name.part" that doFiltering later splits.
        prefix = SyntaxUtils.getLeftWithoutParenContents(scriptEditor.getText(), scriptEditor.getCaretPosition());
        updateFilter(b);
    }

    private void updateFilter(boolean isShowNoSuggestions) {
        doFiltering();

        // Callers driven by typing pass true so an empty match is reported; the timer path passes
        // false and stays silent. A non-empty match always selects its first entry.
        if (listFoView.size() <= 0) {
            hideAutoComplete();
            if (isShowNoSuggestions)
                showNoSuggestions();
            else
                hideNoSuggestions();

        } else {
            showAutoComplete();
            setSelect(0);
        }
    }

    private void setSelect(int index) {
        comboBox.setSelectedIndex(index);
    }

    protected void refresh() {
        prefix = "";
        initLists();
        hideAutoComplete();
        hideNoSuggestions();
    }

    private void addToViewList(Collection<String> fromList) {
        for (String s : fromList) {
            // Entries are lowercased and compared with the prefix, which doFiltering has already
            // lowercased; an empty prefix matches every entry.
            if (s.toLowerCase().startsWith(prefix)) {
                listFoView.add(s);
            }
        }
    }

    // Filtering suggestion list.
    private void doFiltering() {
        // Splits the lowercased word at its first dot: "Color.re" gives before "color" and prefix
        // "re". Without a dot every source is searched; constants are already in list, and the set
        // drops the duplicates.
        prefix = prefix.toLowerCase();
        listFoView.clear();

        int i = prefix.indexOf('.');
        before = "";
        if (i != -1) {
            before = prefix.substring(0, i);
            prefix = prefix.substring(i + 1, prefix.length());
        }
        if (i == -1) {
            addToViewList(list);
            addToViewList(studiesList);
            addToViewList(userDefinedStudiesList);
            addToViewList(constantsList);
        } else {
            int iStart = before.indexOf('(');
            int iEnd = before.indexOf(')');
            String beforeStripped = "";
            // Drops a parenthesized argument part so the study name can be matched: "bbands(20)"
            // becomes "bbands". If either parenthesis is missing, they are out of order, or "(" is
            // the first character, before stays as it is.
            if (iStart > -1 && iEnd > -1 && iStart < iEnd) {
                beforeStripped = before.substring(0, iStart);
            }
            if (!beforeStripped.isEmpty()) {
                before = beforeStripped;
            }

            // A name before the dot that matches a predefined study (e.g. "BBands.Up") suggests that study's plots.
            for (String s : studiesList) {
                // Plot names are not lowercased, but addToViewList lowercases each one before
                // comparing it with the prefix.
                if (s.equalsIgnoreCase(before)) {
                    addToViewList(getStudyPlots(s));
                }
            }

            for (String s : constantsList) {
                // before is matched as a prefix, so "col" also picks up "Color.RED"; the remaining
                // text is checked just past the constant's first dot, and a constant with no dot
                // is checked from its start.
                if ((s.toLowerCase().startsWith(before)
                    && s.toLowerCase().startsWith(prefix, s.indexOf('.') + 1))) {
                    listFoView.add(s);
                }
            }

            // When nothing after the dot matched, the master list filtered by the post-dot prefix
            // alone is offered.
            if (listFoView.isEmpty()) {
                addToViewList(list);
            }
        }
        refreshBoxList();
    }

    /**
     * return true if used complete popup
     *
     * @return true if used complete popup
     */
    protected boolean isUsedCompletePopup() {
        return (isVisible() && isShowing());
    }

    protected boolean isUsedSuggestionPopup() {
        return (noSuggestion.isVisible() && noSuggestion.isShowing());
    }

    protected boolean isShowingNoSuggestionPopup() {
        return (noSuggestionStatus == PopupStatus.Visible);
    }

    protected void changeNoSuggestionStatus(PopupStatus stat) {
        noSuggestionStatus = stat;
    }

    protected boolean canEnableNoSuggestionPopup() {
        return (noSuggestionStatus == PopupStatus.Hidden);
    }

    /**
     * Identifier characters and the dot extend the word only while the list is up and "No
     * suggestions" is not; before is joined back on because doFiltering split it off. With before
     * "color", prefix "r" and 'e' typed, the new word is "color.re". Any other key closes
     * everything.
     */
    protected void addNewCharacter(Character character) {
        if (isUsedCompletePopup() && !isUsedSuggestionPopup() && (Character.isDigit(character)
            || Character.isLetter(character) || character.equals('_') || character.equals('.'))) {
            prefix = (before.isEmpty() ? "" : before + ".") + prefix + character;
            updateFilter(true);
        } else {
            refresh();
        }
    }

    protected void removeLastCharacter() {
        // Only the part after the dot is shortened, and an already empty prefix closes the popups
        // rather than stepping back over the dot.
        if ((!isUsedCompletePopup() && !isUsedSuggestionPopup()) || prefix.length() == 0 || prefix.equals(SPACE)) {
            refresh();
        } else {
            prefix = prefix.substring(0, prefix.length() - 1);
            updateFilter(true);
        }
    }

    // switching current edit complete item.
    // page moves select by MAX_ROW(10) suggestions.

    protected void selectPageDown() {
        int index = comboBox.getSelectedIndex();
        // Clamps to the last entry: with 25 entries, index 20 moves to 24 rather than 30.
        setSelect((index + MAX_ROW) < listFoView.size() ? index + MAX_ROW : listFoView.size() - 1);
    }

    protected void selectPageUp() {
        int index = comboBox.getSelectedIndex();
        // Index 12 moves to 2, while anything up to 10 lands on 0.
        setSelect((index - MAX_ROW) > 0 ? index - MAX_ROW : 0);
    }

    protected void selectDown() {
        int index = comboBox.getSelectedIndex();
        setSelect((index + 1) < listFoView.size() ? index + 1 : listFoView.size() - 1);
    }

    protected void selectUp() {
        int index = comboBox.getSelectedIndex();
        // Moving up from 0 gives -1, which clears the selection; insertText then finds no selected
        // item and simply refreshes.
        setSelect(index >= 0 ? index - 1 : index);
    }

    /**
     * Stop timer.
     */
    public void timerStop() {
        timer.stop();
    }

    /**
     * Starts timer.
     */
    public void timerStart() {
        timer.start();
    }

    /**
     * Renders each entry as a label with a category icon inside a panel that carries the list's
     * selection colors.
     */
    private class CompleteCellRenderer extends JPanel implements ListCellRenderer {

        private final JLabel label = new JLabel();
        private static final int SIZE = 10;
        private final StudiesLookAndFeel studiesLaf;
        private final BaseIconsLookAndFeel iconsLaf;

        CompleteCellRenderer(ThinkScriptLafOwner lafOwner) {
            this.studiesLaf = lafOwner.getStudiesLookAndFeel();
            this.iconsLaf = lafOwner.getBaseIconsLookAndFeel();
            // SIZE is used as both gaps of the layout.
            setLayout(new BorderLayout(SIZE, SIZE));

            add(label, BorderLayout.CENTER);
        }

        Icon getIcon(String entity) {

            // The first matching category wins, so a name that is both a function and a study gets
            // the function icon, and closed-source studies are tested before the general
            // predefined study icon. Constants and names in no category get no icon.
            if (AutoComplete.this.functionsList.contains(entity)) {
                return studiesLaf.getPreDefinedScriptIcon();
            } else if (ScriptSuite.KeyWords.getAllKeyWords().contains(entity) ||
                AutoComplete.this.declaresList.contains(entity)) {
                return iconsLaf.getBulletIcon();
            } else if (AutoComplete.this.scriptEditor.getAllUserTokenImages().contains(entity)) {
                return studiesLaf.getUserDefinedScriptIcon();
            } else if (AutoComplete.this.userDefinedStudiesList.contains(entity)) {
                return studiesLaf.getUserDefinedScriptIcon();
            } else if (PermissionHolder.isClosedSource(entity)) {
                return studiesLaf.getClosedSourceScriptIcon();
            } else if (AutoComplete.studiesList.contains(entity)) {
                return studiesLaf.getPreDefinedScriptIcon();
            } else if (AutoComplete.constantsList.contains(entity)) {
                return null;
            }
            return  null;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected,
            boolean cellHasFocus) {
            String entity = value.toString();

            label.setHorizontalTextPosition(SwingConstants.RIGHT);
            label.setText(entity);
            label.setIcon(getIcon(entity));
            label.setFont(list.getFont());

            // Selection and focus colors are applied to the panel, and the label then copies its
            // foreground so the text matches the selected or unselected state.
            CustomListCellRendererUtil.processSelectionAndFocus(this, isSelected, list, cellHasFocus);
            label.setForeground(getForeground());

            return this;
        }
    }

    /**
     * ComboBoxActionListener puts the item picked in the combobox popup with the mouse
     * into {@link #scriptEditor}.
     * If the popup is not shown or no item is selected, it simply returns.
     */

    private class ComboBoxActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // 16 equals the left-button mask of InputEvent, so any action event whose modifiers
            // are not exactly that value, such as one with a modifier key held, is ignored here.
            if (e.getModifiers() != 16) {// only a left mouse button selection is handled
                return;
            }
            if ((isVisible() || isShowing()) && comboBox.getSelectedItem() != null) {
                insertText();
            }
        }
    }
}

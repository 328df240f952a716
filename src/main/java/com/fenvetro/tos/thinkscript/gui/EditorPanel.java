/*
 * Builds a script editor that can show either the current, editable script or a read-only stored
 * revision of it. The constructor creates two ModeContext bundles, each with its own ScriptEditor,
 * message area, line numbers, side panel and error split. SwitchablePanel card layouts flip
 * between them, and the modeContext field sends most public calls (text, compile, change state) to
 * whichever bundle is visible. When the panel is editable and a revisions provider is given, a
 * change-history bar loads revisions and their limits asynchronously and lets the user pick, label
 * and restore a revision. Subclasses must call createView before any mode switch, because
 * switching touches the side and north panels that it builds.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.gui.util.UIUtil;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ChartScriptRevisionInfo;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.ComplexityType;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.gui.editor.EditScriptTab;
import com.fenvetro.tos.thinkscript.gui.editor.panels.LeftSideLineAnnotationPanel;
import com.fenvetro.tos.thinkscript.gui.editor.panels.LineNumberAnnotationPanel;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DropDownButtonControl;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.widgets.balloon.BalloonPopup;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;
import com.fenvetro.toschart.widgets.shrinkable.CollapsibleButtonLogic;
import com.fenvetro.toschart.widgets.shrinkable.EvenlyWithSeparatorsLogic;
import com.fenvetro.toschart.widgets.shrinkable.GlueShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.HidingShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.NotShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutManager;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableSeparatorConstraints;
import com.fenvetro.toschart.widgets.shrinkable.VerticalAlignment;
import com.fenvetro.toschart.widgets.validation.PopupDocumentFilter;
import com.fenvetro.toschart.widgets.validation.ValidateLength;
import com.fenvetro.toschart.widgets.validation.Validator;
import com.fenvetro.util.Pair;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract class to hold content of think script editor.
 *
 * @param <S> Type of {@link JSplitPane} which contains editor (on the left) and side panel (on the right)
 */
public abstract class EditorPanel<S extends JSplitPane> extends JPanel implements EditScriptTab {
    public static final int BORDER_SIZE = 6;

    /**
     * Side length in pixels for the text control's initial and minimum size, so the editor area is
     * never given less than 200 by 200.
     */
    private static final int TEXT_SIZE = 200;
    /**
     * Card key shared by every SwitchablePanel. Each one registers exactly one current card and
     * one history card under these two names.
     */
    protected static final String CURRENT_CARD = "current";

    protected static final String HISTORY_CARD = "history";

    private static final String RESET_EDITOR_SETTINGS =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.ResetEditorSettings",
            "Do you really want to reset editor settings to default?");
    private static final String THINKSCRIPT_HELP_BUTTON_TEXT =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.ThinkscriptHelpButtonText",
            "Help on thinkScript");
    private static final String THINKSCRIPT_COMPLEXITY_BUTTON_COMPLEX_TEXT =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.ThinkscriptComplexComplexityButtonText",
            "Complex script, you may experience greater load times.");

    /**
     * Shown on the revisions dropdown whenever the current version is active and no revision is
     * selected.
     */
    static final String THINKSCRIPT_CURRENT_VERSION =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.CurrentVersion",
            "Current version");

    private static final String THINKSCRIPT_LOADING_HISTORY = StringConstants.LOADING;

    private static final String THINKSCRIPT_LOADING_ERROR =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.LoadingHistoryError",
            "Loading error");

    /**
     * The %s is filled with the selected revision's toString() when loading that revision takes
     * longer than the one-second timer in onRevisionSelected.
     */
    private static final String THINKSCRIPT_LOADING_REVISION =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.LoadingVersion",
            "Loading version %s ...");

    private static final String THINKSCRIPT_LOADING_REVISION_ERROR =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.LoadingVersionError",
            "Unable to load version. Please, try later.");

    private static final String THINKSCRIPT_CHANGES_HISTORY =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.ChangeHistory",
            "Change History:");

    /**
     * Compares rev2 to rev1, so larger creation times come first. Long.compare avoids the overflow
     * a subtraction could cause; creation times 200 and 100 sort as [200, 100].
     */
    private static final Comparator<ChartScriptRevisionInfo> NEWEST_FIRST =
        (rev1, rev2) -> Long.compare(rev2.getCreationTime(), rev1.getCreationTime());

    private static final String THINKSCRIPT_RESTORE =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.RestoreVersion",
            "Restore this version");

    /**
     * The %s receives the restored revision's creation time, formatted by DATE_FORMATTER.
     */
    private static final String THINKSCRIPT_RESTORE_WARNING =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.RestoreWarning",
            "Version %s has been restored. To discard this change, click Undo on toolbar.");

    private static final String SAVE_TAG_ERROR =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.SaveTagError",
            "Unable to add this label now. Please, try again later.");

    private static final String ADD_LABEL =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.AddLabel",
            "Add label:");

    private static final String ADD_LABEL_TOOLTIP =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.AddLabelTooltip",
            "Add label");

    /**
     * %1$d takes the tagged limit and %2$d the non-tagged limit, both read from the provider's
     * revision settings.
     */
    private static final String LIMITS_TEXT =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.LabelLimitsText",
            "<html>You can only have up to %1$d labeled versions.<br>In addition, " +
                "you can have up to %2$d unlabeled ones.<br>The system automatically replaces older unlabeled<br>" +
                "versions when this limit is reached.</html>");

    /**
     * %d is the tagged limit. This text is shown in the hover balloon only after
     * checkTaggedRevisionsLimit finds the limit reached.
     */
    private static final String LABELS_NUM_REACHED_LIMIT =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.LabelsNumReachedLimit",
            "<html>You can only store %d labeled script versions.<br>Consider removing an earlier label in the<br>" +
                "Change History drop-down list.</html>");


    public static final String SAVE_AS_NEW_SCRIPT =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.SaveAsNewScript",
            "Save as new script...");

    public static final String STUDY_SCRIPT_TYPE_LABEL =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.StudyScriptTypeLabel",
            "Study script");

    public static final String STRATEGY_SCRIPT_TYPE_LABEL =
        LocalizerHook.getString_u("toschart.thinkscript.gui.EditorPanel.StrategyScriptTypeLabel",
            "Strategy script");

    /// Context of the current (editable) version of the script.
    protected final ModeContext currentModeContext;


    /**
     * Read-only context that renders a selected revision. It is always built with editable false,
     * whatever the panel's own editable flag is.
     */
    protected final ModeContext historyModeContext;

    /**
     * The context currently on screen. Only switchToCurrentVersion and switchToHistoryVersion
     * reassign it, and getScriptBody, isChanged, applySettings and similar methods read it, so
     * their results depend on the active mode.
     */
    private ModeContext modeContext;


    /**
     * Null until createView runs. switchToCurrentVersion and switchToHistoryVersion dereference
     * it.
     */
    protected SwitchablePanel northPanel;

    /// Side panel [with certain sub-items].
    protected SwitchablePanel sidePanel;

    /// Contains editor (on the left) and side panel (on the right) and may be divided by movable vertical divider.
    protected final S editorAndSidePane;

    /// Contains editor (on the top) and error message panel (on the bottom) and may be divided by movable horizontal
    /// divider.
    protected final SwitchablePanel textAndErrorOutputPanel;

    private final ScriptRevisionsProvider scriptRevisionsProvider;

    private final Consumer<String> saveAsNewAction;

    /**
     * UUID of the revision most recently chosen. Async callbacks compare their own captured UUID
     * with it to drop results for a revision the user has already left. Switching to the current
     * version clears it.
     */
    private String lastSelectedRevisionUuid;

    /**
     * Revision shown in history mode, and null in current mode. After each reload of the list,
     * onRevisionsUpdated looks it up again by UUID.
     */
    private ChartScriptRevisionInfo selectedRevision;

    private final List<ScriptVersionChangeListener> scriptVersionListeners = new ArrayList<>();

    private AddLabelPanel addLabelPanel;

    /**
     * Set by checkTaggedRevisionsLimit. While it is true, the label button is disabled and
     * hovering over it shows the limit balloon.
     */
    private boolean taggedVersionsLimitReached;

    private final JButton restoreVersionBtn;

    private final JSeparator restoreVersionSeparator;

    private DropDownButtonControl scriptVersionsComboControl;

    /**
     * Stays 0 until the first successful revisions load copies it from the provider settings. It
     * is shown in the label tip text.
     */
    private int nonTaggedVersionsLimit;

    private int taggedVersionsLimit;

    /**
     * True only when the panel is editable and a provider exists. When it is false,
     * changeHistoryPanel, scriptVersionsComboControl and addLabelPanel are never created.
     */
    protected final boolean withChangesHistory;

    protected JPanel changeHistoryPanel;

    private final EditScriptOwner owner;

    private final boolean editable;

    private final ScriptEssence currentScript;

    private ThinkScriptLafOwner lafOwner;

    /**
     * List from the previous load, kept newest first. calculateLostTagRevisions compares the next
     * load against it.
     */
    private List<ChartScriptRevisionInfo> recentRevisions = Collections.emptyList();

    /**
     * Revisions whose tag disappeared between two loads. Each update drops members no longer
     * present, using equals, and adds newly untagged ones. Their UUIDs go to the dropdown menu
     * provider.
     */
    private final Set<ChartScriptRevisionInfo> binRevisions = new HashSet<>();

    // Minimum priority of panel shrinking.
    public static final float MIN_PRIORITY = 1;

    // Maximum priority of panel shrinking.
    public static final float MAX_PRIORITY = 10;

    /**
     * Shared default-locale date-time format. Creation times are passed as long millis, which
     * DateFormat.format(Object) accepts as a Number.
     */
    private static final DateFormat DATE_FORMATTER = DateFormat.getDateTimeInstance();

    /**
     * Creates instance of this class inheritor.
     *
     * @param editorAndSidePane       Contains editor (on the left) and side panel (on the right) and may be divided
     *                                by movable vertical divider.
     * @param owner                   Owner, which possesses this editor.
     * @param scriptRevisionsProvider Provider for revisions
     */
    protected EditorPanel(S editorAndSidePane, EditScriptOwner owner, ScriptEssence currentScript,
        @Nullable ScriptRevisionsProvider scriptRevisionsProvider, @Nullable Consumer<String> saveAsNewAction, boolean editable,
        boolean withScriptTypeInfo) {
        this.editorAndSidePane = editorAndSidePane;
        this.editable = editable;
        this.owner = owner;
        // Captured once here and refreshed only by updateLaf. All component factories below come
        // from this owner.
        this.lafOwner = owner.getLafOwner();
        this.currentScript = currentScript;
        this.scriptRevisionsProvider = scriptRevisionsProvider;
        this.saveAsNewAction = saveAsNewAction;
        // Computed before the mode contexts are built so the rest of the constructor can decide
        // whether to build the history bar.
        withChangesHistory = editable && scriptRevisionsProvider != null;
        ComponentFactory componentFactory = this.lafOwner.getComponentFactory();
        // The restore button and its separator are final fields, so they are created even when the
        // change-history bar is not built.
        restoreVersionBtn = componentFactory.createFlatButton();
        restoreVersionSeparator = createSeparator();

        // One settings snapshot seeds the line-number fonts of both contexts.
        EditorSettings settings = owner.getScriptEditorConfigurationProvider().takeEditorSettings();
        // createAndInitModeContext calls the abstract afterEditorSidePanelInit. Subclass overrides
        // therefore run during this constructor, before the subclass's own field initializers.
        currentModeContext = createAndInitModeContext(settings, editable);
        historyModeContext = createAndInitModeContext(settings, false);
        modeContext = currentModeContext;
        // Each context's error split becomes one card of the shared editor area, starting on the
        // current card.
        textAndErrorOutputPanel = new SwitchablePanel(
            currentModeContext.errorSplit, historyModeContext.errorSplit);
        // createChangeHistoryPanel must come first, because initVersioningControls starts a load
        // that writes to the dropdown and addLabelPanel created there.
        if (withChangesHistory) {
            createChangeHistoryPanel(withScriptTypeInfo);
            initVersioningControls();
        }
    }

    /**
     * Creates the side and north panels for both current and history modes.
     */
    protected void createView() {
        // Must run after the constructor. NorthPanel.create also stores each context's complexity
        // button, which checkComplexity needs.
        sidePanel = new SwitchablePanel(currentModeContext.sidePanel, historyModeContext.sidePanel);
        northPanel = NorthPanel.create(this, currentModeContext, historyModeContext, owner,
            getCurrentModeSelectorForNorthPanel(), getHistoryModeSelectorForNorthPanel());
    }

    /**
     * Listeners attach only to the current editor, so the history editor's events never reach
     * them.
     */
    public void addScriptEditorListener(@NotNull ScriptEditorListener listener) {
        currentModeContext.editor.addScriptEditorListener(listener);
    }

    public void addScriptVersionChangeListener(ScriptVersionChangeListener listener) {
        scriptVersionListeners.add(listener);
    }

    public void focusLost() {
        modeContext.editor.getUndoButton().forceHistory();
    }

    /**
     * Any value other than STUDY, including null, gives the strategy label, because
     * STUDY.equals(null) is false.
     */
    public static String getScriptTypeLabelText(ScriptType scriptType) {
        return ScriptType.STUDY.equals(scriptType) ? STUDY_SCRIPT_TYPE_LABEL :
            STRATEGY_SCRIPT_TYPE_LABEL;
    }

    protected ModeContext getVisibleModeContext() {
        return modeContext;
    }

    /**
     * The FlowLayout is replaced at once by a ShrinkableLayoutManager. With script type info, the
     * items get priorities 10 (dropdown), 9 (separator), 8 (type), 7 (add label), 6 (restore) and
     * 5 (save). Without it, add label, restore and save get 8, 7 and 6. The title label has
     * priority 2.
     */
    private void createChangeHistoryPanel(boolean withScriptTypeInfo) {
        changeHistoryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        changeHistoryPanel.setLayout(
            new ShrinkableLayoutManager(new EvenlyWithSeparatorsLogic(), VerticalAlignment.FILL));
        ComponentFactory componentFactory = lafOwner.getComponentFactory();
        JLabel label = componentFactory.createKeyLabel();
        label.setText(THINKSCRIPT_CHANGES_HISTORY + " ");

        // Each post-decrement gives the next component a value one lower than the one before.
        float priority = 10.0f;

        changeHistoryPanel.add(label, createHidingConstraints(2.0f));
        scriptVersionsComboControl = lafOwner.getComponentFactory().createFlatDropDownButton();
        changeHistoryPanel.add(scriptVersionsComboControl.getButton(),
            new ShrinkableConstraints(NotShrinkableLogic.INSTANCE, priority--));
        var separator = createSeparator();
        changeHistoryPanel.add(separator, new ShrinkableConstraints(NotShrinkableLogic.INSTANCE, priority--));

        // addLabelPanel must exist before it is added below. It is an inner class and reads
        // lafOwner, which is already set.
        initAddLabelPanel();

        if (withScriptTypeInfo) {
            JLabel scriptTypeLabel = componentFactory.createKeyLabel();
            scriptTypeLabel.setText(" " + getScriptTypeLabelText(currentScript.takeScriptType()));
            changeHistoryPanel.add(scriptTypeLabel, createHidingConstraints(priority--));
        }
        changeHistoryPanel.add(addLabelPanel, createHidingConstraints(priority--));
        Icon resetIcon = lafOwner.getBaseIconsLookAndFeel().getResetIcon();
        restoreVersionBtn.setIcon(resetIcon);
        restoreVersionBtn.setText(THINKSCRIPT_RESTORE);
        restoreVersionBtn.setToolTipText(THINKSCRIPT_RESTORE);
        // The restore button and its separator stay hidden until switchToHistoryVersion shows
        // them.
        restoreVersionBtn.setVisible(false);
        restoreVersionSeparator.setVisible(false);
        changeHistoryPanel.add(restoreVersionBtn, createIconButtonConstraints(restoreVersionBtn, priority--));
        changeHistoryPanel.add(restoreVersionSeparator, new ShrinkableSeparatorConstraints(MIN_PRIORITY));

        if (saveAsNewAction != null) {
            // An empty panel with glue logic fills the space ahead of the separator and the
            // save-as button.
            changeHistoryPanel.add(new JPanel(), new ShrinkableConstraints(GlueShrinkableLogic.INSTANCE,
                MIN_PRIORITY));
            changeHistoryPanel.add(createSeparator(), new ShrinkableSeparatorConstraints(MIN_PRIORITY));
            var saveButton = createSaveAsNewScriptButton();
            changeHistoryPanel.add(saveButton, createIconButtonConstraints(saveButton, priority--));
        }

        // The same border, height and background are applied again on every updateLaf.
        updateChangeHistoryPanelLaf();
    }

    private static Object createHidingConstraints(float priority) {
        return new ShrinkableConstraints<>(HidingShrinkableLogic.INSTANCE, priority);
    }

    private static Object createIconButtonConstraints(JButton button, float priority) {
        return new ShrinkableConstraints<>(new CollapsibleButtonLogic(button), priority);
    }

    /**
     * Registering the listener lets the provider trigger reloads later. The direct call performs
     * the first load.
     */
    private void initVersioningControls() {
        scriptRevisionsProvider.setScriptRevisionsListener(this::loadScriptRevisions);
        loadScriptRevisions();
        restoreVersionBtn.addActionListener(event -> {
            if (selectedRevision == null) {
                return;
            }

            // The popup is formatted before switchToCurrentVersion, which sets selectedRevision to
            // null.
            showChangeHistoryPopup(String.format(
                THINKSCRIPT_RESTORE_WARNING, DATE_FORMATTER.format(selectedRevision.getCreationTime())),
                BalloonPopupBuilder.BalloonType.HELP);
            // The text is read while modeContext still points at the history editor. After the
            // switch it is written into the current editor as an edit the user can undo.
            String revisionText = modeContext.editor.getText();
            switchToCurrentVersion();
            modeContext.editor.setText(revisionText, 0);
        });
    }

    /**
     * The hover balloon is shown only while taggedVersionsLimitReached is true.
     */
    private void initAddLabelPanel() {
        addLabelPanel = new AddLabelPanel();
        addLabelPanel.setVisible(false);
        addLabelPanel.addLabelControl.getButton().addMouseListener(new MouseAdapter() {
            private BalloonPopup popup;

            @Override
            public void mouseEntered(MouseEvent e) {
                if (!taggedVersionsLimitReached) {
                    return;
                }
                // Set up, where to show the popup
                Point showAt = new Point(
                    addLabelPanel.getLocationOnScreen().x + addLabelPanel.getWidth(),
                    addLabelPanel.getLocationOnScreen().y + addLabelPanel.getHeight() / 2);
                JPanel contentPanel = new JPanel();
                contentPanel.add(new JLabel(
                    String.format(LABELS_NUM_REACHED_LIMIT, taggedVersionsLimit)));
                popup = lafOwner.getComponentFactory().createBalloonPopupBuilder()
                    .withOwner(addLabelPanel)
                    .withType(BalloonPopupBuilder.BalloonType.HELP)
                    .withFont(lafOwner.getThinkScriptLaf().getControlsFont())
                    .withContent(contentPanel)
                    .withPointToShow(showAt)
                    .build();
                popup.show(4);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Only the last balloon created is remembered, and it is the one hidden when the
                // mouse leaves.
                if (popup != null) {
                    popup.hide();
                }
            }
        });
    }

    protected JButton createSaveAsNewScriptButton() {
        var saveButton = lafOwner.getComponentFactory().createFlatButton();
        saveButton.setText(SAVE_AS_NEW_SCRIPT);
        saveButton.setToolTipText(SAVE_AS_NEW_SCRIPT);
        // Passes the visible editor's text, so in history mode the shown revision is saved as a
        // new script.
        saveButton.addActionListener(e -> saveAsNewAction.accept(getScriptBody()));
        return saveButton;
    }

    /**
     * Disables the dropdown and shows a loading text, then waits for both the revision list and
     * the settings. thenCombine succeeds only if both futures succeed. A cancellation, thrown
     * directly or as the cause of the throwable, returns silently and leaves the dropdown
     * disabled. Any other failure reaches whenComplete with a null pair and shows the error text.
     */
    private void loadScriptRevisions() {
        setRevisionsEnabled(false);
        setRevisionDropdownText(THINKSCRIPT_LOADING_HISTORY);

        scriptRevisionsProvider.loadScriptRevisions()
            .thenCombine(scriptRevisionsProvider.loadRevisionsSettings(), Pair::of)
            .whenComplete((revisionsSettingsPair, throwable) -> {
                if (throwable instanceof CancellationException
                    || (throwable != null && throwable.getCause() instanceof CancellationException)) {
                    return;
                }
                if (revisionsSettingsPair == null) {
                    setRevisionDropdownText(THINKSCRIPT_LOADING_ERROR);
                    return;
                }
                setRevisionsEnabled(true);

                ScriptRevisionsProvider.RevisionsSettings settings = revisionsSettingsPair.getSecond();

                // The limits are stored before onRevisionsUpdated so the label tip and limit check
                // use fresh values.
                taggedVersionsLimit = settings.getTaggedRevisionsLimit();
                nonTaggedVersionsLimit = settings.getNonTaggedRevisionsLimit();

                onRevisionsUpdated(revisionsSettingsPair.getFirst(), settings);
            });

    }

    private void setRevisionDropdownText(String text) {
        scriptVersionsComboControl.getButton().setText(text);
    }

    private void setRevisionsEnabled(boolean b) {
        scriptVersionsComboControl.getButton().setEnabled(b);
    }

    private void showChangeHistoryPopup(String text, BalloonPopupBuilder.BalloonType balloonType) {
        var contentPanel = new JPanel();
        var parent = changeHistoryPanel;
        FontSizeConverter sizeConverter = lafOwner.getFontSizeConverter();
        // Twice the pixel size of one font unit. It is subtracted from the bar width so the
        // balloon fits inside the bar.
        var margin = 2 * sizeConverter.convertFontSizeToPixels(1.0f);

        contentPanel.setPreferredSize(new Dimension(
            parent.getWidth() - margin, parent.getHeight()));
        JLabel message = lafOwner.getComponentFactory().createFlatLabel();
        message.setText(text);
        contentPanel.add(message);
        // Anchors the balloon at the top centre of the change-history bar.
        var showAt = new Point(parent.getLocationOnScreen().x + parent.getWidth() / 2,
            parent.getLocationOnScreen().y);
        lafOwner.getComponentFactory().createBalloonPopupBuilder()
            .withOwner(parent)
            .withType(balloonType)
            .withFont(lafOwner.getThinkScriptLaf().getControlsFont())
            .withContent(contentPanel)
            .withPointToShow(showAt)
            .withoutTail()
            .statical()
            .build().show(1);
    }

    private JSeparator createSeparator() {
        return lafOwner.getComponentFactory().createSegmentSeparator();
    }

    /**
     * Returns the revisions from the new list that had a tag before and have none now. A single
     * iterator over newRevisions never rewinds, so both lists must share the newest-first order.
     * For old [A tagged, B, C tagged] and new [A untagged, B, C tagged], A matches first and is
     * collected. The search for C resumes after A, skips B and matches C, which is still tagged,
     * so the result is [A]. If a tagged old revision is missing from the new list, the iterator is
     * used up and later old revisions find no match.
     */
    private static List<ChartScriptRevisionInfo> calculateLostTagRevisions(
        List<ChartScriptRevisionInfo> recentRevisions,
        List<ChartScriptRevisionInfo> newRevisions) {
        List<ChartScriptRevisionInfo> revisionsWhichHadTags = recentRevisions.stream()
            .filter(ChartScriptRevisionInfo::hasTag).collect(Collectors.toList());
        List<ChartScriptRevisionInfo> lostTagRevisions = new ArrayList<>();
        Iterator<ChartScriptRevisionInfo> newRevisionsIterator = newRevisions.iterator();

        for (ChartScriptRevisionInfo hadTag : revisionsWhichHadTags) {
            while (newRevisionsIterator.hasNext()) {
                ChartScriptRevisionInfo newRevision = newRevisionsIterator.next();
                if (hadTag.getUuid().equals(newRevision.getUuid())) {
                    // If the revision has tag, it should not be added to bin
                    if (!newRevision.hasTag()) {
                        lostTagRevisions.add(newRevision);
                    }
                    break;
                }
            }
        }
        return lostTagRevisions;
    }

    private void onRevisionsUpdated(List<ChartScriptRevisionInfo> revisions,
        ScriptRevisionsProvider.RevisionsSettings revisionsSettings) {
        // Sorts the provider's list in place, so the list must be mutable. It must be sorted
        // before calculateLostTagRevisions, which relies on the newest-first order.
        revisions.sort(NEWEST_FIRST);
        // Drops bin members no longer in the list before adding newly untagged ones.
        binRevisions.retainAll(revisions);

        List<ChartScriptRevisionInfo> newBinMembers = calculateLostTagRevisions(recentRevisions, revisions);
        binRevisions.addAll(newBinMembers);

        recentRevisions = new ArrayList<>(revisions);

        checkTaggedRevisionsLimit(revisions, revisionsSettings.getTaggedRevisionsLimit());

        String lastUuid = lastSelectedRevisionUuid;
        // An empty list keeps the previous popup menu provider.
        if (!revisions.isEmpty()) {
            Set<String> resultingBeanUuids = binRevisions
                .stream()
                .map(ChartScriptRevisionInfo::getUuid)
                .collect(Collectors.toSet());
            RevisionsPopupMenuProvider menuProvider = new RevisionsPopupMenuProvider(
                resultingBeanUuids,
                revisions,
                revisionsSettings,
                this::switchToCurrentVersion,
                this::onRevisionSelected,
                this::removeTag,
                lafOwner);
            scriptVersionsComboControl.setPopupMenuProvider(menuProvider);
        }
        // Points selectedRevision at the reloaded object with the same UUID. If none matches,
        // selectedRevision keeps its previous value.
        for (ChartScriptRevisionInfo revision : revisions) {
            if (revision.getUuid().equals(lastUuid)) {
                selectedRevision = revision;
            }
        }
        setRevisionDropdownText(THINKSCRIPT_CURRENT_VERSION);
        if (selectedRevision != null) {
            setRevisionDropdownText(DATE_FORMATTER.format(selectedRevision.getCreationTime()));
        }
    }

    /**
     * Counts revisions with a non-null, non-empty tag. With a limit of 5, five tagged revisions
     * already count as reached and disable the label button. A limit of 0 is always reached.
     */
    private void checkTaggedRevisionsLimit(List<ChartScriptRevisionInfo> revisions, int limit) {
        var taggedRevisionsNum = revisions.stream()
            .filter(revision -> revision.getTag() != null && !revision.getTag().isEmpty())
            .count();
        taggedVersionsLimitReached = taggedRevisionsNum >= limit;
        addLabelPanel.addLabelControl.getButton().setEnabled(!taggedVersionsLimitReached);
    }

    private void onRevisionSelected(ChartScriptRevisionInfo selectedRevision) {
        // Must be assigned before switchView, because switchToHistoryVersion formats this
        // revision's date.
        this.selectedRevision = selectedRevision;
        switchView(this::switchToHistoryVersion);
        scriptVersionListeners.forEach(
            listener -> listener.onScriptVersionChanged(ScriptVersionChangeListener.ScriptVersionType.HISTORICAL));
        updateAddLabelButtonIcon(selectedRevision.hasTag());

        String selectedRevisionSnap = selectedRevision.getUuid();
        lastSelectedRevisionUuid = selectedRevisionSnap;

        // The timer shows a placeholder only if loading takes over one second, so fast loads do
        // not flash it. A Swing Timer fires on the event dispatch thread. The flag is set on every
        // completion, including cancellation, which keeps the placeholder from appearing
        // afterwards.
        AtomicBoolean revisionLoaded = new AtomicBoolean(false);
        Timer timer = new Timer(1000, e -> {
            if (!revisionLoaded.get() && selectedRevisionSnap.equals(lastSelectedRevisionUuid)) {
                historyModeContext.editor.stopCompilation();
                historyModeContext.editor.setText(
                    "# " + String.format(THINKSCRIPT_LOADING_REVISION, selectedRevision.toString()));
            }
        });

        timer.setRepeats(false);
        timer.start();

        scriptRevisionsProvider.loadRevisionCode(selectedRevisionSnap)
            .whenComplete((code, throwable) -> {
                revisionLoaded.set(true);
                if (throwable instanceof CancellationException) {
                    return;
                }
                // The user may have picked another revision or returned to the current version in
                // the meantime. In that case the loaded code is discarded.
                if (!selectedRevisionSnap.equals(lastSelectedRevisionUuid)) {
                    return;
                }
                // A failed load also reaches this point, with code null, and shows the error line.
                if (code == null) {
                    historyModeContext.editor.setText("# " + THINKSCRIPT_LOADING_REVISION_ERROR);
                } else {
                    historyModeContext.editor.setText(code);
                }
                historyModeContext.editor.startCompilation();
            });
    }

    /**
     * Creates and initiate context for editor panel, valid for both current and history mode.
     *
     * @return An instance of {@link ModeContext} class.
     */
    private ModeContext createAndInitModeContext(EditorSettings settings, boolean editable) {
        // Host, message area, editor and split refer to each other, so the host is built first and
        // its parts are set afterwards. showOrHide needs the editor and split, so both must be set
        // before any message is shown.
        var messageAreaHost = new EditorMessageAreaHost(this);
        final BottomMessageArea messageArea = new BottomMessageArea(messageAreaHost);
        messageAreaHost.setMessageArea(messageArea);

        final ScriptEditor editor = new ScriptEditor(owner, messageArea, currentScript, editable,
            owner.getLanguageStrategy());
        editor.setEditable(editable);
        messageAreaHost.setEditor(editor);
        var lineNumberPanel = new LineNumberAnnotationPanel(editor, lafOwner.getThinkScriptLaf());
        // Only the line numbers get the font here. Editor fonts are applied later through
        // applySettings.
        lineNumberPanel.updateFontSettings(settings.getFontFamily(), settings.getFontSize());

        // construct text editing panel (on the top)
        JComponent textArea = editor.getTextControl();
        textArea.setSize(TEXT_SIZE, TEXT_SIZE);
        textArea.setMinimumSize(new Dimension(TEXT_SIZE, TEXT_SIZE));

        // The vertical scrollbar is always shown.
        JScrollPane textScrollPanel = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        textScrollPanel.setBorder(BorderFactory.createEmptyBorder());

        // add and update line annotation panel (on the left of text)
        initLeftLineNumberPanel(textScrollPanel, lineNumberPanel);

        HideSplitPane errorSplit = new HideSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        errorSplit.setTopComponent(textScrollPanel);
        errorSplit.setBottomComponent(messageArea.messagePanel);
        // Each context starts with the message panel hidden until errors or notifications arrive.
        errorSplit.hideBottomOnly();
        messageAreaHost.setErrorSplit(errorSplit);
        SidePanel sidePanel = new SidePanel(editor, editable, owner.getThinkscriptReferenceUrl(), owner);
        // Runs once per context, so twice during construction of the panel.
        afterEditorSidePanelInit(sidePanel);
        return new ModeContext(editor, lineNumberPanel, sidePanel, errorSplit);
    }

    /**
     * Re-reads the look-and-feel owner, then restyles both contexts whether or not they are
     * visible. With history enabled it also reloads revisions, because the dropdown menu provider
     * holds the old lafOwner.
     */
    public void updateLaf() {
        lafOwner = owner.getLafOwner();
        if (withChangesHistory) {
            updateChangeHistoryPanelLaf();
            loadScriptRevisions();
        }
        updateModeContextLaf(currentModeContext, owner);
        updateModeContextLaf(historyModeContext, owner);

        UIUtil.trueRepaint(this);
    }

    private static void updateModeContextLaf(ModeContext context, EditScriptOwner owner) {
        ThinkScriptLaf thinkScriptLaf = owner.getLafOwner().getThinkScriptLaf();
        context.editor.updateLaf(thinkScriptLaf);
        context.lineNumberPanel.updateLaf(thinkScriptLaf);
        context.getSidePanel().updateLaf();
    }

    private void updateChangeHistoryPanelLaf() {
        Border border = lafOwner.getBorderFactory().createEmptyBorder(0, 1, 0, 0);
        changeHistoryPanel.setBorder(border);
        // The bar height is 2.1 font-size units converted to pixels. The current preferred width
        // is kept.
        float panelHeightX = 2.1f;
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        int height = fontSizeConverter.convertFontSizeToPixels(panelHeightX);
        changeHistoryPanel.setPreferredSize(new Dimension(changeHistoryPanel.getPreferredSize().width, height));
        changeHistoryPanel.setBackground(lafOwner.getThinkScriptLaf().getChangesHistoryPanelColor());
    }

    /**
     * Called from the superclass constructor, once per context, before subclass fields are
     * assigned.
     */
    protected abstract void afterEditorSidePanelInit(SidePanel sidePanel);

    /**
     * Adds and updates text's annotation panel (on the left of text).
     *
     * @param textScrollPanel  Scroll panel which holds editor component.
     * @param lineNumberPanel The component to be attached to the scrolling.
     */
    private static void initLeftLineNumberPanel(final JScrollPane textScrollPanel,
        final LineNumberAnnotationPanel lineNumberPanel) {
        // Starting width from LeftSideLineAnnotationPanel for the given argument. The height of 10
        // acts only as a minimum until layout.
        int width = LeftSideLineAnnotationPanel.detectRequiredWidth(100, lineNumberPanel);
        lineNumberPanel.setMinimumSize(new Dimension(width, 10));
        lineNumberPanel.setPreferredSize(new Dimension(width, 10));
        textScrollPanel.setRowHeaderView(lineNumberPanel);
        // On each viewport change, resizes the number panel and aligns the row header's vertical
        // position with the text. It sets the position only when the two differ, to avoid extra
        // change events.
        textScrollPanel.getViewport().addChangeListener(e -> {
            lineNumberPanel.ensureComponentAppropriateSize();

            // Update line numbers
            JViewport rowHeader = textScrollPanel.getRowHeader();
            int currentTextViewportPosition = textScrollPanel.getViewport().getViewPosition().y;
            if (currentTextViewportPosition != rowHeader.getViewPosition().y) {
                rowHeader.setViewPosition(new Point(0, currentTextViewportPosition));
            }
        });
    }

    /**
     * Order is essential. Settings are taken from the visible mode before switching, and
     * applySettings then writes them into the newly visible mode through modeContext.
     */
    private void switchView(Runnable switching) {
        ScriptEditorConfigurationProvider provider = owner.getScriptEditorConfigurationProvider();
        EditorSettings settingsToTransfer = saveSettings(provider.takeEditorSettings());
        switching.run();
        applySettings(settingsToTransfer);
    }

    protected void switchToCurrentVersion() {
        // Already current: nothing changes and listeners are not notified again.
        if (modeContext == currentModeContext) {
            return;
        }
        // Clearing the UUID makes any pending revision load discard its result.
        lastSelectedRevisionUuid = null;
        selectedRevision = null;
        textAndErrorOutputPanel.switchToCurrentVersion();
        sidePanel.switchToCurrentVersion();
        northPanel.switchToCurrentVersion();
        setRevisionDropdownText(THINKSCRIPT_CURRENT_VERSION);
        restoreVersionBtn.setVisible(false);
        restoreVersionSeparator.setVisible(false);
        addLabelPanel.setVisible(false);
        modeContext = currentModeContext;
        scriptVersionListeners.forEach(
            listener -> listener.onScriptVersionChanged(ScriptVersionChangeListener.ScriptVersionType.CURRENT));
    }

    /**
     * Requires selectedRevision to be non-null, because its date is formatted below. Callers set
     * it first.
     */
    protected void switchToHistoryVersion() {
        textAndErrorOutputPanel.switchToHistoryVersion();
        sidePanel.switchToHistoryVersion();
        northPanel.switchToHistoryVersion();
        restoreVersionBtn.setVisible(true);
        restoreVersionSeparator.setVisible(true);
        addLabelPanel.setVisible(true);
        setRevisionDropdownText(DATE_FORMATTER.format(selectedRevision.getCreationTime()));
        modeContext = historyModeContext;
    }

    /**
     * A null generation result counts as UNDEFINED and hides the warning. complexButton is null
     * until createView has built the north panel.
     */
    public void checkComplexity() {
        GenerationResult generationResult = modeContext.editor.getGenerationResult();
        ComplexityType type = generationResult == null ? ComplexityType.UNDEFINED
            : generationResult.getScriptDefinition().getComplexity();
        modeContext.complexButton.setVisible(type == ComplexityType.COMPLEX);
    }

    public String getScriptBody() {
        return modeContext.editor.getText();
    }

    /**
     * Writes into the visible editor, which is the read-only history editor in history mode.
     */
    public void setScriptBody(String body) {
        modeContext.editor.setText(body);
    }

    /**
     * Applies saved settings for editor, and restores size of editor panel (the height of error panel)
     *
     * @param settings Settings which be applied
     */
    protected void applySettings(final EditorSettings settings) {
        // Applies the settings to the visible context only. Both the switch logic and the
        // subclasses rely on this.
        modeContext.errorSplit.init(settings.getErrorPanelHeight());
        modeContext.editor.updateFontSettings(settings.getFontFamily(), settings.getFontSize());
        modeContext.editor.getOptionsButton().applySettings(settings, true);
        modeContext.sidePanel.applySettings(settings);
    }

    @Override
    public boolean hasCompilationErrors() {
        return modeContext.editor.hasCompilationErrors();
    }

    @Override
    public boolean isChanged() {
        // The undo button's enabled state is used as the change flag, so in history mode it
        // reflects the history editor.
        return modeContext.editor.getUndoButton().isEnabled();
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Returns the result of the last compilation of the visible editor.
     *
     * @return Generation result of the script.
     */
    @Override
    public GenerationResult getCompiledClass() {
        return modeContext.editor.getGenerationResult();
    }

    public void startCompilation() {
        modeContext.editor.startCompilation();
    }

    /**
     * Takes the provider's stored settings and returns the settings to carry across a mode switch.
     * switchView calls it before switching.
     */
    abstract EditorSettings saveSettings(EditorSettings settings);

    protected ThinkScriptLafOwner getLafOwner() {
        return lafOwner;
    }

    public void addExtraValidator(ScriptValidator scriptValidator) {
        modeContext.editor.addExtraValidator(scriptValidator);
    }

    /**
     * Stops compilation and popups in both editors, not only the visible one. It also clears the
     * parser cache through a static CompileUtils call.
     */
    public void close() {
        if (scriptRevisionsProvider != null) {
            scriptRevisionsProvider.close();
        }
        currentModeContext.editor.stopCompilation();
        currentModeContext.editor.closeAllPopups();
        historyModeContext.editor.stopCompilation();
        historyModeContext.editor.closeAllPopups();
        CompileUtils.clearParserCache();
    }

    protected abstract JPanel getCurrentModeSelectorForNorthPanel();

    protected abstract JPanel getHistoryModeSelectorForNorthPanel();

    private void updateAddLabelButtonIcon(boolean taggedRevision) {
        Icon icon = taggedRevision ? lafOwner.getBaseIconsLookAndFeel().getFilledTagIcon()
            : lafOwner.getBaseIconsLookAndFeel().getTagIcon();
        addLabelPanel.addLabelControl.getButton().setIcon(icon);
        // The same icon is set for the disabled state, so the filled or empty tag stays visible
        // when the limit disables the button.
        addLabelPanel.addLabelControl.getButton().setDisabledIcon(icon);
    }

    private void removeTag(ChartScriptRevisionInfo revision) {
        // The icon stays filled only if the selected revision is tagged and is not the one being
        // untagged. With X selected and tagged, removing X's tag empties the icon, while removing
        // Y's tag keeps it filled.
        var remainsTagged = selectedRevision != null && selectedRevision.hasTag() &&
            !selectedRevision.getUuid().equals(revision.getUuid());
        updateAddLabelButtonIcon(remainsTagged);

        // update tag at the end
        updateRevisionTag(revision.getUuid(), null);
    }

    private void updateRevisionTag(String revisionUuid, String tag) {
        // Cancellation is silent and any other failure shows an error balloon. A successful update
        // has no handling here.
        scriptRevisionsProvider.updateRevisionTag(revisionUuid, tag).whenComplete((aVoid, throwable) -> {
            if (throwable instanceof CancellationException) {
                return;
            }

            if (throwable != null) {
                showChangeHistoryPopup(SAVE_TAG_ERROR, BalloonPopupBuilder.BalloonType.ERROR);
            }
        });
    }

    /**
     * Self-typed builder: each setter casts this to B so chained calls keep the subclass type. The
     * unchecked cast holds only if subclasses declare themselves as B. editable and
     * withScriptTypeInfo default to false.
     */
    public abstract static class EditorPanelBuilder<B extends EditorPanelBuilder<B>> {

        protected final EditScriptOwner owner;

        protected final ScriptEssence scriptDefinition;

        protected ScriptRevisionsProvider scriptRevisionsProvider;

        protected boolean editable;

        protected Consumer<String> saveAsNewAction;

        protected boolean withScriptTypeInfo;

        protected EditorPanelBuilder(@NotNull ScriptEssence scriptDefinition, @NotNull EditScriptOwner owner) {
            this.scriptDefinition = scriptDefinition;
            this.owner = owner;
        }

        public B editable(boolean editable) {
            this.editable = editable;
            return (B) this;
        }

        public B withVersions(ScriptRevisionsProvider scriptRevisionsProvider,
            @Nullable Consumer<String> saveAsNewAction) {
            this.scriptRevisionsProvider = scriptRevisionsProvider;
            this.saveAsNewAction = saveAsNewAction;
            return (B) this;
        }

        public B withScriptTypeInfo() {
            withScriptTypeInfo = true;
            return (B) this;
        }

        abstract EditorPanel<?> build();
    }

    /**
     * Supports 2 modes (cards) - current (for editing of current revision) and history (for render of
     * history revisions)
     */
    private static class SwitchablePanel extends JPanel {
        /**
         * Field initializers run after super(new CardLayout()), so getLayout already returns that
         * CardLayout here and before the constructor body calls switchToCurrentVersion.
         */
        protected final CardLayout panelLayout = (CardLayout) getLayout();

        public SwitchablePanel(Component currentVersionMode, Component historyVersionMode) {
            super(new CardLayout());
            add(currentVersionMode, CURRENT_CARD);
            add(historyVersionMode, HISTORY_CARD);
            switchToCurrentVersion();
        }

        public void switchToCurrentVersion() {
            panelLayout.show(this, CURRENT_CARD);
        }

        public void switchToHistoryVersion() {
            panelLayout.show(this, HISTORY_CARD);
        }

    }

    /**
     * Each mode gets its own toolbar row, with its editor's undo, reformat, options, help and
     * complexity buttons on the left, a filler, and the mode selector on the right.
     */
    private static class NorthPanel extends SwitchablePanel {
        private static NorthPanel create(Component parent, ModeContext currentModeContext,
            ModeContext historyModeContext,
            EditScriptOwner owner,
            JPanel currentModeSelector, JPanel historyModeSelector) {

            JPanel currentVersionMode = createPanelInstance(parent, currentModeSelector, currentModeContext, owner);
            JPanel historyVersionMode = createPanelInstance(parent, historyModeSelector, historyModeContext, owner);

            return new NorthPanel(currentVersionMode, historyVersionMode);
        }

        private NorthPanel(Component currentVersionMode, Component historyVersionMode) {
            super(currentVersionMode, historyVersionMode);
        }

        private static JPanel createPanelInstance(Component parent, JPanel modeSelector, ModeContext modeContext,
            EditScriptOwner owner) {
            JPanel panelInstance = new JPanel();
            panelInstance.setLayout(new BoxLayout(panelInstance, BoxLayout.X_AXIS));

            JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
            buttonsPanel.add(modeContext.editor.undoButton.getComponent());
            buttonsPanel.add(modeContext.editor.getReformatButton());

            ScriptEditorOptionsButton optionsButton = modeContext.editor.getOptionsButton();
            // The menu items are added to this context's own options button. The font item is
            // bound to this context's editor and line-number panel.
            optionsButton.addOption(createFontSelector(modeContext, owner));
            optionsButton.addOption(createResetToDefault(parent, owner));

            buttonsPanel.add(optionsButton);

            buttonsPanel.add(createHelpButton(owner.getThinkscriptReferenceUrl()));
            JButton complexButton = createScriptComplexButton(owner.getLafOwner(), modeContext.editor);
            // Stored in the context so checkComplexity can toggle the button for the visible mode.
            modeContext.complexButton = complexButton;
            buttonsPanel.add(complexButton);

            panelInstance.add(buttonsPanel);

            // The filler can stretch horizontally, pushing the mode selector to the far right of
            // the row.
            Box.Filler horizontalStrut = new Box.Filler(new Dimension(0, 0), new Dimension(32767, 0),
                new Dimension(32767, 0));
            panelInstance.add(horizontalStrut);

            panelInstance.add(modeSelector);
            return panelInstance;
        }

        private static JMenuItem createResetToDefault(Component parent, EditScriptOwner owner) {
            JMenuItem resetMenuItem = new JMenuItem(GuiUtils.RESET_TO_DEFAULT);
            resetMenuItem.addActionListener(e -> {
                int result = Dialogs.showConfirm(parent, RESET_EDITOR_SETTINGS,
                    GuiUtils.RESET_TO_DEFAULT,
                    JOptionPane.YES_NO_OPTION);

                // Only an explicit Yes resets the settings. No or closing the dialog leaves them
                // unchanged.
                if (result == JOptionPane.YES_OPTION) {
                    owner.resetEditorSettingsToDefault();
                }
            });
            return resetMenuItem;
        }

        private static JButton createHelpButton(String thinkscriptReferenceUrl) {
            JButton helpButton = new JButton();
            helpButton.setText(THINKSCRIPT_HELP_BUTTON_TEXT);
            helpButton.setToolTipText(THINKSCRIPT_HELP_BUTTON_TEXT);

            // The URL is composed once, when the button is created.
            String helpUrl = WebReferenceHintUtilities.composeThinkScriptManualUrl(thinkscriptReferenceUrl);
            helpButton.addActionListener(e -> Browser.openURL(helpUrl));

            return helpButton;
        }

        private static JButton createScriptComplexButton(ThinkScriptLafOwner lafOwner, ScriptEditor scriptEditor) {
            JButton complexityIcon = lafOwner.getComponentFactory().createIconButton(
                lafOwner.getBaseIconsLookAndFeel().getColoredWarningIcon()
            );
            complexityIcon.setVisible(false);
            // The change listener checks the editor's complexity again on each button model change
            // and shows the tooltip only for COMPLEX scripts.
            complexityIcon.addChangeListener((e) -> {
                GenerationResult generationResult = scriptEditor.getGenerationResult();
                ComplexityType type = generationResult == null ? ComplexityType.UNDEFINED
                    : generationResult.getScriptDefinition().getComplexity();
                if (type == ComplexityType.COMPLEX) {
                    complexityIcon.setVisible(true);
                    complexityIcon.setToolTipText(THINKSCRIPT_COMPLEXITY_BUTTON_COMPLEX_TEXT);
                } else {
                    complexityIcon.setVisible(false);
                }
            });
            return complexityIcon;
        }

        private static JMenuItem createFontSelector(ModeContext modeContext, EditScriptOwner owner) {
            JMenuItem font = new JMenuItem(FontOptionsDialog.TITLE);
            // Each click creates a new dialog bound to this context's editor and line-number
            // panel.
            font.addActionListener((e) -> {
                ScriptEditorConfigurationProvider configurationProvider =
                    owner.getScriptEditorConfigurationProvider();
                final JDialog fontDialog = new FontOptionsDialog(owner.getWindow(), modeContext.editor,
                    configurationProvider,
                    modeContext.lineNumberPanel);
                fontDialog.setVisible(true);
            });
            return font;
        }
    }

    /**
     * Connects the message area to the editor and error split. Its fields are filled by setters
     * after construction, and only setMode checks for a missing split.
     */
    private static class EditorMessageAreaHost implements BottomMessageArea.MessageAreaHost {

        private final Container container;
        private ScriptEditor editor;
        private HideSplitPane errorSplit;
        private BottomMessageArea messageArea;

        private EditorMessageAreaHost(Container container) {
            this.container = container;
        }

        public void setEditor(ScriptEditor editor) {
            this.editor = editor;
        }

        public void setErrorSplit(HideSplitPane errorSplit) {
            this.errorSplit = errorSplit;
        }

        public void setMessageArea(BottomMessageArea messageArea) {
            this.messageArea = messageArea;
        }

        @Override
        public void setCaretPosition(int textPosition) {
            // request focus for the text control before moving the caret
            JComponent textPane = editor.getTextControl();
            // Focus is requested before moving the caret so the caret is shown in the text
            // control.
            textPane.requestFocus();
            editor.setCaretPosition(textPosition);
        }

        @Override
        public void setMode(boolean errorMode) {
            if (errorSplit != null) {
                errorSplit.setEnabled(errorMode);
            }
        }

        @Override
        public void showOrHide(IListScriptingException errors, boolean needToReplaceText) {
            // Hides the message panel only when there are no errors, no text replacement and no
            // notification showing. Otherwise it restores the panel, validates the layout so sizes
            // update, then scrolls the caret into view.
            if (errors.isEmpty() && !needToReplaceText) {
                if (!messageArea.isShowingNotification()) {
                    errorSplit.hideBottomOnly();
                }
            } else {
                errorSplit.restoreBottom();
                container.validate();
                editor.scrollToCaret();
            }
        }
    }

    /**
     * Holds the components of one mode. complexButton is filled later by NorthPanel, while the
     * other fields are fixed at construction.
     */
    protected static class ModeContext {
        private final ScriptEditor editor;
        private final LineNumberAnnotationPanel lineNumberPanel;
        private final SidePanel sidePanel;
        private final HideSplitPane errorSplit;
        private JButton complexButton;

        protected SidePanel getSidePanel() {
            return sidePanel;
        }

        protected HideSplitPane getErrorSplit() {
            return errorSplit;
        }

        public ModeContext(ScriptEditor editor, LineNumberAnnotationPanel lineNumberPanel, SidePanel sidePanel,
            HideSplitPane errorSplit) {
            this.editor = editor;
            this.lineNumberPanel = lineNumberPanel;
            this.sidePanel = sidePanel;
            this.errorSplit = errorSplit;
        }
    }


    /**
     * Inner class that reads the enclosing selectedRevision, limits and lafOwner. MARGIN and
     * LABEL_FIELD_WIDTH are in font-size units and converted to pixels.
     */
    private class AddLabelPanel extends JPanel {
        private static final float MARGIN = 0.7f;
        private static final float LABEL_FIELD_WIDTH = 21.0f;

        private final DropDownButtonControl addLabelControl;
        private final JButton okButton;
        private final JButton cancelButton;
        private final JTextField labelField = new JTextField();
        private final JPopupMenu menu = new JPopupMenu();
        private final JPanel enterLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        private final JPanel tipPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        private final JLabel tipLabel;
        private final JPanel okCancelPanel;

        public AddLabelPanel() {
            super(new BorderLayout());
            ComponentFactory componentFactory = lafOwner.getComponentFactory();
            addLabelControl = componentFactory.createFlatDropDownButton();
            tipLabel = componentFactory.createKeyLabel();
            okButton = componentFactory.createPrimaryActionButton(StringConstants.OK_BUTTON);
            cancelButton = new JButton(StringConstants.CANCEL_BUTTON);
            okCancelPanel = lafOwner.getDialogComponentFactory()
                .createDialogFooterBuilder()
                .withPrimaryButton(okButton)
                .withRightButtons(cancelButton)
                .build();
            okCancelPanel.setBorder(BorderFactory.createEmptyBorder());
            initLayout();
            assignListeners();
        }

        private void initLayout() {
            FontSizeConverter sizeConverter = lafOwner.getFontSizeConverter();

            add(addLabelControl.getButton(), BorderLayout.CENTER);
            add(createSeparator(), BorderLayout.EAST);

            enterLabelPanel.add(new JLabel(ADD_LABEL + " "));
            enterLabelPanel.add(labelField);
            // Limits label text to 50 characters through the popup document filter.
            Validator validator = new Validator(new ValidateLength(50));
            PopupDocumentFilter.setDocumentFilter(labelField,
                new PopupDocumentFilter<>(labelField, labelField, validator, lafOwner));
            labelField.setPreferredSize(
                new Dimension(sizeConverter.convertFontSizeToPixels(LABEL_FIELD_WIDTH),
                    labelField.getPreferredSize().height));

            tipPanel.add(tipLabel);
            menu.add(createDropDownPanel(sizeConverter.convertFontSizeToPixels(MARGIN)));

            addLabelControl.getButton().setToolTipText(ADD_LABEL_TOOLTIP);

            addLabelControl.setPopupMenuProvider(() -> {
                // With no selected revision the menu is returned without refreshing the tip or the
                // field.
                if (selectedRevision == null) {
                    return menu;
                }
                tipLabel.setText(
                    String.format(LIMITS_TEXT, taggedVersionsLimit, nonTaggedVersionsLimit));

                // Prefills the field with the existing tag and selects all of it, so typing
                // replaces the label.
                String tag = selectedRevision.getTag() == null ? "" : selectedRevision.getTag();
                labelField.setText(tag);
                labelField.requestFocusInWindow();
                labelField.selectAll();

                return menu;
            });
        }

        private JPanel createDropDownPanel(int margin) {
            JPanel dropDownPanel = new JPanel();
            BoxLayout layout = new BoxLayout(dropDownPanel, BoxLayout.PAGE_AXIS);
            dropDownPanel.setLayout(layout);
            dropDownPanel.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
            dropDownPanel.add(enterLabelPanel);
            // getWidth() is still 0 while the panel is being built, so only the height of twice
            // the margin matters.
            dropDownPanel.add(
                Box.createRigidArea(new Dimension(dropDownPanel.getWidth(), margin * 2)));
            dropDownPanel.add(tipPanel);
            dropDownPanel.add(
                Box.createRigidArea(new Dimension(dropDownPanel.getWidth(), margin * 2)));
            dropDownPanel.add(okCancelPanel);

            return dropDownPanel;
        }

        private void assignListeners() {
            okButton.addActionListener(e -> {
                if (selectedRevision == null) {
                    return;
                }
                // Text that is empty after trimming becomes null, which removes the tag. The
                // provider is called only when the tag actually changes, and the icon is updated
                // before the result arrives.
                String tag = labelField.getText().trim();
                if (tag.isEmpty()) {
                    tag = null;
                }
                if (!Objects.equals(tag, selectedRevision.getTag())) {
                    updateAddLabelButtonIcon(tag != null);
                    updateRevisionTag(selectedRevision.getUuid(), tag);
                }
                menu.setVisible(false);
            });
            cancelButton.addActionListener(e -> menu.setVisible(false));
        }
    }

}

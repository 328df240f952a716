/*
 * Builds the Swing panel of a candlestick pattern wizard dialog: a top row with name field, icon
 * chooser, color picker and an optional share button, over tabs holding a visual pattern editor
 * with a collapsible conditions section, and the generated thinkScript view. The panel listens to
 * the shared CandlestickPattern, and on each change it shows either a hint card or the controls
 * card and enables sharing only while the pattern is non-empty. Edits to the name field are passed
 * to the caller's callback through a document listener. Loss of focus by the owning dialog is
 * forwarded to the painter. Of the editor settings, only the split pane divider is read and
 * written.
 */
package com.fenvetro.toschart.patterns.wizard;

import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.ScriptNameUtils;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.patterns.wizard.code_generation.CandlestickPatternCodeGenerator;
import com.fenvetro.toschart.patterns.wizard.code_generation.PatternWizardCodeOutput;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.BooleanPaintingType;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.ui_controls.PatternWizardControlPanel;
import com.fenvetro.toschart.patterns.wizard.utils.CommonUtils;
import com.fenvetro.toschart.patterns.wizard.utils.PatternWizardColorUtils;
import com.fenvetro.toschart.patterns.wizard.visual_editor.CandlestickPatternEditor;
import com.fenvetro.toschart.patterns.wizard.visual_editor.PatternWizardPainter;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.menu.ShareScriptAction;
import com.fenvetro.toschart.widgets.renderers.GenerifiedBaseListCellRenderer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

final class PatternWizardPanel extends JPanel implements ModelListener<CandlestickPattern.PatternEvent> {

    /**
     * Fraction of the split pane's height given to the visual editor, applied once as a
     * proportional divider location after the first layout.
     */
    private static final double VISUAL_EDITOR_PART = 0.6;
    /**
     * Card names must match both the names used when the cards are added in createControlsPanel
     * and the names chosen in selectCurrentCard.
     */
    @NonNls
    private static final String EMPTY_CARD = "empty";
    @NonNls
    private static final String CONTROLS_CARD = "controls";
    /**
     * Unit increment in pixels for the painter's horizontal scroll bar and the controls' vertical
     * scroll bar.
     */
    private static final int SCROLL_INCREMENT = 15;

    /**
     * Localized UI strings, each with an English default; they are package-private so other
     * classes in this package can use the same texts.
     */
    static final String NAME_LABEL =
        LocalizerHook.getString_u("toschart.patterns.wizard.PatternWizardPanel.NameLabel", "Name:");
    static final String ICON_LABEL =
        LocalizerHook.getString_u("toschart.patterns.wizard.PatternWizardPanel.IconLabel", "Icon: ");
    static final String COLOR_LABEL =
        LocalizerHook.getString_u("toschart.patterns.wizard.PatternWizardPanel.ColorLabel", "Color: ");
    static final String CONDITIONS_SECTION_TITLE =
        LocalizerHook.getString_u("toschart.patterns.wizard.PatternWizardPanel.ConditionsSectionTitle",
            "Conditions");
    static final String CONDITION_WIZARD_TAB =
        LocalizerHook.getString_u("toschart.patterns.wizard.PatternWizardPanel.ConditionWizardTab",
            " Condition Wizard ");
    static final String THINK_SCRIPT_TAB =
        LocalizerHook.getString_u("toschart.patterns.wizard.PatternWizardPanel.ThinkScriptTab",
            " thinkScript Editor ");
    static final String ADD_HINT_PREFIX =
        LocalizerHook.getString_u("toschart.patterns.wizard.PatternWizardPanel.AddHintPrefix",
            "Click ");
    static final String ADD_HINT_POSTFIX =
        LocalizerHook.getString_u("toschart.patterns.wizard.PatternWizardPanel.AddHintPostfix",
            " to add a condition for this pattern");
    /**
     * Used both as the horizontal and vertical gap of the top panel's BorderLayout and as the
     * width of its empty border.
     */
    private static final int BORDER_SIZE = 6;
    /**
     * A size in font units, turned into a pixel gap by the look-and-feel's converter so the
     * spacing in the top row scales with the font.
     */
    private static final float HORIZONTAL_GAP_FONT_SIZE = 1;

    private final PatternWizardPainter painter;
    private final JSplitPane middlePanel;
    private final PatternWizardCodeOutput codeOutput;
    private final JTextField nameChooser;
    private final JButton shareButton;
    /**
     * The card layout and its panel are fields because createControlsPanel fills the cards while
     * selectCurrentCard later switches between them.
     */
    private final CardLayout controlsPanelLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(controlsPanelLayout);
    private final CandlestickPattern pattern;

    public PatternWizardPanel(
        PatternWizardLafOwner patternWizardLafOwner,
        String startName,
        CandlestickPattern pattern,
        Dialog parent,
        ScriptEditorConfigurationProvider scriptEditorConfigProvider,
        Consumer<String> nameChangeListener,
        Collection<String> userScriptNames,
        ChartSharingService sharingService
    ) {
        // The steps run in this order because the share button and the cards must exist before the
        // model listener is registered and the first sync runs, since onModelChange uses both.
        super(new BorderLayout());
        this.pattern = pattern;
        this.painter = createWizardPainter(pattern, patternWizardLafOwner);
        // When the dialog loses window focus, the painter is told so.
        parent.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                focusLost();
            }
        });
        nameChooser = createNameChooser(startName, nameChangeListener, userScriptNames, patternWizardLafOwner);
        JComboBox<BooleanPaintingType> iconChooser = createIconChooser(patternWizardLafOwner, pattern);
        codeOutput = new PatternWizardCodeOutput(
            pattern,
            patternWizardLafOwner,
            parent,
            scriptEditorConfigProvider
        );
        // Name and code are passed as suppliers and read at click time, so the shared script
        // carries the current name and the code generated from the current pattern.
        shareButton = createShareButton(
            sharingService,
            patternWizardLafOwner,
            nameChooser::getText,
            () -> CandlestickPatternCodeGenerator.generateCode(pattern)
        );
        JButton colorPicker = PatternWizardColorUtils.createColorPicker(
            pattern, patternWizardLafOwner.getPaletteLookAndFeel());
        // The share button is always created and kept up to date, but it is only placed in the
        // layout when the sharing service reports sharing as enabled.
        JPanel topPanel = createTopPanel(
            Arrays.asList(new JLabel(NAME_LABEL), nameChooser, new JLabel(ICON_LABEL), iconChooser, new JLabel(COLOR_LABEL), colorPicker),
            sharingService.isSharingEnabled() ? shareButton : null,
            patternWizardLafOwner
        );
        middlePanel = createMiddlePanel(pattern, painter, cardPanel, patternWizardLafOwner);
        JPanel codePanel = createCodePanel(codeOutput);
        JTabbedPane tabs = createTabs(middlePanel, codePanel);
        this.add(topPanel, BorderLayout.NORTH);
        this.add(tabs, BorderLayout.CENTER);
        pattern.addModelListener(this);
        // Applies the pattern's starting state once; later changes arrive through onModelChange.
        selectCurrentCard();
        updateShareButtonEnabled();
    }

    @Override
    public void onModelChange(CandlestickPattern.PatternEvent ignored) {
        selectCurrentCard();
        updateShareButtonEnabled();
    }

    String getPatternName() {
        return nameChooser.getText();
    }

    String getThinkScript() {
        return codeOutput.getThinkScript();
    }

    /**
     * A stored divider of zero or less falls back to 400 pixels; for example -1 gives 400 and 250
     * stays 250.
     */
    void applySettings(EditorSettings editorSettings) {
        int divider = editorSettings.getPatternEditorDivider();
        middlePanel.setDividerLocation(divider <= 0 ? 400 : divider);
    }

    EditorSettings saveSettings(EditorSettings settings) {
        // Stores the current divider location in pixels and returns the settings object produced
        // by applyPatternEditorDivider.
        return EditorSettings.applyPatternEditorDivider(settings, middlePanel.getDividerLocation());
    }

    private void focusLost() {
        painter.focusLost();
    }

    private void selectCurrentCard() {
        // An empty pattern shows the "click + to add" hint in place of the controls.
        controlsPanelLayout.show(cardPanel, pattern.isEmpty() ? EMPTY_CARD : CONTROLS_CARD);
    }

    private void updateShareButtonEnabled() {
        // Sharing an empty pattern is prevented by disabling the button.
        shareButton.setEnabled(!pattern.isEmpty());
    }

    private static PatternWizardPainter createWizardPainter(CandlestickPattern pattern, PatternWizardLafOwner lafOwner) {
        CandlestickPatternEditor editor = new CandlestickPatternEditor(pattern, lafOwner);
        return new PatternWizardPainter(editor, lafOwner);
    }

    private static JTextField createNameChooser(
        String startName,
        Consumer<String> nameChangeListener,
        Collection<String> userScriptNames,
        ComponentFactoryOwner lafOwner
    ) {
        // The field's width is the start name's length plus 10 columns; for example "Hammer" gives
        // 16 columns.
        JTextField textField = new JTextField(startName.length() + 10);
        ScriptNameUtils.setUpScriptNameValidation(textField, lafOwner, userScriptNames);
        // The listener is attached before setText, so setting a non-empty start name fires an
        // insert event and the callback receives the starting name right away; an empty start name
        // fires no insert.
        textField.getDocument().addDocumentListener(createDocumentListener(nameChangeListener));
        textField.setText(startName);
        return textField;
    }

    private static DocumentListener createDocumentListener(Consumer<String> nameChangeCallback) {
        return new NameChangeListener(nameChangeCallback);
    }

    /**
     * Passing null for shareButton leaves the trailing edge of the top panel empty.
     */
    private static JPanel createTopPanel(List<? extends JComponent> topRow, JButton shareButton, PatternWizardLafOwner lafOwner) {
        int horizontalGap = lafOwner.getFontSizeConverter().convertFontSizeToPixels(HORIZONTAL_GAP_FONT_SIZE);
        JPanel topRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, horizontalGap, 0));
        topRow.forEach(topRowPanel::add);
        JPanel panel = new JPanel(new BorderLayout(BORDER_SIZE, BORDER_SIZE));
        panel.add(topRowPanel, BorderLayout.CENTER);
        if (shareButton != null) {
            panel.add(shareButton, BorderLayout.LINE_END);
        }
        panel.setBorder(lafOwner.getBorderFactory().createEmptyBorder(BORDER_SIZE));
        return panel;
    }

    @NotNull
    private static JSplitPane createMiddlePanel(CandlestickPattern pattern, PatternWizardPainter painter, JPanel cardPanel, PatternWizardLafOwner lafOwner) {
        JPanel painterPanel = createPainterPanel(painter);
        JComponent controlsPanel = createControlsPanel(pattern, cardPanel, lafOwner);
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, painterPanel, controlsPanel);
        // A resize weight of 1.0 gives all extra or lost height to the visual editor, so the
        // controls keep their height when the dialog is resized.
        splitPane.setResizeWeight(1.0);
        // A proportional divider location is computed from the pane's current size, so it is
        // deferred until after the pane has been laid out.
        SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(VISUAL_EDITOR_PART));
        return splitPane;
    }

    private static JPanel createPainterPanel(PatternWizardPainter painter) {
        // The painter sits in a wrapper inside a horizontally scrolling pane,
        // so its contents can be wider than the visible area.
        JPanel topPanel = new JPanel(new BorderLayout());
        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.add(painter, BorderLayout.CENTER);
        // Only horizontal scrolling is offered; the painter must fit the available height.
        JScrollPane scrollPane = new JScrollPane(wrapper, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Gives the painter a way to read the part of its area that is visible in the viewport at
        // any moment.
        painter.setViewRectSupplier(() -> scrollPane.getViewport().getViewRect());
        topPanel.add(scrollPane, BorderLayout.CENTER);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(SCROLL_INCREMENT);
        return topPanel;
    }

    private static JComponent createControlsPanel(CandlestickPattern pattern, JPanel cardPanel, PatternWizardLafOwner lafOwner) {
        // Both cards go into the shared cardPanel, and that panel becomes the body of an expanded
        // drop-down section whose title bar carries the add button.
        PatternWizardControlPanel controls = new PatternWizardControlPanel(pattern, lafOwner);
        JScrollPane scrollPane = new JScrollPane(controls, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getVerticalScrollBar().setUnitIncrement(SCROLL_INCREMENT);
        cardPanel.add(scrollPane, CONTROLS_CARD);
        cardPanel.add(createHelperHintPanel(lafOwner), EMPTY_CARD);
        DropDownPanel conditions = new DropDownPanel(CONDITIONS_SECTION_TITLE, createConditionsTitlePanel(pattern, lafOwner), cardPanel);
        conditions.setExpanded(true);
        return conditions;
    }

    private static JComponent createConditionsTitlePanel(CandlestickPattern pattern, PatternWizardLafOwner lafOwner) {
        // The separator and the add button are placed side by side in columns 0 and 1; the
        // vertical fill with weighty 1 stretches both to the title bar's height.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.VERTICAL;

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(lafOwner.getComponentFactory().createSegmentSeparator(), gbc);
        ++gbc.gridx;

        panel.add(createPlusTitleButton(pattern, lafOwner), gbc);

        JPanel wrapper = new JPanel(new BorderLayout());
        // The panel is placed on the east side of the wrapper, which pushes the separator and
        // button to the right end of the title bar.
        wrapper.add(panel, BorderLayout.EAST);
        return wrapper;
    }

    private static AbstractButton createPlusTitleButton(CandlestickPattern pattern, PatternWizardLafOwner lafOwner) {
        JButton addButton = lafOwner.getComponentFactory().createFlatButton();
        addButton.setIcon(lafOwner.getPatternWizardLaf().getAdderIconForText());
        addButton.setFocusPainted(false);
        addButton.addActionListener(e -> {
            JPopupMenu menu = CommonUtils.createAddPatternItemMenu(pattern);
            // The menu is centred horizontally under the button: with a 40 pixel button and a 120
            // pixel menu, x is (40 - 120) / 2 = -40 and y is the button's height.
            menu.show(addButton, (addButton.getWidth() - menu.getPreferredSize().width) / 2, addButton.getHeight());
        });
        return addButton;
    }

    @NotNull
    private static JPanel createCodePanel(PatternWizardCodeOutput codeOutput) {
        JPanel controlsPanel = new JPanel(new BorderLayout());
        controlsPanel.add(codeOutput.getView(), BorderLayout.CENTER);
        return controlsPanel;
    }

    private static JTabbedPane createTabs(JComponent middlePanel, JPanel codePanel) {
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(CONDITION_WIZARD_TAB, middlePanel);
        tabs.addTab(THINK_SCRIPT_TAB, codePanel);
        return tabs;
    }

    private static JPanel createHelperHintPanel(PatternWizardLafOwner lafOwner) {
        // With GridBagLayout and default constraints the three labels line up in one row, centred
        // in the panel, so the text reads around the plus icon.
        JPanel panel = new JPanel(new GridBagLayout());
        JLabel instructionStart = new JLabel(ADD_HINT_PREFIX);
        JLabel plusIconLabel = new JLabel(lafOwner.getPatternWizardLaf().getAdderIconForText());
        JLabel instructionFinish = new JLabel(ADD_HINT_POSTFIX);
        panel.add(instructionStart);
        panel.add(plusIconLabel);
        panel.add(instructionFinish);
        return panel;
    }

    @NotNull
    private static JComboBox<BooleanPaintingType> createIconChooser(PatternWizardLafOwner lafOwner, CandlestickPattern pattern) {
        // The combo lists every BooleanPaintingType, and the renderer shows each value's name and
        // its icon from the look-and-feel.
        JComboBox<BooleanPaintingType> comboBox = new JComboBox<>(BooleanPaintingType.values());
        comboBox.setRenderer(new GenerifiedBaseListCellRenderer<BooleanPaintingType>() {
            @Override
            public JLabel getListCellRendererComponent(JList<? extends BooleanPaintingType> list, BooleanPaintingType value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                label.setText(value.getName());
                label.setIcon(value.getIcon(lafOwner));
                return label;
            }
        });
        // The initial selection is set before the action listener is added, so it does not write
        // back to the pattern; after that each user choice sets the pattern's painting type.
        comboBox.setSelectedItem(pattern.getPaintingType());
        comboBox.addActionListener(e -> pattern.setPaintingType((BooleanPaintingType) comboBox.getSelectedItem()));
        return comboBox;
    }

    private static JButton createShareButton(ChartSharingService sharingService, PatternWizardLafOwner lafOwner, Supplier<String> name, Supplier<String> thinkScript) {
        // Each click builds a new study ScriptEssence from the current name and code and runs a
        // new ShareScriptAction with the same event.
        JButton shareButton = new JButton(StringConstants.SHARE_BUTTON, lafOwner.getShareIcon());
        shareButton.addActionListener(e -> {
            ScriptEssence newEssence = new ScriptEssence(name.get(), thinkScript.get(), ScriptType.STUDY);
            ShareScriptAction shareScriptAction = new ShareScriptAction(sharingService, newEssence);
            shareScriptAction.actionPerformed(e);
        });
        return shareButton;
    }

    /**
     * Sends the full text of the document to the callback after any insert, removal or attribute
     * change, so the callback always receives the whole name rather than a change.
     */
    private static class NameChangeListener implements DocumentListener {
        private final Consumer<String> nameChangeCallback;

        NameChangeListener(Consumer<String> nameChangeCallback) {this.nameChangeCallback = nameChangeCallback;}

        @Override
        public void insertUpdate(DocumentEvent e) {
            onDocumentEvent(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            onDocumentEvent(e);
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            onDocumentEvent(e);
        }

        private void onDocumentEvent(DocumentEvent e) {
            String newName = extractText(e.getDocument());
            nameChangeCallback.accept(newName);
        }

        private static String extractText(Document document) {
            // Reading from offset 0 for the document's full length cannot be out of range, so a
            // BadLocationException is turned into an AssertionError and not passed to callers.
            try {
                return document.getText(0, document.getLength());
            } catch (BadLocationException ignored) {
                throw new AssertionError("Should be able to extract the text from the document: " + document);
            }
        }
    }
}

/*
 * Shows a modal dialog for editing the settings of a thinkscript-based indicator, switching it
 * between script and Swami mode, and saving or restoring its defaults. The constructor has the
 * IndicatorPropertiesPanelFactory build the first properties panel and builds the footer buttons,
 * then init wraps the shared content panel in a dialog. Every later panel swap goes through
 * switchToNewPanel, which moves this object's listener registrations from the old panel to the new
 * one. OK and Apply commit through applyChanges, which hands the StudyEditDialogListener the old
 * indicator and an edited copy, closes the old one and keeps the copy as the new origin. Cancel,
 * OK and the title-bar close all end in releaseResources, which hides the dialog, detaches
 * listeners and disposes it.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.FormatPanelListener;
import com.fenvetro.toschart.config.DefaultPanelListener;
import com.fenvetro.toschart.config.IndicatorPropertiesPanel;
import com.fenvetro.toschart.config.formatscript.FormatPanel;
import com.fenvetro.toschart.config.formatscript.FormatPanelFactory;
import com.fenvetro.toschart.config.formatscript.FormatScriptPanel;
import com.fenvetro.toschart.config.formatscript.FormatSwamiPanel;
import com.fenvetro.toschart.config.formatscript.StudyPropertiesPanel;
import com.fenvetro.toschart.config.formatscript.SwamiPropertiesPanel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.widgets.DialogFooterBuilder;
import com.fenvetro.toschart.widgets.ScrollablePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

public class StudyPropertiesEditDialog
    implements FormatPanelListener, DefaultPanelListener, FormatPanelFactory
{
  /**
   * Both sizes are in font-size units; init passes them through the look-and-feel's font size
   * converter to get the dialog's preferred size in pixels.
   */
  private static final float MAX_HEIGHT = 50;
  private static final float MAX_WIDTH = 60;

  /**
   * Localized title template whose %s is filled with the origin indicator's name in init.
   */
  private static final String INDICATOR_CUSTOMIZING_DIALOG_TITLE =
      LocalizerHook.getString_u("toschart.control.StudyPropertiesEditDialog.IndicatorCustomizingDialogTitle",
          "%s Customizing");

  /**
   * OK_APPLY_CANCEL adds an Apply button that starts disabled and is enabled by any edit, mode
   * switch or restore of defaults.
   */
  public enum ButtonsSet {
    OK_CANCEL, OK_APPLY_CANCEL
  }

  private final Chart chart;

  private final JPanel panel = new JPanel(new BorderLayout());
  /**
   * Stays null unless the buttons set is OK_APPLY_CANCEL, so every use checks for null first.
   */
  private JButton applyButton;

  private final IndicatorPropertiesPanelFactory panelFactory;
  private final Component buttonPanel;
  private final ButtonsSet buttonsSet;
  private final StudyEditDialogListener studyEditDialogListener;

  /**
   * Kept in a field so releaseResources can remove it before dispose; without that, the
   * windowClosed event fired by dispose would run releaseResources a second time.
   */
  private final WindowAdapter windowAdapter = new WindowAdapter() {
    @Override
    public void windowClosed(WindowEvent e) {
      releaseResources();
      super.windowClosed(e);
    }
  };

  // panels and indicators
  private IndicatorPropertiesPanel indicatorPropertiesPanel;

  /**
   * Created in init, which the constructor calls, so it is set once construction finishes.
   */
  private JDialog window;

  /**
   * The indicator that edits are committed against; applyChanges replaces it with the committed
   * copy, and the mode-switch helpers compare against it.
   */
  private ThinkscriptBasedIndicator originIndicator;
  /**
   * Set when the shown panel holds an indicator other than the origin (from a mode switch or a
   * restore of defaults); both fields are cleared after each apply.
   */
  private Swami newSwamiIndicator;
  private ThinkscriptBasedIndicator newIndicator;

  public StudyPropertiesEditDialog(Window owner, Chart chart, ButtonsSet buttonsSet,
      ThinkscriptBasedIndicator indicator, IndicatorPropertiesPanelFactory panelFactory,
      StudyEditDialogListener studyEditDialogListener) {
    this.chart = chart;
    this.originIndicator = indicator;
    this.buttonsSet = buttonsSet;

    this.panelFactory = panelFactory;
    ChartContext context = chart.getContext();
    ChartLookAndFeel lookAndFeel = context.getLookAndFeel();
    ThinkscriptDescriptionStorage storage = context.getConfigurationProvider().getDescriptionStorage();
    // This dialog is passed to the factory along with the chart's look-and-feel and description
    // storage; the same arguments are used whenever a replacement panel is built.
    indicatorPropertiesPanel = panelFactory.createPanel(indicator, this, lookAndFeel, storage);

    this.studyEditDialogListener = studyEditDialogListener;

    // Must be built before init, because switchToNewPanel adds buttonPanel to the content panel.
    buttonPanel = initButtonsPanel(lookAndFeel);

    init(owner, studyEditDialogListener);
  }

  /**
   * Convenience form with OK and Cancel only, so no Apply button exists.
   */
  public StudyPropertiesEditDialog(Window owner, Chart chart,
      ThinkscriptBasedIndicator indicator, IndicatorPropertiesPanelFactory panelFactory,
      StudyEditDialogListener studyEditDialogListener) {
      this(owner,chart, ButtonsSet.OK_CANCEL, indicator, panelFactory, studyEditDialogListener);
  }

  private void init(Window owner, StudyEditDialogListener studyEditDialogListener) {
    ChartLookAndFeel lookAndFeel = chart.getContext().getLookAndFeel();
    BaseIconsLookAndFeel baseIconsLookAndFeel = lookAndFeel.getBaseIconsLookAndFeel();
    window = lookAndFeel.getComponentFactory().createWindowBuilder()
        .withTitle(String.format(INDICATOR_CUSTOMIZING_DIALOG_TITLE, originIndicator.takeName()))
        .withTitleBackgroundColor(UIManager.getColor("SectionHeader.Background"))
        .buildDialog(owner, panel, baseIconsLookAndFeel);
    // Modal, so input to the owner window is blocked while the dialog is open.
    window.setModal(true);
    // Closing from the title bar counts as a cancel: the listener gets onCancelChanges before the
    // dialog is torn down.
    window.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        studyEditDialogListener.onCancelChanges();
        releaseResources();
      }
    });
    window.addWindowListener(windowAdapter);

    // On this first call the panel is the one built in the constructor, so its listeners are
    // removed and then added back on the same object.
    switchToNewPanel(indicatorPropertiesPanel);

    window.setResizable(false);
    // The preferred size is set after the content is in place so that pack uses this fixed size;
    // the dialog cannot be resized.
    window.setPreferredSize(new Dimension(lookAndFeel.getFontSizeConverter().convertFontSizeToPixels(MAX_WIDTH),
        lookAndFeel.getFontSizeConverter().convertFontSizeToPixels(MAX_HEIGHT)));
    window.pack();
  }

  private void switchToNewPanel(IndicatorPropertiesPanel newIndicatorPropertiesPanel) {
    panel.removeAll();
    // Must run before the field is reassigned, because removeListeners detaches from whichever
    // panel the field holds.
    removeListeners();

    indicatorPropertiesPanel = newIndicatorPropertiesPanel;
    indicatorPropertiesPanel.getBasePropertiesPanel().addFormatPanelListener(this);

    ScrollablePanel sp = new ScrollablePanel(new BorderLayout(), false, true);
    sp.add(indicatorPropertiesPanel, BorderLayout.CENTER);
    // Vertical scrolling only; with the width fixed, content taller than the dialog scrolls.
    JScrollPane scrollPane = new JScrollPane(sp,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setAutoscrolls(true);

    // add panel components
    panel.add(indicatorPropertiesPanel.getPanel(), BorderLayout.NORTH);
    panel.add(scrollPane, BorderLayout.CENTER);
    indicatorPropertiesPanel.setDefaultPanelListener(this);

    if (buttonPanel != null) {
      panel.add(buttonPanel, BorderLayout.SOUTH);
    }

    // Components were removed and added, so layout is redone and the dialog repainted to show the
    // new panel.
    indicatorPropertiesPanel.validate();
    panel.revalidate();
    window.repaint();
  }

  private void removeListeners() {
    // Guards against a panel that has not been set.
    if (indicatorPropertiesPanel == null)
      return;
    indicatorPropertiesPanel.getBasePropertiesPanel().removeFormatPanelListener(this);
    indicatorPropertiesPanel.setDefaultPanelListener(null);
  }

  /**
   * The order matters: listeners and windowAdapter are detached before dispose, so the close
   * events that dispose fires do not re-enter this method.
   */
  private void releaseResources() {
    window.setVisible(false);
    panel.removeAll();
    window.removeAll();
    removeListeners();
    window.removeWindowListener(windowAdapter);
    window.dispose();
  }

  /**
   * OK applies and closes; Apply applies and then disables itself until the next edit; Cancel
   * tells the listener onCancelChanges and closes without applying.
   */
  private JPanel initButtonsPanel(DialogComponentFactoryOwner factoryOwner) {
    JButton okButton = factoryOwner.getComponentFactory().createPrimaryActionButton(StringConstants.OK_BUTTON);
    okButton.addActionListener(e -> {
      applyChanges();
      onClose();
    });
    if (buttonsSet == ButtonsSet.OK_APPLY_CANCEL) {
      applyButton = new JButton(StringConstants.APPLY_BUTTON);
      applyButton.setEnabled(false);
      applyButton.addActionListener(e -> {
        applyChanges();
        applyButton.setEnabled(false);
      });
    }
    JButton cancelButton = new JButton(StringConstants.CANCEL_BUTTON);
    cancelButton.addActionListener(e -> {
      studyEditDialogListener.onCancelChanges();
      onClose();
    });

    DialogFooterBuilder builder = factoryOwner.getDialogComponentFactory().createDialogFooterBuilder()
        .withPrimaryButton(okButton);
    // Apply, when present, is added before Cancel among the right-hand buttons.
    if (applyButton != null) {
      builder.withRightButtons(applyButton);
    }
    builder.withRightButtons(cancelButton);
    return builder.build();
  }

  /**
   * The listener gets both the old indicator and the new copy before the old one is closed, so it
   * can still read the old one. Afterwards the copy becomes the origin, so a later Apply or mode
   * switch works from the committed state.
   */
  private void applyChanges() {
    indicatorPropertiesPanel.applyChanges();
    ThinkscriptBasedIndicator createdIndicator = indicatorPropertiesPanel.getIndicator().copy();
    studyEditDialogListener.onApplyChanges(originIndicator, createdIndicator);
    if (originIndicator != null)
        originIndicator.close();
    originIndicator = createdIndicator;
    newSwamiIndicator = null;
    newIndicator = null;
  }

  private void onClose() {
    releaseResources();
  }

  // ==================== listeners implementation ====================

  @Override
  public void formatActionPerformed(FormatActionEvent actionEvent) {
    // Any format edit only marks the dialog dirty; nothing is committed until OK or Apply.
    enableApplyButton();
  }

  @Override
  public void onSwamiModeChange() {
    enableApplyButton();
    // The code treats isSwamiModeOn as already reporting the mode being entered, so its negation
    // is the mode being left. For example, turning Swami on gives false, so the current indicator
    // is cast to Study and wrapped in a Swami.
    boolean swamiWasOn = !indicatorPropertiesPanel.isSwamiModeOn();

    IndicatorPropertiesPanel newPropPanel;
    if (swamiWasOn)
      newPropPanel = replaceSwamiWithScript((Swami) indicatorPropertiesPanel.getIndicator());
    else {
      newPropPanel = replaceSelectedWithSwami((Study) indicatorPropertiesPanel.getIndicator());
    }
    switchToNewPanel(newPropPanel);
  }

  /**
   * Save changes as default for indicator
   */
  @Override
  public void onSaveDefaults() {
    // Writes the UI values into the panel's indicator first, so the saved defaults include edits
    // not yet applied; the origin and the listener are left untouched.
    indicatorPropertiesPanel.applyChanges();
    ThinkscriptBasedIndicator indicator = indicatorPropertiesPanel.getBasePropertiesPanel().getIndicator();
    chart.getContext().setDefaultForStudy(indicator);
  }

  /**
   * Retrieve indicator default values
   */
  @Override
  public void onRestoreDefaults() {
    // The key comes from the origin indicator, even when the panel currently shows a mode-switched
    // replacement.
    String nameForDefaults = originIndicator.takeNameForDefaults();
    ChartContext context = chart.getContext();

    context.clearDefaultForStudy(nameForDefaults, false);
    // The stored default is cleared and the script is looked up by id to get its current name, so
    // the fresh indicator is created under that name with stock settings.
    ScriptCode scriptCode = context.getConfigurationProvider().getAllScriptsReadonlyStorage().findById(nameForDefaults);
    String actualScriptName = scriptCode.getCurrentName();
    Indicator defaultIndicator = chart.getChartEventManager().createIndicator(actualScriptName);
    // Throws when no indicator can be created or the result is not thinkscript-based; the origin
    // stays unchanged until the user applies.
    if (defaultIndicator == null || !(defaultIndicator instanceof ThinkscriptBasedIndicator))
      throw new IllegalStateException("No default settings for script: " + actualScriptName);
    boolean isSwami = defaultIndicator instanceof Swami;
    if (isSwami)
      newSwamiIndicator = (Swami) defaultIndicator;
    else
      newIndicator = (ThinkscriptBasedIndicator) defaultIndicator;

    ThinkscriptBasedIndicator thinkscriptBasedIndicator = isSwami ? newSwamiIndicator : newIndicator;
    enableApplyButton();
    ThinkscriptDescriptionStorage descriptionStorage = context.getConfigurationProvider().getDescriptionStorage();
    switchToNewPanel(panelFactory.createPanel(thinkscriptBasedIndicator, this, context.getLookAndFeel(), descriptionStorage));
  }

  /**
   * Has no effect in OK_CANCEL mode, where there is no Apply button.
   */
  private void enableApplyButton() {
    if (applyButton != null)
      applyButton.setEnabled(true);
  }

  /**
   * If the origin is already a Swami, switching back into Swami mode reuses it instead of wrapping
   * the study again. Otherwise the study is wrapped, and null is returned when Swami is not
   * allowed for it.
   */
  private IndicatorPropertiesPanel replaceSelectedWithSwami(Study study) {
    newIndicator = null;
    ChartContext context = chart.getContext();
    ChartLookAndFeel lookAndFeel = context.getLookAndFeel();
    ThinkscriptDescriptionStorage descriptionStorage = context.getConfigurationProvider().getDescriptionStorage();

    if (originIndicator instanceof Swami) {
      newSwamiIndicator = null;
      return panelFactory.createPanel(originIndicator, this, lookAndFeel, descriptionStorage);
    }

    newSwamiIndicator = createSwamiFrom(study);

    if (newSwamiIndicator != null)
      return panelFactory.createPanel(newSwamiIndicator, this, lookAndFeel, descriptionStorage);
    else
      return null;
  }

  /**
   * This mirrors replaceSelectedWithSwami. A non-Swami origin is shown again as it is; a Swami
   * origin is replaced by a copy of the script it wraps, so the Swami itself is left untouched.
   */
  private IndicatorPropertiesPanel replaceSwamiWithScript(Swami swami) {
    newSwamiIndicator = null;

    ChartContext context = chart.getContext();
    ChartLookAndFeel lookAndFeel = context.getLookAndFeel();
    ThinkscriptDescriptionStorage descriptionStorage = context.getConfigurationProvider().getDescriptionStorage();

    if (!(originIndicator instanceof Swami)) {
      newIndicator = null;
      return panelFactory.createPanel(originIndicator, this, lookAndFeel, descriptionStorage);
    }

    newIndicator = swami.getOriginScript().copy();

    if (newIndicator != null)
      return panelFactory.createPanel(newIndicator, this, lookAndFeel, descriptionStorage);
    else
      return null;
  }

  private Swami createSwamiFrom(Study study) {
    ChartContext context = chart.getContext();
    ThinkscriptDescriptionStorage descriptionStorage = context.getConfigurationProvider().getDescriptionStorage();
    // Whether Swami is allowed is decided from the study and the chart's thinkscript description
    // storage.
    if (!Swami.isSwamiAllowed(study, descriptionStorage)) {
      return null;
    }

    return new Swami(chart.getContext(), study);
  }

  @Override
  public FormatPanel<StudyPropertiesPanel, Study> createFormatScriptPanel(Study script) {
    // Each format panel is bound to this chart and initialized before it is returned.
    FormatScriptPanel panel = new FormatScriptPanel(script, chart);
    panel.init();
    return panel;
  }

  @Override
  public FormatPanel<SwamiPropertiesPanel, Swami> createFormatSwamiPanel(Swami swami) {
    FormatSwamiPanel panel = new FormatSwamiPanel(swami, chart);
    panel.init();
    return panel;
  }

  public void show() {
    // Only the dialog built in init is shown.
    Dialogs.showDialog(window);
  }

  public void addWindowListener(WindowListener listener) {
    window.addWindowListener(listener);
  }

  public Dimension getSize() {
    return window.getSize();
  }

  public void setLocationRelativeTo(Window owner) {
    window.setLocationRelativeTo(owner);
  }
}

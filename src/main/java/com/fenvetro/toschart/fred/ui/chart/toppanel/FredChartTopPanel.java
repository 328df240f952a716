/*
 * Lays out the chart's top bar in a ShrinkableLayoutManager. In placement order the bar holds back
 * and home buttons, the instrument description label, the format and time-range buttons, an
 * optional share button and a settings drop-down, with segment separators between them. Each
 * component is added with a priority and a shrinking logic: the description label gets
 * MIN_PRIORITY, its following separator MIN_PRIORITY + 1, and everything else rising priorities
 * from MIN_PRIORITY + 2 in placement order. Subscription listeners keep the description text and
 * the back button's visibility and tooltip in step with the current key. The navigation buttons
 * delegate to FredNavigationController.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.SharingService;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionKey;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionMutableModel;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredNavigationController;
import com.fenvetro.toschart.fred.ui.chart.FredSourceDataInfoProvider;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsMutableModel;
import com.fenvetro.toschart.laf.DropDownButtonControl;
import com.fenvetro.toschart.widgets.shrinkable.EvenlyWithSeparatorsLogic;
import com.fenvetro.toschart.widgets.shrinkable.NotShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableButtonLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutManager;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableSeparatorConstraints;
import com.fenvetro.toschart.widgets.shrinkable.VerticalAlignment;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class FredChartTopPanel extends JPanel {

    private static final int MIN_PRIORITY = 0;
    /**
     * The number of trimming stages handed to each shrinking logic; the time-range button gets a
     * single stage.
     */
    private static final int DESCRIPTION_TRIMMING_STAGES = 3;
    private static final int FORMAT_TRIMMING_STAGES = 3;
    private static final int RANGE_TRIMMING_STAGES = 1;

    /**
     * The single %s receives the previous screen name from the navigation controller.
     */
    private static final String BACK_BUTTON_TOOLTIP =
        LocalizerHook.getString_u(
                  "toschart.fred.ui.chart.toppanel.FredChartTopPanel.BackButtonTooltip",
            "Back to %s");

    private static final String HOME_BUTTON_TOOLTIP =
        LocalizerHook.getString_u(
                  "toschart.fred.ui.chart.toppanel.FredChartTopPanel.HomeButtonTooltip",
            "Home");

    private static final String BACK_BUTTON =
        LocalizerHook.getString_u(
                  "toschart.fred.ui.chart.toppanel.FredChartTopPanel.BackButton",
            "Back");


    private static final String SETTINGS_BUTTON_TOOLTIP =
        LocalizerHook.getString_u(
                  "toschart.fred.ui.chart.toppanel.FredChartTopPanel.SettingsButtonTooltip",
            "Settings");

    private final FredLookAndFeel laf;

    private final FredNavigationController navigationController;

    /**
     * This separator is kept so it can be hidden and shown together with the back button.
     */
    private final JSeparator separatorAfterGoBackButton;

    private final JButton goBackButton;

    public FredChartTopPanel(
        final FredLookAndFeel laf,
        final FredSourceDataInfoProvider sourceDataInfoProvider,
        final FredSubscriptionMutableModel subscriptionModel,
        final FredPaintingSettingsMutableModel paintingSettingsModel,
        final FredNavigationController navigationController,
        final SharingService sharingService) {
        super(new ShrinkableLayoutManager(new EvenlyWithSeparatorsLogic(), VerticalAlignment.FILL));
        this.laf = laf;
        this.navigationController = navigationController;

        goBackButton = createGoBackButton();
        final JButton goHomeButton = createGoHomeButton();

        setOpaque(false);
        // Priorities start at MIN_PRIORITY + 2 because 0 and 1 are reserved for the description
        // label and its separator, which are added later. Traced through the constructor, this
        // gives back 2, separator 3, home 4, separator 5, format 6, separator 7, range 8,
        // separator 9, then share 10, separator 11 and settings 12. Without sharing, settings gets
        // 10.
        int currentPriority = MIN_PRIORITY + 2;

        // Only the back button among the icon buttons gets ShrinkableButtonLogic; home, share and
        // settings are added as not shrinkable.
        add(goBackButton, new ShrinkableConstraints(new ShrinkableButtonLogic(goBackButton), currentPriority++));
        separatorAfterGoBackButton = addSeparator(currentPriority++);

        // addNotShrinkableButton returns the next free priority, so home at 4 returns 5.
        currentPriority = addNotShrinkableButton(goHomeButton, currentPriority);
        addSeparator(currentPriority++);

        // The label is placed after the home separator in order, but it carries the lowest
        // priority, not the running one.
        addDescriptionLabel(subscriptionModel, MIN_PRIORITY);
        addSeparator(MIN_PRIORITY + 1);

        final FormatButtonCreator formatButtonCreator =
            new FormatButtonCreator(laf, subscriptionModel, sourceDataInfoProvider);
        addButton(formatButtonCreator, FORMAT_TRIMMING_STAGES, currentPriority++);

        addSeparator(currentPriority++);
        final TimeRangeButtonCreator timeRangeButtonCreator =
            new TimeRangeButtonCreator(laf, subscriptionModel, sourceDataInfoProvider);
        addButton(timeRangeButtonCreator, RANGE_TRIMMING_STAGES, currentPriority++);

        addSeparator(currentPriority++);

        // Sharing is checked once here. If it is off, the share button and its separator are
        // omitted, and settings takes the priority they would have used.
        if (sharingService.isSharingEnabled()) {
            currentPriority = addNotShrinkableButton(createShareButton(sharingService), currentPriority);
            addSeparator(currentPriority++);
        }

        final AbstractButton settingsButton = createSettingsButton(paintingSettingsModel);
        addNotShrinkableButton(settingsButton, currentPriority);

        // The back button and its separator keep their default visibility until this listener
        // first runs.
        subscriptionModel.addSubscriptionListener(this::updateButtonsVisibility);
    }

    /**
     * The button is shown only when the key's symbol equals the controller's last symbol; a null
     * last symbol gives false and hides it. The tooltip is rebuilt only while the button is
     * visible.
     */
    private void updateButtonsVisibility(final FredSubscriptionKey subscriptionKey) {
        final String symbol = subscriptionKey.getInstrument().getSymbol();
        final boolean visible = symbol.equals(navigationController.getLastSymbol());
        goBackButton.setVisible(visible);
        separatorAfterGoBackButton.setVisible(visible);
        if (visible) {
            goBackButton.setToolTipText(String.format(BACK_BUTTON_TOOLTIP, navigationController.getPrevScreenName()));
        }
    }

    /**
     * Adds separator with according priority
     */
    private JSeparator addSeparator(final int currentPriority) {
        // Each separator comes from the look-and-feel factory and carries its own priority
        // constraint. It is returned so that callers can keep a reference to it.
        final JSeparator separator = laf.getComponentFactory().createSegmentSeparator();
        add(separator, new ShrinkableSeparatorConstraints(currentPriority));
        return separator;
    }

    /**
     * Adds label with given priority that listens to the given subscriptionModel and
     * displays instrument description
     */
    private void addDescriptionLabel(final FredSubscriptionMutableModel subscriptionModel, final int priority) {
        final JLabel descriptionLabel = laf.getComponentFactory().createFlatLabel();
        // The text is set on each key change, so the label stays empty until the first key
        // arrives.
        subscriptionModel.addSubscriptionListener(key ->
            descriptionLabel.setText(key.getInstrument().getDescription()));
        add(descriptionLabel,
            new ShrinkableConstraints(new TrimTextShrinkableLogic(descriptionLabel, DESCRIPTION_TRIMMING_STAGES),
                priority));
    }

    private void addButton(final TopPanelButtonCreator buttonCreator, final int numberOfTextTrims,
                           final int priority) {
        // The creator owns the button, and this method only adds its view with name-and-value
        // shrinking.
        addButtonWithNameAndValue(buttonCreator.getButton(), numberOfTextTrims, priority);
    }

    /**
     * Adds button with given priority and name-and-value shrinking logic.
     */
    private void addButtonWithNameAndValue(final NameValueButton button, final int numberOfTextTrims,
                                           final int priority) {
        // Focus painting is turned off on the underlying Swing view before the button is added.
        button.getView().setFocusPainted(false);

        final NameAndValueButtonShrinkingLogic shrinkingLogic =
            new NameAndValueButtonShrinkingLogic(button, numberOfTextTrims, false);

        add(button.getView(), new ShrinkableConstraints(shrinkingLogic, priority));
    }

    private int addNotShrinkableButton(final AbstractButton button, final int priority) {
        int currentPriority = priority;
        // The button is added at the given priority, and priority + 1 is returned for the next
        // component.
        add(button, new ShrinkableConstraints(NotShrinkableLogic.INSTANCE, currentPriority++));
        return currentPriority;
    }

    private JButton createGoHomeButton() {
        final JButton button = laf.getComponentFactory().createFlatButton();
        button.setIcon(laf.getFredLaf().getGoHomeIcon());
        button.setToolTipText(HOME_BUTTON_TOOLTIP);
        // The action only delegates; what counts as home is decided by the navigation controller.
        button.addActionListener(e ->
            navigationController.goHome());
        return button;
    }

    private JButton createGoBackButton() {
        final JButton button = laf.getComponentFactory().createFlatButton();
        button.setIcon(laf.getFredLaf().getGoBackIcon());
        button.setText(BACK_BUTTON);
        button.addActionListener(e ->
            navigationController.goToPrevScreen());
        return button;
    }

    /**
     * Creates button that opens a popup with painting settings
     */
    private AbstractButton createSettingsButton(final FredPaintingSettingsMutableModel paintingSettingsModel) {
        final DropDownButtonControl buttonControl = laf.getComponentFactory().createFlatDropDownButton();

        // Each time the provider is called, it builds a new menu and settings panel, so nothing is
        // kept between openings.
        buttonControl.setPopupMenuProvider(() -> {
            final JPopupMenu menu = new JPopupMenu();
            menu.add(new PaintingSettingsPanel(paintingSettingsModel, laf));
            return menu;
        });

        final AbstractButton button = buttonControl.getButton();
        button.setIcon(laf.getFredLaf().getSettingsIcon());
        button.setToolTipText(SETTINGS_BUTTON_TOOLTIP);
        return button;
    }

    /**
     * Creates button that shares the chart via the sharing service.
     *
     */
    private JButton createShareButton(final SharingService sharingService) {
        final JButton button = laf.getComponentFactory().createFlatButton();
        button.setIcon(laf.getFredLaf().getShareIcon());
        button.setToolTipText(StringConstants.SHARE_BUTTON);
        button.addActionListener(e -> {
            // Sharing is checked again at click time, since the service may have been disabled
            // after the panel was built.
            if (sharingService.isSharingEnabled()) {
                sharingService.shareChart();
            }
        });
        return button;
    }

}

/*
 * Shows the MyTools toolbar inside a FlyoutPanel that opens downward and can be pinned open. The
 * constructor restores the saved pin state and builds two pin toggle buttons, one for the normal
 * toolbar and one for customize mode. It also registers a pin listener that refreshes both
 * buttons' icons and saves the state through the provider. The class supplies its superclass with
 * panels that use a shrinkable layout and fills them in a fixed order, giving components
 * priorities in ShrinkableConstraints. init runs last, after the view and both pin buttons exist,
 * because it lays out and adds the content into the view.
 */
package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.mytools.MyToolsPanelContextProvider;
import com.fenvetro.toschart.core.mytools.model.MyToolsItem;
import com.fenvetro.toschart.core.mytools.model.MyToolsModel;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.widgets.PinActionListener;
import com.fenvetro.toschart.widgets.flyout.AnimationSettings;
import com.fenvetro.toschart.widgets.flyout.FlyoutDirection;
import com.fenvetro.toschart.widgets.flyout.FlyoutPanel;
import com.fenvetro.toschart.widgets.shrinkable.DefaultShrinkableLayoutLogic;
import com.fenvetro.toschart.widgets.shrinkable.EvenlyWithSeparatorsLogic;
import com.fenvetro.toschart.widgets.shrinkable.GlueShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.HidingShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.NotShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableButtonLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableComponentLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutManager;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkablePanelLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableSeparatorConstraints;
import com.fenvetro.toschart.widgets.shrinkable.VerticalAlignment;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;

import org.jetbrains.annotations.NotNull;

/**
 * MyTools panel implementation with flyout support.
 */
public class MyToolsFlyoutPanel extends MyToolsRepresentationImpl {

    private static final String PIN_BUTTON_TOOLTIP =
            LocalizerHook.getString_u("toschart.core.mytools.view.MyToolsFlyoutPanel.PinButtonTooltip", "Always on top");

    private final FlyoutPanel view;

    private final JToggleButton pinButton;
    private final JToggleButton pinButtonForEditMode;


    public MyToolsFlyoutPanel(MyToolsModel model, @NotNull final MyToolsPanelContextProvider provider,
                              MyToolsEditor editorView) {
        super(model, provider, editorView, provider.getActionBroadcaster());

        boolean isPined = provider.loadPinState();
        FlyoutPanel.State initialState = isPined ? FlyoutPanel.State.PINED : FlyoutPanel.State.COLLAPSED;
        // Collapsing is ignored while customizing or while pinned, so the panel stays open in both
        // cases.
        view = new FlyoutPanel(FlyoutDirection.DOWN, initialState, null, new AnimationSettings()) {
            @Override
            public void collapse(boolean collapse) {
                if (!isOnCustomizingMode() && !isPined()) {
                    super.collapse(collapse);
                }
            }
        };

        // Two separate buttons are needed because a Swing component can have only one parent, and
        // one sits in the normal content while the other sits in the edit-mode pin panel.
        pinButton = createPinButton();
        pinButtonForEditMode = createPinButton();
        view.addPinActionListener(new PinActionListener() {
            @Override
            public void onPin(boolean pined) {
                onPinChanged(pinButton);
                onPinChanged(pinButtonForEditMode);
                // Saves the new pin state through the provider, where the constructor's
                // loadPinState reads it back.
                provider.savePinState(pined);
            }
        });

        init();
    }

    private void init() {
        view.setLayout(new BorderLayout());
        initView();
        view.add(content, BorderLayout.CENTER);
    }

    /**
     * Creates Pin button and adds listener to it.
     */
    private JToggleButton createPinButton() {
        final JToggleButton pinButton = lafOwner.getComponentFactory().createFlatToggleButton();
        pinButton.setToolTipText(PIN_BUTTON_TOOLTIP);
        pinButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each click toggles the panel between pinned and not pinned, based on the view's
                // current state.
                view.pin(!view.isPined());
            }
        });

        onPinChanged(pinButton);
        return pinButton;
    }


    private void onPinChanged(JToggleButton pinButton) {
        BaseIconsLookAndFeel laf = lafOwner.getBaseIconsLookAndFeel();
        // The icon follows view.isPined() rather than the toggle button's own selected state.
        pinButton.setIcon(view.isPined() ? laf.getPinOnIcon() : laf.getPinOffIcon());
    }

    public FlyoutPanel getView() {
        return view;
    }

    @Override
    protected JPanel createUnmodifiableContentPanel() {
        return new JPanel(new ShrinkableLayoutManager(new EvenlyWithSeparatorsLogic(), VerticalAlignment.FILL));
    }


    @Override
    protected JPanel createModifiableContentPanel() {
        // Edit mode uses the UNEVENLY layout logic, while the normal toolbar uses
        // EvenlyWithSeparatorsLogic.
        return new JPanel(new ShrinkableLayoutManager(DefaultShrinkableLayoutLogic.UNEVENLY, VerticalAlignment.FILL));
    }


    @Override
    protected AbstractButton createItemButton(MyToolsItem item, int index) {
        AbstractButton button = super.createItemButton(item, index);
        // The item's name becomes the button's tooltip.
        button.setToolTipText(item.getName());
        return button;
    }

    // View must be in order: pin, separator, buttons with separators, gap and settings panel.
    @Override
    protected void reinitUnmodifiableView() {
        // Add Pin button and separator.
        unmodifiableContent.add(pinButton, new ShrinkableConstraints(HidingShrinkableLogic.INSTANCE, 98));
        // Priorities in this panel: settings panel 100, this separator 99, pin button 98, item
        // buttons from 97 downward.
        addShrinkableSeparator(unmodifiableContent, 99);

        // Add buttons with separators.
        float priority = 97;
        Enumeration<AbstractButton> buttons = itemButtonGroup.getElements();
        while (buttons.hasMoreElements()) {
            AbstractButton button = buttons.nextElement();
            ShrinkableComponentLogic logic = new ShrinkableButtonLogic<AbstractButton>(button);
            // Priority drops by one per button, so three buttons get 97, 96 and 95 in the group's
            // order.
            unmodifiableContent.add(button, new ShrinkableConstraints(logic, priority--));
            // A non-shrinkable separator follows every item button, the last one included.
            addNotShrinkableSeparator(unmodifiableContent);
        }
        // Empty panel with glue logic that fills the gap between the buttons and the settings
        // panel.
        unmodifiableContent.add(new JPanel(), new ShrinkableConstraints(GlueShrinkableLogic.INSTANCE));

        // Add settings and customize panel.
        unmodifiableContent.
                add(settingsPanel, new ShrinkableConstraints(new ShrinkablePanelLogic(settingsPanel), 100));
    }



    @Override
    protected void reinitModifiableView() {
        // The editor's view is cast to JPanel so it can be wrapped in a ShrinkablePanelLogic.
        JPanel editorPanel = (JPanel) editorView.getView();
        JPanel pinPanel = new JPanel(new ShrinkableLayoutManager(new EvenlyWithSeparatorsLogic(),
                VerticalAlignment.FILL));
        pinPanel.add(pinButtonForEditMode, new ShrinkableConstraints(HidingShrinkableLogic.INSTANCE, 98));
        addShrinkableSeparator(pinPanel, 99);
        // Edit-mode priorities: pin panel 100, editor panel 97, with the pin button 98 and its
        // separator 99 inside the pin panel.
        modifiableContent.add(pinPanel, new ShrinkableConstraints(new ShrinkablePanelLogic(pinPanel), 100));
        modifiableContent.add(editorPanel,
                new ShrinkableConstraints(new ShrinkablePanelLogic(editorPanel), 97));
        modifiableContent.add(new JPanel(), new ShrinkableConstraints(GlueShrinkableLogic.INSTANCE));
        addNotShrinkableSeparator(modifiableContent);
        modifiableContent.add(done, new ShrinkableConstraints(HidingShrinkableLogic.INSTANCE));
    }

    @Override
    protected JPanel createSettingsPanel() {
        JPanel settingsPanel = new JPanel(new ShrinkableLayoutManager(new EvenlyWithSeparatorsLogic(),
                VerticalAlignment.FILL));
        Enumeration<AbstractButton> broadcastModeButtons = broadcastModeGroup.getElements();
        // Priority rises by two per broadcast button, separator first; with two buttons the order
        // is separator 0, button 1, separator 2, button 3, separator 4, customize 5.
        float priority = 0;
        while(broadcastModeButtons.hasMoreElements()) {
            AbstractButton broadcastButton = broadcastModeButtons.nextElement();
            addShrinkableSeparator(settingsPanel, priority++);
            settingsPanel.add(broadcastButton, new ShrinkableConstraints(HidingShrinkableLogic.INSTANCE, priority++));
        }
        addShrinkableSeparator(settingsPanel, priority++);
        settingsPanel.add(customize, new ShrinkableConstraints(HidingShrinkableLogic.INSTANCE, priority++));

        return settingsPanel;
    }

    private JSeparator createSeparator() {
        return lafOwner.getComponentFactory().createSegmentSeparator();
    }

    private void addNotShrinkableSeparator(JPanel panel) {
        panel.add(createSeparator(), new ShrinkableConstraints(NotShrinkableLogic.INSTANCE));
    }

    /**
     * Shrinkable separators carry a priority through ShrinkableSeparatorConstraints, while
     * addNotShrinkableSeparator uses NotShrinkableLogic.
     */
    private void addShrinkableSeparator(JPanel panel, float prio) {
        panel.add(createSeparator(), new ShrinkableSeparatorConstraints(prio));
    }

    @Override
    public void close() {
        // do nothing
    }

    @Override
    protected void updateView() {
        super.updateView();
        // The border colour is read again from the MyTools look and feel on each update, after the
        // superclass has refreshed.
        view.setBorder(BorderFactory.createLineBorder(lafOwner.getMyToolsLookAndFeel().getBorderColor()));
    }
}

/*
 * Base view for my tools items, shown as a two-card panel: an unmodifiable card with one button
 * per model item, and a modifiable card for editing. A customize button and a Done button switch
 * between the cards. Subclasses supply the panels and their contents through the abstract create
 * and reinit methods, and initView must run after construction to build the settings panel, fill
 * both cards and apply backgrounds. Model changes come back through refill, onToggleChange and
 * onModeChange, and each card switch is reported to the registered ActionListeners.
 */
package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.mytools.MyToolsActionBroadcaster;
import com.fenvetro.toschart.core.mytools.laf.DefaultMyToolsIconProvider;
import com.fenvetro.toschart.core.mytools.laf.MyToolsIconProvider;
import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;
import com.fenvetro.toschart.core.mytools.laf.MyToolsLookAndFeel;
import com.fenvetro.toschart.core.mytools.model.LoadItem;
import com.fenvetro.toschart.core.mytools.model.MyToolsItem;
import com.fenvetro.toschart.core.mytools.model.MyToolsMode;
import com.fenvetro.toschart.core.mytools.model.MyToolsModel;
import com.fenvetro.toschart.core.mytools.model.ToolItem;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

abstract class MyToolsRepresentationImpl implements MyToolsRepresentation {

    @NonNls
    private static final String UNMODIFIABLE = "Unmodifiable";
    @NonNls
    private static final String MODIFIABLE = "Modifiable";

    private static final String CONFIGURE_BUTTONS_TOOLTIP = LocalizerHook.getString_u(
        "toschart.core.mytools.view.MyToolsRepresentationImpl.ConfigureButtonsTooltip",
        "Configure buttons");
    private static final String DONE_BUTTON = LocalizerHook.getString_u("toschart.core.mytools.view.MyToolsRepresentationImpl.DoneButton",
        "Done");

    protected final MyToolsModel model;
    protected final MyToolsLafOwner lafOwner;
    protected final MyToolsEditor editorView;
    private final MyToolsActionBroadcaster actionBroadcaster;

    protected final JPanel content;
    protected final JPanel unmodifiableContent;
    protected final JPanel modifiableContent;
    protected JPanel settingsPanel;
    protected final JButton customize;
    protected final JButton done;
    /**
     * Lets onModeChange find the button for the model's current mode; filled by createModeButtons.
     */
    private final EnumMap<MyToolsMode, AbstractButton> broadcastModeToButton = new EnumMap<>(MyToolsMode.class);
    protected final ButtonGroup broadcastModeGroup = new ButtonGroup();

    /**
     * Kept in model item order, so a toggled index from the model selects the button at the same
     * position.
     */
    private final List<AbstractButton> itemButtons = new ArrayList<>();
    protected ButtonGroup itemButtonGroup = new ButtonGroup();

    private final List<ActionListener> contentSwitchListeners = new ArrayList<>();

    private final MyToolsIconProvider iconProvider;

    /**
     * The create content panel calls are subclass overrides running inside this constructor,
     * before any subclass field is assigned, so they must not rely on one. The UI property
     * listener reapplies backgrounds when the look and feel of content changes.
     */
    protected MyToolsRepresentationImpl(MyToolsModel model, MyToolsLafOwner lafOwner, MyToolsEditor editorView,
        MyToolsActionBroadcaster actionBroadcaster)
    {
        this.model = model;
        this.lafOwner = lafOwner;
        this.editorView = editorView;
        this.actionBroadcaster = actionBroadcaster;

        iconProvider = new DefaultMyToolsIconProvider(lafOwner);

        customize = lafOwner.getComponentFactory().createFlatButton();
        done = createDoneButton();

        unmodifiableContent = createUnmodifiableContentPanel();
        modifiableContent = createModifiableContentPanel();

        this.content = new JPanel(new CardLayout());
        content.addPropertyChangeListener("UI", evt -> updateView());
    }

    /**
     * Mode and customize buttons are set up before createSettingsPanel so the subclass can place
     * them. The unmodifiable card is added first, so CardLayout shows it initially and
     * isOnCustomizingMode starts false.
     */
    protected void initView() {
        initSettingsPanel();
        refreshUnmodifiableView();
        refreshModifiableView();
        content.add(unmodifiableContent, UNMODIFIABLE);
        content.add(modifiableContent, MODIFIABLE);
        updateView();
    }

    protected void updateView() {
        MyToolsLookAndFeel laf = lafOwner.getMyToolsLookAndFeel();

        content.setBackground(laf.getMyToolsRegularBackground());
        unmodifiableContent.setBackground(laf.getMyToolsRegularBackground());
        modifiableContent.setBackground(laf.getMyToolsEditBackground());
    }

    /**
     * The editor is rebuilt from the model before the subclass refills the cleared card.
     */
    private void refreshModifiableView() {
        editorView.updateView();
        modifiableContent.removeAll();
        reinitModifiableView();

    }

    @Override
    public void onToggleChange() {
        // A toggled index must lie within itemButtons, which needs the buttons to have been
        // rebuilt since the model's items last changed.
        if (model.getToggledItemIndex() == MyToolsModel.NO_TOGGLED_ITEM) {
            itemButtonGroup.clearSelection();
        } else {
            int toggledItemIndex = model.getToggledItemIndex();
            itemButtonGroup.setSelected(itemButtons.get(toggledItemIndex).getModel(), true);
        }
    }

    @Override
    public void onModeChange() {
        // Requires createModeButtons to have run, since the map is empty until then.
        AbstractButton button = broadcastModeToButton.get(model.getMode());
        broadcastModeGroup.setSelected(button.getModel(), true);
    }

    @Override
    public void refill() {
        // Only the unmodifiable card is rebuilt here; the modifiable card is refreshed only from
        // initView.
        refreshUnmodifiableView();
        content.revalidate();
    }

    protected final void recreateItemButtons() {
        List<MyToolsItem> items = model.getItems();
        itemButtons.clear();
        // A fresh group keeps discarded buttons from sharing selection with the new ones; each
        // button takes its position in the item list as its index.
        itemButtonGroup = new ButtonGroup();
        for (int i = 0; i < items.size(); i++) {
            MyToolsItem item = items.get(i);
            AbstractButton button = createItemButton(item, i);
            itemButtons.add(button);
            itemButtonGroup.add(button);
        }
    }

    /**
     * Tool items become toggle buttons tied to the model's toggled index, load items become plain
     * buttons, and any other item type throws IllegalStateException.
     */
    protected AbstractButton createItemButton(MyToolsItem item, int itemIndex) {
        AbstractButton button;
        if (item instanceof ToolItem) {
            button = createToolItemButton((ToolItem) item, itemIndex);
        } else if (item instanceof LoadItem) {
            button = createLoadItemButton((LoadItem) item);
        } else {
            throw new IllegalStateException("Unsupported item type " + item.getClass());
        }
        return button;

    }

    private JToggleButton createToolItemButton(ToolItem item, int itemIndex) {
        JToggleButton button = lafOwner.getComponentFactory().createFlatToggleButton();

        initButton(button, item);

        button.addActionListener(e -> {
            // Clicking the toggled item clears the toggle, clicking another toggles it: with item
            // 2 toggled, button 2 sets NO_TOGGLED_ITEM and button 3 sets 3. The index is fixed at
            // creation, so buttons must be recreated when items change.
            int toggledIndex = model.getToggledItemIndex() == itemIndex ? MyToolsModel.NO_TOGGLED_ITEM : itemIndex;
            model.setToggledItemIndex(toggledIndex);
        });
        // Carries the model's current toggle over to the newly created button.
        if (itemIndex == model.getToggledItemIndex()) {
            button.setSelected(true);
        }
        return button;
    }

    private JButton createLoadItemButton(LoadItem item) {
        JButton button = lafOwner.getComponentFactory().createFlatButton();

        initButton(button, item);

        // The mode is read at click time, so the load item is applied with whatever broadcast mode
        // is selected then.
        button.addActionListener(
            e -> actionBroadcaster.applyLoadItem(item, model.getMode())
        );
        return button;
    }

    private void initButton(AbstractButton button, MyToolsItem item) {
        button.setText(item.getName());
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.setIcon(iconProvider.getIcon(item));
    }

    protected void createModeButtons() {
        for (MyToolsMode mode : MyToolsMode.values()) {
            AbstractButton modeButton = createModeButton(mode);
            broadcastModeToButton.put(mode, modeButton);
            broadcastModeGroup.add(modeButton);
        }
    }

    private AbstractButton createModeButton(MyToolsMode mode) {
        JToggleButton modeButton = lafOwner.getComponentFactory().createFlatToggleButton();

        modeButton.setIcon(iconProvider.getBroadcastIcon(mode));
        modeButton.setSelected(model.getMode() == mode);
        modeButton.setToolTipText(mode.getTooltip());
        // Clicking the active mode keeps its button selected; any other mode is written to the
        // model.
        modeButton.addActionListener(e -> {
            if (model.getMode() == mode) {
                modeButton.setSelected(true);
            } else {
                model.setMode(mode);
            }
        });

        return modeButton;
    }

    private void initSettingsPanel() {
        initCustomizeButton();
        createModeButtons();
        settingsPanel = createSettingsPanel();
    }

    private void initCustomizeButton() {
        customize.addActionListener(e -> enableCustomizingMode(true));
        customize.setIcon(lafOwner.getMyToolsLookAndFeel().getCustomizeModeIcon());
        customize.setToolTipText(CONFIGURE_BUTTONS_TOOLTIP);
    }

    /**
     * Once both cards are added, next alternates between them. Listeners get an ACTION_PERFORMED
     * event with the customize button as source and an empty command, whichever button caused the
     * switch.
     */
    private void switchContent() {
        CardLayout layout = (CardLayout) content.getLayout();
        layout.next(content);
        ActionEvent event = new ActionEvent(customize, ActionEvent.ACTION_PERFORMED, "");
        for (ActionListener listener : contentSwitchListeners) {
            listener.actionPerformed(event);
        }
    }

    public void enableCustomizingMode(boolean enable) {
        // A request for the mode already shown is ignored, so repeated customize or Done clicks do
        // not flip the cards back.
        if (enable == isOnCustomizingMode())
            return;
        switchContent();
    }

    public void addContentSwitchListener(ActionListener listener) {
        contentSwitchListeners.add(listener);
    }

    public void removeContentSwitchListener(ActionListener listener) {
        contentSwitchListeners.remove(listener);
    }

    public boolean isOnCustomizingMode() {
        // CardLayout leaves only the shown card visible, so this card's visibility tells which
        // card is active.
        return modifiableContent.isVisible();
    }

    /**
     * This method is supposed to refresh content of all the buttons on unmodifiable content panel.
     */
    private void refreshUnmodifiableView() {
        recreateItemButtons();
        unmodifiableContent.removeAll();
        reinitUnmodifiableView();
    }

    private JButton createDoneButton() {
        JButton doneButton = lafOwner.getComponentFactory().createFlatButton();
        doneButton.setText(DONE_BUTTON);
        doneButton.addActionListener(e -> enableCustomizingMode(false));
        return doneButton;
    }

    protected abstract JPanel createUnmodifiableContentPanel();

    protected abstract void reinitUnmodifiableView();

    protected abstract JPanel createModifiableContentPanel();

    protected abstract void reinitModifiableView();

    protected abstract JPanel createSettingsPanel();

}

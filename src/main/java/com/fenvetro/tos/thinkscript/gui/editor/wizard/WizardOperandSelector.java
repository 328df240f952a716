/*
 * A Swing panel that lets the user pick an operand kind from a combo box and, for kinds that have
 * an auxiliary selector, switches its CardLayout to that selector's panel and opens its popup.
 * When a name is picked in a selector, selectType builds a fresh operand tab, the name is
 * forwarded to it, and a custom combo item named after the tab's model is put at the top of the
 * combo. If the popup closes without a pick, the combo card and the earlier selection come back.
 * customTab, customItem, type and previouslySelected carry this state between the listeners, and
 * getModel reads the current tab's model.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptSelector;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationModel;
import com.fenvetro.tos.thinkscript.gui.editor.WizardOperandTab;
import com.fenvetro.tos.thinkscript.gui.editor.WizardOperandType;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Declares possible operands' types, controls cards switching. 
 */
public class WizardOperandSelector extends JPanel implements PopupMenuListener{

	private static final Logging log = Logging.getLogging(WizardOperandSelector.class);
	
	/**
	 * A plain String rather than a ComboItem. The editable combo can show it as the selected item,
	 * and actionPerformed checks for it before casting.
	 */
	private static final String DEFAULT_MESSAGE = LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.WizardOperandSelector.DefaultMessage", "- Select a condition -");
	@NonNls
	private static final String COMBO_CARD = "combo";
    private static final WizardOperandType[] COMBO_TYPES = {
    	WizardOperandType.PRICE,
    	WizardOperandType.FUNCTION,
    	WizardOperandType.STUDY,
    	WizardOperandType.VALUE,
    };
	/**
	 * EnumMap iterates in enum declaration order, so createComboBox adds items in that order, not
	 * in the order of COMBO_TYPES.
	 */
	private static final Map<WizardOperandType, WizardOperandType.ComboItem> COMBO_ITEMS = new EnumMap<WizardOperandType, WizardOperandType.ComboItem>(WizardOperandType.class);
	static {
		log.configureDebugEnabled(false);
		for (WizardOperandType type : COMBO_TYPES) {
			COMBO_ITEMS.put(type, new WizardOperandType.ComboItem(type));
		}
	}
	
	private final JComboBox<WizardOperandType.ComboItem> comboBox;
	/**
	 * Starts as the placeholder, so a rollback before any real choice shows the placeholder again.
	 */
	private Object previouslySelected = DEFAULT_MESSAGE;
	/**
	 * Holds only the types whose createAuxiliarySelector returned a selector; each one also has a
	 * card named by its string representation.
	 */
	private final Map<WizardOperandType, ThinkScriptSelector<?>> selectors = new EnumMap<WizardOperandType, ThinkScriptSelector<?>>(WizardOperandType.class);
	private final CardLayout cardLayout;
	private final EditScriptOwner owner;
	private final WizardConditionEditor conditionEditor;
	private final WizardOperandPanel wizardOperandPanel;
	
	/** The operand tab created for the currently selected operand type. */
	private WizardOperandTab customTab;
	/** The combo-box item for editor with CUSTOM-compatible model. */
	private WizardOperandType.ComboItem customItem;
	/**
	 * The last type given to selectType; the CUSTOM branch of actionPerformed uses it to rebuild
	 * the parameters panel.
	 */
	private WizardOperandType type;
	
	@Nullable
	public WizardOperandModel getModel() {
		// Null until selectType has run at least once.
		if (customTab == null) {
			return null;
		}
		return customTab.getModel();
	}
	
	/**
	 * Called when panel is initialized after switching to another WizardOperandType
	 * @param type type to switch to.
	 */
	public void setTypeAndModel(WizardOperandType type, WizardThinkscriptable model) {
		log.debug("setTypeAndModel " + type + "/" + model);
		if (type == null) {
			return;
		}
		// selectType replaces customTab with a new tab, so the model can only be set after this
		// call.
		selectType(type);
		
		// The model is set first because insertCustomItemToCombo reads the name of the tab's
		// model.
		if (type.isNeedsCustomItemInCombo()) {
			customTab.setModel(model);
			insertCustomItemToCombo();
		} else {
			// For fixed types, any earlier custom item is dropped so the combo holds only the
			// fixed items, with this type's item selected.
			if (customItem != null) {
				comboBox.removeItem(customItem);
			}
			comboBox.setSelectedItem(COMBO_ITEMS.get(type));
			wizardOperandPanel.updateParametersPanel(type, customTab);
			customTab.setModel(model);
		}
	}
	
	public WizardOperandSelector(EditScriptOwner owner, 
			WizardOperandPanel wizardOperandPanel, WizardConditionEditor conditionEditor) {
		super();
		this.owner = owner;
		this.wizardOperandPanel = wizardOperandPanel;
		this.conditionEditor = conditionEditor;
		setLayout(cardLayout = new CardLayout());
		// The combo is added as the first card; each selector's panel is then added under the
		// type's string representation, which actionPerformed uses to show it.
		add(comboBox = createComboBox(), COMBO_CARD);
		for (WizardOperandType comboType : COMBO_TYPES) {
			ThinkScriptSelector<?> selector = comboType.createAuxiliarySelector(owner);
			if (selector == null) {
				continue;
			}
			selector.addSelectionListener(new WizardSelectionListener(comboType));
			selectors.put(comboType, selector);
			add(selector.getSelectorPanel(), comboType.getStringRepresentation());
		}
		cardLayout.show(this, COMBO_CARD);
	}
	
	private JComboBox<WizardOperandType.ComboItem> createComboBox() {
		final JComboBox<WizardOperandType.ComboItem> comboBox = new JComboBox<WizardOperandType.ComboItem>();
		for (WizardOperandType.ComboItem item : COMBO_ITEMS.values()) {
			comboBox.addItem(item);
		}
		// The combo is sized to the FUNCTION item, so a longer custom item name does not change
		// its preferred width.
		comboBox.setPrototypeDisplayValue(COMBO_ITEMS.get(WizardOperandType.FUNCTION));
		// This part is done to handle mouse clicks on the arrow-button.
		// Default JComboBox handles them fine, but here we have a custom 
		// implementation regarding these clicks though.
		// The normal working mode is not editable! So we make the JTextEditor
		// unfocusable and non editable.
		comboBox.setEditable(true);
		// Possible only because the combo is editable: the placeholder is not one of the list
		// items.
		comboBox.setSelectedItem(DEFAULT_MESSAGE);
		// Assumes the editor component of the combo is a text component.
		JTextComponent comboEditor = (JTextComponent) comboBox.getEditor().getEditorComponent();
		comboEditor.setEditable(false); 
		comboEditor.setFocusable(false);
		// This one makes it possible to open popup when clicked on text editor (left part of the comboBox)
		comboEditor.addMouseListener(new MouseAdapter() {
			@Override public void mousePressed(MouseEvent e) {
				openPopup();
			}
		});
		// Opens the popup on focus and restores the default message when focus is lost without a selection
		comboBox.addFocusListener(new FocusListener() {
			@Override public void focusGained(FocusEvent e) {openPopup();}
			// Puts the placeholder back only when the combo has no selection, so a real choice
			// stays shown after focus is lost.
			@Override public void focusLost(FocusEvent e) {
				updateSelectedItem(DEFAULT_MESSAGE);
			}
		});
		comboBox.addPopupMenuListener(this);
		comboBox.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				WizardOperandSelector.this.actionPerformed();
			}
		});
		return comboBox;
	}
	
	// Restores the default message when the popup is cancelled without a selection
	@Override public void popupMenuCanceled(PopupMenuEvent e) {
		updateSelectedItem(DEFAULT_MESSAGE);
	}
	
	private void openPopup() {
		updateSelectedItem(null);
		comboBox.showPopup();
	}
	
	/**
	 * Only fills an empty selection and never overwrites an existing one; for example, with a
	 * ComboItem selected, a focus loss leaves it as it is.
	 */
	private void updateSelectedItem(@Nullable Object item) {
		if (comboBox.getSelectedItem() == null) {
			comboBox.setSelectedItem(item);
		}
	}
	
	@Override public void popupMenuWillBecomeVisible(PopupMenuEvent e) {/* do nothing*/}
	@Override public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {/* do nothing*/}
	
	/**
	 * Called when an item is selected in JCombobox. The previous selected item is saved.
	 */
	private void actionPerformed() {
		final Object selectedItem = comboBox.getSelectedItem();
		// The placeholder is ignored; this also keeps the cast below from seeing a String.
		if (DEFAULT_MESSAGE.equals(selectedItem)) {
			return;
		}
		WizardOperandType selectedType = ((WizardOperandType.ComboItem) selectedItem).getType();
		switch (selectedType) {
		// Reuses the existing customTab and type; no new tab is created.
		case CUSTOM:
			wizardOperandPanel.updateParametersPanel(type, customTab);
			previouslySelected = selectedItem;
			break;
			
		case VALUE:
			previouslySelected = selectedItem;
			// An existing number model is kept; otherwise the panel switches to VALUE with a new
			// number model of 100.0.
			if (wizardOperandPanel.getModel() instanceof ValueOperandTab.NumberOperandModel) {
				return;
			} else {
				wizardOperandPanel.setTypeAndModel(WizardOperandType.VALUE, new ValueOperandTab.NumberOperandModel(100.0));
			}
			break;
			
		default:
			cardLayout.show(this, selectedType.getStringRepresentation());
			ThinkScriptSelector<?> thinkScriptSelector = selectors.get(selectedType);
			// The selection and custom item are captured before the popup opens, so the hide
			// listener can tell whether a pick happened.
			final Object prevSelected = previouslySelected;
			if (log.debugEnabled()) {
				log.debug("saving prevSelected: " + prevSelected);
			}
			final WizardOperandType.ComboItem prevCustomItem = customItem;
			// A one-shot listener: it removes itself on the first hide, so each popup opening adds
			// exactly one listener.
			thinkScriptSelector.getPopupMenu().addComponentListener(new ComponentAdapter() {
				@Override public void componentHidden(ComponentEvent e) {
					e.getComponent().removeComponentListener(this);
					// insertCustomItemToCombo replaces customItem when a name is picked, so a
					// changed reference means a selection was made and nothing is rolled back.
					if (prevCustomItem != customItem) {
						return;
					}
					if (log.debugEnabled()) {
						log.debug("Rolling back to " + prevSelected);
					}
					cardLayout.show(WizardOperandSelector.this, COMBO_CARD);
					comboBox.setSelectedItem(prevSelected);
				}
			});
			thinkScriptSelector.showPopupWindow();
			break;
		}
	}
	
	private class WizardSelectionListener implements ThinkScriptSelector.SelectorListener {
		private final WizardOperandType operandType;
		private WizardSelectionListener(WizardOperandType operandType) {
			this.operandType = operandType;
		}
		@Override public void onSelectionChange(String selected) {
			// Every selection builds a new tab for this listener's type before the name reaches
			// it.
			selectType(operandType);
			if (customTab instanceof ThinkScriptSelector.SelectorListener) {
				((ThinkScriptSelector.SelectorListener) customTab).onSelectionChange(selected);
			}
			insertCustomItemToCombo();
		}
	}

	/**
	 * Each call discards the previous tab and its model and shows the combo card again.
	 */
	private void selectType(WizardOperandType type) {
		cardLayout.show(this, COMBO_CARD);
		this.type = type;
		customTab = type.createOperandTab(owner, this, conditionEditor);
	}

	private void insertCustomItemToCombo() {
		// The model comes from the tab's onSelectionChange or setModel call, which must run before
		// this one.
		CallInvocationModel<?, ?> model = (CallInvocationModel<?, ?>) customTab.getModel();
		assert model != null; 
		final WizardOperandType.ComboItem newCustomItem = new WizardOperandType.ComboItem(model.getName());
		log.info("insertCustomItemToCombo " + newCustomItem);
		// The new item is inserted and selected before the old one is removed, so the combo never
		// passes through an empty selection.
		comboBox.insertItemAt(newCustomItem, 0);
		comboBox.setSelectedItem(newCustomItem);
		if (customItem != null) {
			comboBox.removeItem(customItem);
		}
		customItem = newCustomItem;
	}

}

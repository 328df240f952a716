/*
 * Edits one alert of a script plot. The constructor copies the alert model's values into
 * checkboxes, three trigger-type radio buttons, a message field and a sound combo box, then wires
 * every widget so any change calls onUpdate on the parent panel. createModel later rebuilds a
 * fresh model from the widget state. A null message, a null sound or a CONDITIONAL type each stand
 * for a value set by the script: that widget is disabled on the way in and read back as null or
 * CONDITIONAL on the way out.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.UpdateType;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.thinkscript.model.AlertModel;
import com.fenvetro.toschart.thinkscript.model.AlertModelBuilder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NonNls;

public class AlertPanelElementDrop extends JPanel {
	private static final float INSET = 1.5f;
	private static final float INSET_CHECKBOX = 1f;
	private static final float INSET_LABEL_RIGHT = 1f;
	private static final String REPEATEDLY_FOR_EACH_TICK = LocalizerHook.getString_u(
		"toschart.config.formatscript.AlertPanelElementDrop.RepeatedlyForEachTick", "Repeatedly for each Tick");
	private static final String REPEATEDLY_FOR_EACH_BAR = LocalizerHook.getString_u(
		"toschart.config.formatscript.AlertPanelElementDrop.RepeatedlyForEachBar", "Repeatedly for each Bar");
	private static final String ONCE_AND_THEN_BECOME_DISABLED = LocalizerHook.getString_u(
		"toschart.config.formatscript.AlertPanelElementDrop.OnceAndThenBecomeDisabled",
		"Once, and then become disabled");
	private static final String SHOW_IN_MESSAGE_CENTER = LocalizerHook.getString_u(
		"toschart.config.formatscript.AlertPanelElementDrop.ShowInMessageCenter", "Show in Message Center");
	private static final String PLAY_SOUND = LocalizerHook.getString_u(
		"toschart.config.formatscript.AlertPanelElementDrop.PlaySound", "Play Sound:");
	private static final String ENABLED = LocalizerHook.getString_u(
		"toschart.config.formatscript.AlertPanelElementDrop.Enabled", "Enabled");
	private static final String MESSAGE_CONTENT_IS_CONDITIONAL = LocalizerHook.getString_u(
		"toschart.config.formatscript.AlertPanelElementDrop.MessageContentIsConditional",
		"<Message content is conditional>");
	private static final String SOUND_IS_CONDITIONAL = LocalizerHook.getString_u(
		"toschart.config.formatscript.AlertPanelElementDrop.SoundIsConditional", "<Sound is conditional>");
	private static final String ALERT_MESSAGE = LocalizerHook.getString_u(
		"toschart.config.formatscript.AlertPanelElementDrop.AlertMessage", "Alert Message:");
	private static final String CAN_BE_TRIGGERED = LocalizerHook.getString_u(
		"toschart.config.formatscript.AlertPanelElementDrop.CanBeTriggered", "Can be Triggered:");

	/**
	 * Read only while the widgets are being filled; createModel builds a new model from the
	 * widgets instead of changing this one.
	 */
	private final AlertModel alert;

	@NonNls
	private final JTextField message = new JTextField();
	private JComboBox<String> soundComboBox;
	private final JCheckBox enabled = new JCheckBox(ENABLED);
	private final JCheckBox playSound = new JCheckBox(PLAY_SOUND);
	private final JCheckBox showMessage = new JCheckBox(SHOW_IN_MESSAGE_CENTER);
	private final JRadioButton alertTypeOnce = new JRadioButton(ONCE_AND_THEN_BECOME_DISABLED);
	private final JRadioButton alertTypeBar = new JRadioButton(REPEATEDLY_FOR_EACH_BAR);
	private final JRadioButton alertTypeTick = new JRadioButton(REPEATEDLY_FOR_EACH_TICK);

	public AlertPanelElementDrop(final FormatScriptPanel parent, AlertModel alert, ChartContext context) {
		super(new BorderLayout());
		FontSizeConverter fontSizeConverter = context.getLookAndFeel().getFontSizeConverter();
		this.alert = alert;

		// Both init calls must come before the panels are built, because createRightPanel adds
		// message and soundComboBox, and soundComboBox stays null until initSoundComboBox assigns
		// it.
		initMessage();
		initSoundComboBox(context);

		JPanel container = new JPanel(new BorderLayout());
		add(container, BorderLayout.NORTH);

		container.add(createLeftPanel(fontSizeConverter), BorderLayout.BEFORE_LINE_BEGINS);
		container.add(createRightPanel(fontSizeConverter), BorderLayout.CENTER);

		enabled.setSelected(alert.isEnabled());
		playSound.setSelected(alert.isPlaySound());
		showMessage.setSelected(alert.isSendMessage());
		selectType(alert.getType());

		ActionListener listener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				onUpdate(parent);
			}
		};
		message.setVisible(true);
		// The listener is added after initMessage has set the text, so the initial text fires no
		// update; after that, every inserted or removed character notifies the parent.
		message.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				onUpdate(parent);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				onUpdate(parent);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				onUpdate(parent);
			}
		});
		enabled.addActionListener(listener);
		showMessage.addActionListener(listener);
		playSound.addActionListener(listener);
		alertTypeOnce.addActionListener(listener);
		alertTypeTick.addActionListener(listener);
		alertTypeBar.addActionListener(listener);
		message.addActionListener(listener);
		soundComboBox.addActionListener(listener);
		message.addActionListener(listener);
		// Converted from font-size units, so the 1.5 inset scales with the look-and-feel font
		// size.
		int inset = fontSizeConverter.convertFontSizeToPixels(INSET);
		setBorder(new EmptyBorder(inset, inset, inset, inset));
	}

	/**
	 * Tabs, newlines and carriage returns are shown as the two-character escapes \t, \n and \r so
	 * a multi-line message fits the one-line field; formatAlertMessage reverses this. A null
	 * message disables the field, which makes createModel return a null message.
	 */
	private void initMessage() {
		String msg = alert.getMessage();
		if (msg != null) {
			message.setText(msg.replace("\t", "\\t")
				.replace("\n", "\\n")
				.replace("\r", "\\r"));
		}
		else {
			message.setText(MESSAGE_CONTENT_IS_CONDITIONAL);
			message.setEditable(false);
			message.setEnabled(false);
		}
	}

	/**
	 * A null sound gets a disabled one-entry placeholder box, which createModel reads back as
	 * null. Otherwise every sound id except "NoSound" is listed in provider order. The alert's
	 * sound is matched case-insensitively: a stored "ding" selects a listed "Ding". With no match,
	 * the first entry is selected.
	 */
	private void initSoundComboBox(ChartContext context) {
		String sound = alert.getSound();
		if (sound == null) {
			soundComboBox = new JComboBox<>(new String[]{SOUND_IS_CONDITIONAL});
			soundComboBox.setEditable(false);
			soundComboBox.setEnabled(false);
			return;
		}
		ThinkScriptEnum<String>[] soundConstants = context.getConfigurationProvider().provideSoundConstants();
		if (soundConstants == null) {
			// The alert's sound name is put in the exception message to show which lookup failed.
			throw new NullPointerException("while looking for [" + sound + ']');
		}
		String selected = null;
		Vector<String> values = new Vector<String>();
		for (ThinkScriptEnum<String> soundConstant : soundConstants) {
			String soundConstantId = soundConstant.getId();
			if (!("NoSound".equals(soundConstantId))) {
				values.add(soundConstantId);
				if (soundConstantId.equalsIgnoreCase(sound)) {
					selected = soundConstantId;
				}
			}
		}
		soundComboBox = new JComboBox<>(values);
		if (selected != null) {
			soundComboBox.setSelectedItem(selected);
		}
		else {
			soundComboBox.setSelectedIndex(0);
		}
	}

	/**
	 * For CONDITIONAL, all three buttons are disabled and none is selected, so getType falls
	 * through to CONDITIONAL again when the model is rebuilt.
	 */
	private void selectType(AlertModel.Type type) {
		if (type == AlertModel.Type.CONDITIONAL) {
			alertTypeBar.setEnabled(false);
			alertTypeOnce.setEnabled(false);
			alertTypeTick.setEnabled(false);
		}
		else {
			chooseTypeButton(type).setSelected(true);
		}
	}

	/**
	 * Called only for non-CONDITIONAL types; any type without a button throws.
	 */
	private JRadioButton chooseTypeButton(AlertModel.Type type) {
		switch (type) {
		case ONCE:
			return alertTypeOnce;
		case TICK:
			return alertTypeTick;
		case BAR:
			return alertTypeBar;
		default:
			throw new IllegalStateException("Unexpected alertType:" + type);
		}
	}

	/**
	 * Stacks the enabled checkbox, a caption and the three trigger buttons in rows 0 to 4, all
	 * anchored top-left. The checkbox alone gets a bottom inset. The ButtonGroup lets at most one
	 * trigger button be selected, which getType relies on.
	 */
	private JPanel createLeftPanel(FontSizeConverter fontSizeConverter) {
		JPanel result = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		int insetCheckboxBottom = fontSizeConverter.convertFontSizeToPixels(INSET_CHECKBOX);
		c.insets = new Insets(0, 0, insetCheckboxBottom, 0);
		c.gridx = 0;
		c.gridy = 0;
		result.add(enabled, c);
		c.gridy = 1;
		c.insets = new Insets(0, 0, 0, 0);
		JLabel comp = new JLabel(CAN_BE_TRIGGERED);
		result.add(comp, c);
		ButtonGroup group = new ButtonGroup();
		group.add(alertTypeOnce);
		group.add(alertTypeTick);
		group.add(alertTypeBar);
		c.gridy = 2;
		result.add(alertTypeOnce, c);
		c.gridy = 3;
		result.add(alertTypeTick, c);
		c.gridy = 4;
		result.add(alertTypeBar, c);
		return result;
	}

	/**
	 * Lays out three rows: the message caption beside the text field, the message-center checkbox
	 * spanning the whole row, then the sound checkbox beside the combo box. The local label named
	 * message shadows the field, so the text field is reached as this.message. The side inset is a
	 * fixed 10 pixels, while the other insets scale with font size.
	 */
	private JPanel createRightPanel(FontSizeConverter fontSizeConverter) {
		JPanel result = new JPanel();
		result.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		int insetSides = 10;
		int insetCheckboxY = fontSizeConverter.convertFontSizeToPixels(INSET_CHECKBOX);
		int insetLabelRight = fontSizeConverter.convertFontSizeToPixels(INSET_LABEL_RIGHT);
		JLabel message = new JLabel(ALERT_MESSAGE);
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, insetSides, 0, insetLabelRight);
		c.gridx = 0;
		c.gridy = 0;
		result.add(message, c);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 1;
		c.insets = new Insets(0, 0, 0, insetSides);
		result.add(this.message, c);
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(insetCheckboxY, insetSides, insetCheckboxY, insetLabelRight);
		c.weightx = 2.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		result.add(showMessage, c);
		c.anchor = GridBagConstraints.NORTHEAST;
		c.gridx = 0;
		c.insets = new Insets(0, insetSides, 0, insetLabelRight);
		c.weightx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		result.add(playSound, c);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 1;
		c.insets = new Insets(0, 0, 0, insetSides);
		result.add(soundComboBox, c);
		return result;
	}

	/**
	 * Every widget change posts the same UPDATE_ALERT_PANEL_COMMAND, with this panel as its
	 * source.
	 */
	private void onUpdate(FormatScriptPanel parent) {
		parent.formatActionPerformed(new FormatActionEvent(this, UpdateType.UPDATE_ALERT_PANEL_COMMAND));
	}

	/**
	 * A disabled combo box or message field marks a value the script decides, so null is passed
	 * for it. This mirrors the null checks in initSoundComboBox and initMessage.
	 */
	public AlertModel createModel() {
		String sound = soundComboBox.isEnabled() ? (String) soundComboBox.getSelectedItem() : null;
		String message = this.message.isEnabled() ? formatAlertMessage() : null;
		return new AlertModelBuilder().withEnabled(enabled.isSelected())
			.withSendMessage(showMessage.isSelected())
			.withPlaySound(playSound.isSelected())
			.withMessage(message)
			.withType(getType())
			.withSound(sound)
			.build();
	}

	/**
	 * Turns the typed escapes back into control characters: the field text a\tb becomes a, then a
	 * tab, then b. A backslash followed by t, n or r is always converted, even when typed on
	 * purpose.
	 */
	private String formatAlertMessage() {
		return this.message.getText()
			.replace("\\t", "\t")
			.replace("\\n", "\n")
			.replace("\\r", "\r");
	}

	/**
	 * With none of the three buttons selected, as after selectType disables them for CONDITIONAL,
	 * the result is CONDITIONAL.
	 */
	private AlertModel.Type getType() {
		if (alertTypeBar.isSelected()) {
			return AlertModel.Type.BAR;
		}
		else if (alertTypeOnce.isSelected()) {
			return AlertModel.Type.ONCE;
		}
		else if (alertTypeTick.isSelected()) {
			return AlertModel.Type.TICK;
		}
		return AlertModel.Type.CONDITIONAL;
	}

}

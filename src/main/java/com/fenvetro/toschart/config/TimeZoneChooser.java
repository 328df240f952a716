/*
 * Builds the time zone pickers for charts: a combo box and a menu of radio items, both listing a
 * saved set of preferred zones, plus a modal checklist dialog for editing that set. The set lives
 * in the static majorTimeZones field, which each public entry point reloads from a string-array
 * property of zone IDs before use. The combo, the menu and the dialog all read and replace that
 * shared set. Zones are ordered by raw UTC offset, then by their ID without region, and labelled
 * by timeZoneToString.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.properties.ChartPropertyProxy;
import com.fenvetro.toschart.facade.properties.GeneralChartsProperties;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.widgets.ShortcutCheckbox;
import com.fenvetro.toschart.widgets.renderers.BaseListCellRenderer;
import com.fenvetro.util.SingletonLanguageController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

public class TimeZoneChooser {

    /**
     * Localized labels with English fallbacks; CUSTOMIZE_LIST_ITEM is also the sentinel element
     * that the combo model appends after the zones and that the combo recognises by equals.
     */
    private static final String CUSTOMIZE_LIST_ITEM = LocalizerHook.getString_u(
        "toschart.config.TimeZoneChooser.CustomizeListItem", "Customize list...");
    private static final String CUSTOMIZE_TIME_ZONE_DIALOG_TITLE = LocalizerHook.getString_u(
        "toschart.config.TimeZoneChooser.CustomizeTimeZoneDialogTitle", "Customize Time Zone List");
    private static final String TOP_LABEL_PREFIX = LocalizerHook.getString_u(
        "toschart.config.TimeZoneChooser.TopLabelPrefix", "Click");
    private static final String TOP_LABEL_POSTFIX = LocalizerHook.getString_u(
        "toschart.config.TimeZoneChooser.TopLabelPostfix", "to add time zone to the Time Zone List:");
    /**
     * The single %s receives the fully formatted zone text, so the default zone shows as "Local
     * Time (GMT-05:00 / New York ...)".
     */
    private static final String LOCAL_TIME_TEMPLATE = LocalizerHook.getString_u(
        "toschart.config.TimeZoneChooser.LocalTimeTemplate", "Local Time (%s)");

    /**
     * Shared preferred-zone set, sorted by getComparator; null until initMajorTimeZones runs, so
     * the dialog model must not be built before one of the public methods has been called.
     */
    private static Set<TimeZone> majorTimeZones;
    /**
     * Compiled lazily on the first call to timeZoneToString and reused afterwards.
     */
    private static Pattern tzLongDisplayNamePattern;

    /**
     * IDs that getCustomTimeZones leaves out of the customizer list even when they match its
     * region pattern.
     */
    @NonNls
    private static final Set<String> timeZonesToExclued = new HashSet<>();

    static {
        timeZonesToExclued.add("America/Indianapolis");
        timeZonesToExclued.add("America/Louisville");
        timeZonesToExclued.add("Asia/Istanbul");
        timeZonesToExclued.add("Asia/Nicosia");
        timeZonesToExclued.add("Africa/Asmera");
        timeZonesToExclued.add("Asia/Chungking");
        timeZonesToExclued.add("Asia/Ashgabat");
    }

    private TimeZoneChooser() {}

    /**
     * Replaces the shared set with a fresh one built from the property's IDs; IDs that map to an
     * identical offset and short ID collapse into one entry because the TreeSet treats
     * comparator-equal zones as duplicates.
     */
    private static void initMajorTimeZones(ChartPropertyProxy<String[]> majorTimeZonesProperty) {
        majorTimeZones = new TreeSet<>(getComparator());
        for (String id : majorTimeZonesProperty.getValue()) {
            majorTimeZones.add(TimeZone.getTimeZone(id));
        }
    }

    /**
     * Orders by raw offset in milliseconds, so a zone at UTC-5 (-18000000) sorts before one at
     * UTC+0 (0); ties fall back to the short ID, for example "Chicago" before "Mexico City".
     * Daylight saving is ignored because only the raw offset is used.
     */
    private static Comparator<TimeZone> getComparator() {
        return new Comparator<TimeZone>() {

            @Override
            public int compare(TimeZone tz1, TimeZone tz2) {
                int offsetDiff = tz1.getRawOffset() - tz2.getRawOffset();
                if (offsetDiff == 0) {
                    return getTimeZoneShortID(tz1).compareTo(getTimeZoneShortID(tz2));
                } else {
                    return offsetDiff;
                }
            }

        };
    }

    /**
     * Returns ID without region.
     * @param timeZone not null time zone.
     * @return short id of time zone.
     */
    private static String getTimeZoneShortID(TimeZone timeZone) {
        String id = timeZone.getID();
        int index = id.indexOf('/');
        // The length check keeps the whole ID when the slash is its last character; an ID without
        // a slash, such as "GMT", is also kept whole.
        if (index > -1 && id.length() > index + 1) {
            id = id.substring(index + 1);
        }
        // "America/Los_Angeles" becomes "Los Angeles".
        return id.replace('_', ' ').trim();
    }

    /**
     * Returns display text of time zone formatted as 'GMT[+/-HH:MM] / short id [(long name)]'.
     * @param timeZone not null time zone.
     * @param handleDefaultTimeZone if {@code true} text for default zone will be wrapped into the local time
     * template, otherwise it is formatted like any other zone.
     * @return display text of time zone.
     */
    private static String timeZoneToString(TimeZone timeZone, boolean handleDefaultTimeZone) {
        StringBuilder sb = new StringBuilder();
        String id = getTimeZoneShortID(timeZone);
        sb.append(id);
        // The long name comes from the JDK in the application's language; only text inside
        // parentheses is kept when present, taking everything from the first "(" to the last ")".
        String name = timeZone.getDisplayName(SingletonLanguageController.getLanguage());
        if (tzLongDisplayNamePattern == null) {
            tzLongDisplayNamePattern = Pattern.compile("\\(.+\\)");
        }
        Matcher matcher = tzLongDisplayNamePattern.matcher(name);
        if (matcher.find()) {
            name = matcher.group();
            name = name.substring(1, name.length() - 1);
        }
        // don't show long name if it is the same as short but with " Time" ending
        if (!name.equals(id + " Time") && !name.equals(id + " Standard Time")) {
            sb.append(" (").append(name).append(")");
        }
        String displayName = sb.toString();
        // The raw offset ignores daylight saving, so the prefix shows the standard offset all
        // year.
        int offset = timeZone.getRawOffset();
        if (offset == 0) {
            displayName = "GMT / " + displayName;
        } else {
            // The absolute offset is treated as a time after midnight in GMT so that %tR prints it
            // as HH:MM; for -18000000 ms that is 05:00, giving "GMT-05:00 / New York (Eastern
            // Standard Time)".
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(Math.abs(offset));
            displayName = String.format("GMT%s%tR / %s", (offset >= 0 ? "+" : "-"), calendar, displayName);
        }
        if (handleDefaultTimeZone && TimeZone.getDefault().equals(timeZone)) {
            displayName = String.format(LOCAL_TIME_TEMPLATE, displayName);
        }
        return displayName;
    }

    /**
     * Reloads the shared set from the property, then wires a combo whose model lists the default
     * zone first, the other preferred zones, and a trailing "Customize list..." entry.
     */
    public static JComboBox<Object> createMajorTimeZonesCombo(final Container parent,
        final ChartPropertyProxy<String[]> majorTimeZonesProperty, BaseIconsLookAndFeel laf) {

        initMajorTimeZones(majorTimeZonesProperty);
        final MajorTimeZonesComboModel model = new MajorTimeZonesComboModel();
        model.setData(majorTimeZones);
        @SuppressWarnings("unchecked")
        final JComboBox<Object> comboBox = new JComboBox<Object>(model) {
            @Override
            public void setSelectedItem(Object anObject) {
                // The sentinel item is never passed to super, so the combo keeps the zone that was
                // selected before; the dialog is opened after the current event finishes.
                if (CUSTOMIZE_LIST_ITEM.equals(anObject)) {
                    // show custom dialog
                    SwingUtilities.invokeLater(new Runnable() { // performed later on event dispatch thread
                        @Override
                        public void run() {
                            showCustomizerDialog(parent, (TimeZone)getSelectedItem(), majorTimeZonesProperty, laf);
                            // Once the dialog call returns, the model is rebuilt from the shared
                            // set, which OK may have replaced; if the previously selected zone is
                            // no longer in it, the selection falls back to the default zone.
                            model.setData(majorTimeZones);
                            TimeZone timeZone = (TimeZone)getSelectedItem();
                            if (!majorTimeZones.contains(timeZone)) {
                                setSelectedItem(TimeZone.getDefault());
                            }
                        }
                    });
                    return;
                } else if (anObject instanceof TimeZone && !majorTimeZones.contains(anObject)) {
                    // add selected time zone to the list and store the list
                    majorTimeZones.add((TimeZone)anObject);
                    majorTimeZonesProperty
                        .setValue(majorTimeZones.stream().map(TimeZone::getID).toArray(String[]::new));
                    model.setData(majorTimeZones);
                }
                super.setSelectedItem(anObject);
            }
        };
        @SuppressWarnings("unchecked")
        ListCellRenderer<Object> renderer = new BaseListCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public JLabel getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
                JLabel component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof TimeZone) {
                    setText(timeZoneToString(((TimeZone)value), true));
                }
                return component;
            }
        };
        comboBox.setRenderer(renderer);
        // The combo's width is computed from this zone's label instead of from every item.
        comboBox.setPrototypeDisplayValue(TimeZone.getTimeZone("America/Los_Angeles")); // set large prototype
        return comboBox;
    }

    @SuppressWarnings("unchecked")
    public static void fillMajorTimeZonesMenu(final Container parent, JMenu menu, final ChartContext context) {
        final ChartPropertyProxy<String[]> majorTimeZoneProxy =
            ChartGroupManager.getInstance().getGeneralProperties().createMajorTimeZoneProxy();

        initMajorTimeZones(majorTimeZoneProxy);
        TimeZone selection = context.getTimeZone();
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(timeZoneToString(TimeZone.getDefault(), true));
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                context.getCommands().setTimeZone(TimeZone.getDefault());
            }
        });
        if (TimeZone.getDefault().equals(selection)) {
            item.setSelected(true);
        }
        menu.add(item);

        for (TimeZone timeZone : majorTimeZones) {
            // The default zone already has the first item, so it is skipped here to avoid a second
            // entry.
            if (TimeZone.getDefault().equals(timeZone))
                continue;
            // Copied into an effectively final local so each listener captures its own zone.
            final TimeZone tz = timeZone;

            item = new JRadioButtonMenuItem(timeZoneToString(timeZone, true));
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    context.getCommands().setTimeZone(tz);
                }
            });
            if (tz.equals(selection)) {
                item.setSelected(true);
            }
            menu.add(item);
        }
        menu.addSeparator();
        JMenuItem custom = new JMenuItem(CUSTOMIZE_LIST_ITEM);
        custom.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is given the chart's zone at the time of the click, not at the time
                // the menu was filled.
                BaseIconsLookAndFeel laf = context.getLookAndFeel().getBaseIconsLookAndFeel();
                showCustomizerDialog(parent, context.getTimeZone(), majorTimeZoneProxy, laf);
            }
        });
        menu.add(custom);
    }

    /**
     * Shows a modal checklist of all known regional zones owned by the parent's window; check
     * marks start from the shared set and are written back to the property and to the shared set
     * only when OK is pressed.
     */
    private static void showCustomizerDialog(Container parent, final TimeZone currentTimeZone,
        final ChartPropertyProxy<String[]> majorTimeZonesProperty, final BaseIconsLookAndFeel laf) {

        final Window window = SwingUtilities.getWindowAncestor(parent);
        final JDialog dialog = new JDialog(window, CUSTOMIZE_TIME_ZONE_DIALOG_TITLE);
        dialog.setModal(true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        final CustomTimeZonesComboModel model = new CustomTimeZonesComboModel(currentTimeZone);
        final JList<TimeZone> list = new JList<TimeZone>(model);
        list.setCellRenderer(new CustomTimeZonesRenderer(model, laf));
        LookAndFeel.installColorsAndFont(list, "ComboBox.background", "ComboBox.foreground", "ComboBox.font");
        // Simulate combo box.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setDragEnabled(false);
        // Flips the check mark of the list's selected row; it does nothing when no row is
        // selected.
        final AbstractAction toggleSelection = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                TimeZone timeZone = list.getSelectedValue();
                if (timeZone == null)
                    return;
                if (model.isSelected(timeZone)) {
                    model.unselect(timeZone);
                } else {
                    model.select(timeZone);
                }
            }
        };
        list.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // The event is ignored by the action, so passing null is enough here.
                toggleSelection.actionPerformed(null);
            }
        });
        list.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                // Stores the hovered row so the renderer can draw the hover icon; only the old and
                // new rows are repainted.
                int index = list.locationToIndex(e.getPoint());
                model.setMarked(index);
            }
        });
        // Space toggles the selected row just as a mouse press does.
        list.getActionMap().put("toggleTimeZoneSelection", toggleSelection);
        list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0),
            "toggleTimeZoneSelection");

        JScrollPane pane = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5),
            UIManager.getBorder("Button.border")));

        // footer pane with buttons
        JButton resetButton = new JButton(GuiUtils.RESET_TO_DEFAULT);
        resetButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Rebuilds the check marks from the built-in default IDs plus the zone that was
                // current when the dialog opened; nothing is saved until OK.
                Set<TimeZone> timeZones = new TreeSet<>(getComparator());
                for (String id : GeneralChartsProperties.DEFAULT_MAJOR_TIMEZONE_IDS) {
                    timeZones.add(TimeZone.getTimeZone(id));
                }
                timeZones.add(currentTimeZone);
                model.setSelection(timeZones);
            }
        });
        JButton okButton = new JButton(StringConstants.OK_BUTTON);
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The model's selection set itself becomes the shared set, so its comparator order
                // decides the order of the saved IDs.
                majorTimeZones = model.getSelection();
                int i = 0;
                String[] ids = new String[majorTimeZones.size()];
                for (TimeZone timeZone : majorTimeZones) {
                    ids[i++] = timeZone.getID();
                }
                majorTimeZonesProperty.setValue(ids);
                dialog.dispose();
            }
        });
        JButton cancelButton = new JButton(StringConstants.CANCEL_BUTTON);
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        // The wide margin sets Cancel's size, and OK is given the same preferred size so both
        // buttons match.
        cancelButton.setMargin(new Insets(0, 25, 0, 25));
        okButton.setPreferredSize(cancelButton.getPreferredSize());
        JPanel leftButtonsPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        leftButtonsPane.add(resetButton);
        JPanel rightButtonsPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        rightButtonsPane.add(okButton);
        rightButtonsPane.add(cancelButton);
        JPanel buttonsPane = new JPanel(new BorderLayout());
        buttonsPane.add(leftButtonsPane, BorderLayout.WEST);
        buttonsPane.add(rightButtonsPane, BorderLayout.EAST);

        // title pane
        JPanel titlePane = new JPanel();
        titlePane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        titlePane.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The header reads "Click", then the checked icon, then the rest of the sentence, so it
        // explains the check marks with the icon the list uses.
        titlePane.add(new JLabel(TOP_LABEL_PREFIX));
        titlePane.add(new JLabel(laf.getShortcutEnabledIcon()));
        titlePane.add(new JLabel(TOP_LABEL_POSTFIX));

        // Fixes the list height at fifteen rows before pack computes the dialog size.
        list.setVisibleRowCount(15);
        Container content = dialog.getContentPane();
        content.setLayout(new BorderLayout());
        content.add(titlePane, BorderLayout.NORTH);
        content.add(pane, BorderLayout.CENTER);
        content.add(buttonsPane, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setResizable(false);
        Dialogs.showDialog(dialog);
    }

    /**
     * A single checkbox component is reused to draw every row; the text omits the local-time
     * wrapping and the icon is chosen from four states: checked or unchecked, each with a hover
     * variant for the row the model marks.
     */
    private static class CustomTimeZonesRenderer extends ShortcutCheckbox implements ListCellRenderer<Object> {

        private final CustomTimeZonesComboModel model;
        private final BaseIconsLookAndFeel laf;

        CustomTimeZonesRenderer(CustomTimeZonesComboModel model, BaseIconsLookAndFeel laf) {
            super(laf);
            this.laf = laf;
            this.model = model;
        }

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {

            // Every element comes from CustomTimeZonesComboModel, so the cast always sees a
            // TimeZone.
            TimeZone timeZone = (TimeZone)value;
            setText(timeZoneToString(timeZone, false));
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            if (model.isSelected(timeZone)) {
                setIcon(model.getMarked() == index ? laf.getShortcutEnabledOnHoverIcon() : laf.getShortcutEnabledIcon());
            } else {
                setIcon(model.getMarked() == index ? laf.getShortcutDisabledOnHoverIcon() : laf.getShortcutDisabledIcon());
            }
            return this;
        }
    }

    /**
     * Keeps its own list instead of DefaultComboBoxModel's storage and reports one extra element
     * for the customize entry; with three zones, indices 0 to 2 are zones and index 3 is the
     * sentinel string. setData must run before the size is read.
     */
    private static class MajorTimeZonesComboModel extends DefaultComboBoxModel<Object> {

        private static final long serialVersionUID = -4675847883238658113L;

        private List<TimeZone> timeZones;

        /**
         * The default zone is inserted first and skipped if it appears again in the given
         * collection, so it shows once at the top whether or not it is in the preferred set.
         */
        public void setData(Collection<TimeZone> timeZones) {
            // default time zone is always first
            this.timeZones = new ArrayList<>();
            this.timeZones.add(TimeZone.getDefault());
            for (TimeZone timeZone : timeZones) {
                if (TimeZone.getDefault().equals(timeZone))
                    continue;
                this.timeZones.add(timeZone);
            }
            fireContentsChanged(this, 0, getSize());
        }

        @Override
        public int getSize() {
            return timeZones.size() + 1;
        }

        @Override
        public Object getElementAt(int index) {
            // The index just past the last zone maps to the sentinel string.
            if (index == timeZones.size()) {
                return CUSTOMIZE_LIST_ITEM;
            }
            return timeZones.get(index);
        }

        @Override
        public int getIndexOf(Object anObject) {
            // The sentinel maps back to the index just past the last zone, matching getElementAt.
            if (CUSTOMIZE_LIST_ITEM.equals(anObject)) {
                return timeZones.size();
            }
            return timeZones.indexOf(anObject);
        }
    }

    /**
     * Supplies the rows of the customizer list and tracks which of them are checked and which one
     * the mouse hovers over; rows never change after construction, only check marks and the hover
     * index do.
     */
    private static class CustomTimeZonesComboModel extends DefaultComboBoxModel<TimeZone> {

        private static final long serialVersionUID = -442405219839604258L;
        /**
         * Compiled on first use and shared by all instances.
         */
        private static Pattern tzIdPattern;

        private final List<TimeZone> timeZones;
        private final Set<TimeZone> selection;
        private int marked = -1;

        CustomTimeZonesComboModel(final TimeZone currentTimeZone) {
            timeZones = getCustomTimeZones(currentTimeZone);
            // Uses the same comparator as the shared set, so membership tests match by raw offset
            // and short ID, not by equals.
            selection = new TreeSet<>(getComparator());
            selection.addAll(majorTimeZones);
        }

        /**
         * Collects every available ID under one of the listed regions and not in the exclusion
         * set, then sorts with the shared comparator; IDs such as "UTC" or "Etc/GMT+5" do not
         * match the pattern and never appear.
         */
        private static List<TimeZone> getCustomTimeZones(final TimeZone currentTimeZone) {
            if (tzIdPattern == null) {
                tzIdPattern = Pattern
                    .compile("^(Africa|America|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.*");
            }

            List<TimeZone> timeZones = new ArrayList<>();
            for (String id : TimeZone.getAvailableIDs()) {
                // we leave out time zones we don't know about
                if (tzIdPattern.matcher(id).matches() && !timeZonesToExclued.contains(id)) {
                    timeZones.add(TimeZone.getTimeZone(id));
                }
            }
            // When the chart uses a zone other than the default, an equal zone is removed from the
            // rows, so it cannot be unchecked here; Reset adds it back to the checked set.
            if (!TimeZone.getDefault().equals(currentTimeZone)) {
                timeZones.remove(currentTimeZone);
            }
            Collections.sort(timeZones, getComparator());
            return timeZones;
        }

        @Override
        public int getSize() {
            return timeZones.size();
        }

        @Override
        public TimeZone getElementAt(int index) {
            return timeZones.get(index);
        }

        @Override
        public int getIndexOf(Object anObject) {
            return timeZones.indexOf(anObject);
        }

        public Set<TimeZone> getSelection() {
            return selection;
        }

        /**
         * A value of -1 means no row is hovered; moving from row 4 to row 7 repaints only rows 4
         * and 7, and repeating the same index repaints nothing.
         */
        public void setMarked(int index) {
            if (marked == index) {
                return;
            }
            int oldMarked = marked;
            marked = index;
            if (oldMarked != -1) {
                fireContentsChanged(this, oldMarked, oldMarked);
            }
            if (marked != -1) {
                fireContentsChanged(this, marked, marked);

            }
        }

        public int getMarked() {
            return marked;
        }

        public void setSelection(Set<TimeZone> selection) {
            // The incoming set is copied into the existing one rather than kept, so the comparator
            // of this model's set stays in force.
            int size = this.selection.size();
            // Only the check marks change, not the rows, so one repaint of every row is sent.
            if (size > 0) {
                this.selection.clear();
            }
            this.selection.addAll(selection);
            fireContentsChanged(this, 0, getSize() - 1);
        }

        public void select(TimeZone timeZone) {
            selection.add(timeZone);
            // If the zone has no row, the index is -1.
            int index = getIndexOf(timeZone);
            fireContentsChanged(this, index, index);
        }

        public void unselect(TimeZone timeZone) {
            // The index comes from the row list, so it does not depend on whether the zone is
            // still checked.
            int index = getIndexOf(timeZone);
            selection.remove(timeZone);
            fireContentsChanged(this, index, index);
        }

        /**
         * Because the set is a TreeSet with the shared comparator, a zone counts as checked when
         * any checked zone has the same raw offset and short ID.
         */
        public boolean isSelected(TimeZone timeZone) {
            return selection.contains(timeZone);
        }
    }

}

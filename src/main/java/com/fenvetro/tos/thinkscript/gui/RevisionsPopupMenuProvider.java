/*
 * Builds a fresh popup for browsing script revisions each time it is asked. Revisions are split
 * three ways: tagged ones; untagged ones whose UUID is in the bin set, which go to a warning
 * section; and all those not in the bin set, which go to the scrolling list. Every row reports
 * clicks to a caller-supplied consumer and then hides the popup. One shared mouse listener is
 * attached to the tab rows so that entering any of them closes the open remove-label submenu. That
 * listener only gets its menu after all tabs are built, just before the popup is returned.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ChartScriptRevisionInfo;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DropDownButtonControl;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.widgets.ScrollablePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a new popup menu on-demand with the following content:
 * <ul>
 *     <li>Tab 1: All revisions</li>
 *     <li>Tab 2: Tagged revisions</li>
 *     <li>Menu: Remove tag</li>
 * </ul>
 */
class RevisionsPopupMenuProvider implements DropDownButtonControl.PopupMenuProvider {
    /**
     * Each text is looked up by localization key, and the second argument is used as the fallback.
     */
    private static final String ALL = LocalizerHook.getString_u("toschart.thinkscript.gui.RevisionsPopupMenuProvider.All", "All");
    private static final String LABELED = LocalizerHook.getString_u("toschart.thinkscript.gui.RevisionsPopupMenuProvider.Labeled", "Labeled");
    /**
     * Arguments are the title, a hex colour, the tagged count and the limit. For example, 3 tagged
     * of a limit of 10 renders as the title followed by "(3/10)" in that colour.
     */
    private static final String LABELED_TAGS_COUNTS_FORMAT = LocalizerHook.getString_u("toschart.thinkscript.gui.RevisionsPopupMenuProvider.LabeledTagsCountFormat", "<html>%1$s <span style=\"color:%2$s\">(%3$d/%4$d)</span></html>");
    private static final String REMOVE_LABEL = LocalizerHook.getString_u("toschart.thinkscript.gui.RevisionsPopupMenuProvider.RemoveLabel", "Remove label");
    private static final String UNLABELED_VERSIONS_SECTION = LocalizerHook.getString_u("toschart.thinkscript.gui.RevisionsPopupMenuProvider.UnlabeledVersions", "Unlabeled versions");

    /**
     * Caps the visible height of the All tab's revision list at the height of eight rows.
     */
    private static final int MAX_REVISIONS_IN_SCROLL_AREA = 8;      // size for scrolling area with unlabeled revisions
    /**
     * This and the next two sizes are in font-size units, converted to pixels through the
     * FontSizeConverter so they scale with the font.
     */
    private static final float EXTRA_WIDTH_FOR_SCROLLBAR = 1;       // (-ish) Width of vertical scrollbar
    private static final float REVISION_LABEL_WIDTH = 15;           // Date and time column
    private static final float MENU_ROW_RIGHT_INDENT = 0.7f;        // space from right panel border (before scrollbar)

    @NotNull private final List<ChartScriptRevisionInfo> allRevisions;
    @NotNull private final ScriptRevisionsProvider.RevisionsSettings revisionsSettings;

    @NotNull private final Runnable currentClickListener;
    @NotNull private final Consumer<ChartScriptRevisionInfo> revisionClickListener;
    @NotNull private final Consumer<ChartScriptRevisionInfo> removeTagClickListener;
    @NotNull private final ThinkScriptLafOwner lafOwner;

    /**
     * Untagged revisions whose UUID is in this set go to the warning section. A tagged revision in
     * the set is left out of the All tab entirely, so it shows only under Labeled and Remove
     * label.
     */
    private final Set<String> binRevisionUuids;

    /** @param allRevisions must not be empty */
    public RevisionsPopupMenuProvider(
        @NotNull Set<String> binRevisionUuids,
        @NotNull List<ChartScriptRevisionInfo> allRevisions,
        @NotNull ScriptRevisionsProvider.RevisionsSettings revisionsSettings,
        @NotNull Runnable currentClickListener,
        @NotNull Consumer<ChartScriptRevisionInfo> revisionClickListener,
        @NotNull Consumer<ChartScriptRevisionInfo> removeTagClickListener,
        @NotNull ThinkScriptLafOwner lafOwner
    ) {
        // Rejects the input before any field is assigned, so no half-built provider exists.
        if (allRevisions.isEmpty()) {
            throw new IllegalStateException("Revisions should not be empty");
        }

        // Wrapped as unmodifiable views, because every popup build reads these collections again.
        this.binRevisionUuids = Collections.unmodifiableSet(binRevisionUuids);
        this.allRevisions = Collections.unmodifiableList(allRevisions);
        this.revisionsSettings = revisionsSettings;

        this.currentClickListener = currentClickListener;
        this.revisionClickListener = revisionClickListener;
        this.removeTagClickListener = removeTagClickListener;
        this.lafOwner = lafOwner;
    }

    @Override
    public JPopupMenu providePopupMenu() {
        // BorderLayout lets the tabs fill the centre while the remove-label menu sits along the
        // bottom edge.
        JPopupMenu popup = new JPopupMenu();
        popup.setLayout(new BorderLayout());

        // split revisions by presence of a user tag
        Map<Boolean, List<ChartScriptRevisionInfo>> partitions = allRevisions.stream().collect(Collectors.partitioningBy(
            ChartScriptRevisionInfo::hasTag, Collectors.toCollection(ArrayList::new)
        ));

        List<ChartScriptRevisionInfo> withTags = partitions.get(true);
        // Keeps only untagged revisions that are in the bin set. These are the ones rendered under
        // the notification icon.
        List<ChartScriptRevisionInfo> willBeRemovedOnScriptSave = partitions.get(false).stream().filter(r -> binRevisionUuids.contains(r.getUuid())).collect(Collectors.toCollection(ArrayList::new));
        List<ChartScriptRevisionInfo> willNotBeRemoved = allRevisions.stream().filter(r -> !binRevisionUuids.contains(r.getUuid())).collect(Collectors.toList());

        Runnable closeMenuListener = () -> popup.setVisible(false);
        // The caller's consumer runs first and the popup is hidden afterwards. The Current row
        // does the reverse: it closes first, then notifies.
        Consumer<ChartScriptRevisionInfo> applyRevisionListener = revisionClickListener.andThen(r -> closeMenuListener.run());
        Consumer<ChartScriptRevisionInfo> removeTagListener = removeTagClickListener.andThen(r -> closeMenuListener.run());

        Icon filledTagIcon = lafOwner.getBaseIconsLookAndFeel().getFilledTagIcon();
        new JLabel(filledTagIcon);
        // A blank icon of the same size keeps untagged rows and the Current row aligned with rows
        // that show the tag icon.
        Icon transparentTagIcon = createTransparentIcon(filledTagIcon.getIconWidth(), filledTagIcon.getIconHeight());
        Function<ChartScriptRevisionInfo, Icon> tagIconResolver = chartScriptRevisionInfo -> chartScriptRevisionInfo.hasTag()
            ? filledTagIcon : transparentTagIcon;

        JTabbedPane tabbedPane = new JTabbedPane();

        // One instance is shared by every tab row. Its submenu reference stays unset until the
        // remove-label menu exists further down.
        RemoveLabelMenuSelectionFix selectionFix = new RemoveLabelMenuSelectionFix(popup);

        JPanel allRevisionsTab = buildAllRevisionsTab(
            closeMenuListener, willNotBeRemoved, willBeRemovedOnScriptSave, applyRevisionListener,
            tagIconResolver, transparentTagIcon, selectionFix
        );
        tabbedPane.addTab(ALL, allRevisionsTab);

        JPanel taggedRevisionsTab = buildTaggedTab(withTags, applyRevisionListener, tagIconResolver, selectionFix);

        // use same size for all tabs
        taggedRevisionsTab.setPreferredSize(allRevisionsTab.getPreferredSize());

        ThinkScriptLaf laf = lafOwner.getThinkScriptLaf();
        Color notificationColor = laf.getChangesHistoryNotificationColor();
        Color ordinaryColor = laf.getChangesHistoryRevisionsNumColor();
        // The tab title is HTML text that also shows the tagged count against the limit.
        tabbedPane.addTab(buildTaggedTabTitle(withTags.size(), notificationColor, ordinaryColor), filledTagIcon, taggedRevisionsTab);
        popup.add(tabbedPane, BorderLayout.CENTER);

        JMenu removeLabelMenu = buildRemoveLabelMenu(withTags, removeTagListener, tagIconResolver, transparentTagIcon);
        popup.add(removeLabelMenu, BorderLayout.SOUTH);

        // mouseEntered dereferences this menu without a null check, so it has to be set before the
        // popup can receive mouse events. Setting it before returning meets that.
        selectionFix.setRemoveLabelMenu(removeLabelMenu);

        return popup;
    }

    /**
     * A new ARGB image starts with every pixel at zero alpha, so the icon draws nothing but still
     * takes up space.
     */
    private static Icon createTransparentIcon(int width, int height) {
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        return new ImageIcon(bi);
    }

    @NotNull
    private String buildTaggedTabTitle(int revisionsWithTag, Color highlightColor, Color ordinaryColor) {
        // The count switches to the notification colour once the tagged count reaches the limit
        // exactly. With a limit of 10, a count of 10 is highlighted and 9 is not.
        String color = revisionsWithTag == revisionsSettings.getTaggedRevisionsLimit()
            ? getHexRgb(highlightColor) : getHexRgb(ordinaryColor);
        return String.format(LABELED_TAGS_COUNTS_FORMAT, LABELED, color, revisionsWithTag,
            revisionsSettings.getTaggedRevisionsLimit());
    }

    private static String getHexRgb(Color color) {
        // cut transparency
        return String.format("#%06x", color.getRGB() & 0xFFFFFF);
    }

    @NotNull
    private JPanel buildAllRevisionsTab(
        Runnable closeMenuListener, List<ChartScriptRevisionInfo> willNotBeRemoved, List<ChartScriptRevisionInfo> willBeRemovedOnScriptSave, Consumer<ChartScriptRevisionInfo> revisionApplyListener,
        Function<ChartScriptRevisionInfo, Icon> tagIconResolver, Icon transparentTagIcon, RemoveLabelMenuSelectionFix selectionFix
    ) {
        JPanel allRevisionsTab = new JPanel(null);
        // BoxLayout needs the panel it lays out, so it can only be set once the panel exists.
        allRevisionsTab.setLayout(new BoxLayout(allRevisionsTab, BoxLayout.Y_AXIS));

        RevisionsPanel notBeRemovedPanel = new RevisionsPanel(willNotBeRemoved, lafOwner, revisionApplyListener, tagIconResolver,
            selectionFix);
        // Vertical order is the Current row, a separator, the scrolling list, a separator, and
        // then the warning section if there is one.
        allRevisionsTab.add(createCurrentPanel(closeMenuListener, transparentTagIcon, selectionFix));
        allRevisionsTab.add(separator());

        JScrollPane scrollableRevisions = scrollable(notBeRemovedPanel);
        Dimension preferredSize = scrollableRevisions.getPreferredSize();
        int scrollBarWidth = lafOwner.getFontSizeConverter().convertFontSizeToPixels(EXTRA_WIDTH_FOR_SCROLLBAR);
        // Assumes rows of equal height. For example, 12 rows with a preferred height of 300 give
        // 25 per row, times 8 is 200, so the list is capped at 200 and scrolls. Five rows at 125
        // give 200, and min keeps 125.
        int maxScrollableHeight = (int) (preferredSize.getHeight() / willNotBeRemoved.size() * MAX_REVISIONS_IN_SCROLL_AREA);
        // The scrollbar width is added only when a scrollbar will appear, so the rows are not
        // narrowed by it.
        boolean withScroll = willNotBeRemoved.size() > MAX_REVISIONS_IN_SCROLL_AREA;
        scrollableRevisions.setPreferredSize(new Dimension(
            preferredSize.width + (withScroll ? scrollBarWidth : 0),
            Math.min(maxScrollableHeight, preferredSize.height)
        ));
        allRevisionsTab.add(scrollableRevisions);
        allRevisionsTab.add(separator());

        if (!willBeRemovedOnScriptSave.isEmpty()) {
            // Every row here gets the notification icon, whatever its tag.
            Function<ChartScriptRevisionInfo, Icon> iconResolver = r -> lafOwner.getBaseIconsLookAndFeel().getNotificationIcon();
            RevisionsPanel willBeRemovedPanel = new RevisionsPanel(willBeRemovedOnScriptSave, lafOwner,
                revisionApplyListener, iconResolver, selectionFix, true);
            allRevisionsTab.add(willBeRemovedPanel);
            allRevisionsTab.add(separator());
        }
        return allRevisionsTab;
    }

    @NotNull
    private JPanel buildTaggedTab(List<ChartScriptRevisionInfo> withTags,
        Consumer<ChartScriptRevisionInfo> applyRevisionListener,
        Function<ChartScriptRevisionInfo, Icon> iconResolver,
        RemoveLabelMenuSelectionFix selectionFix
    ) {
        RevisionsPanel taggedRevisionsMenu = new RevisionsPanel(withTags, lafOwner, applyRevisionListener,
            iconResolver, selectionFix);
        JPanel panel = new JPanel(new BorderLayout());
        // No height cap is applied here. The caller overrides this tab's preferred size with the
        // All tab's size.
        panel.add(scrollable(taggedRevisionsMenu), BorderLayout.CENTER);
        panel.add(separator(), BorderLayout.SOUTH);
        return panel;
    }

    @NotNull
    private JMenu buildRemoveLabelMenu(List<ChartScriptRevisionInfo> withTags, Consumer<ChartScriptRevisionInfo> removeTagListener,
        Function<ChartScriptRevisionInfo, Icon> tagIconResolver, Icon menuIcon
    ) {
        JMenu removeLabelMenu = new JMenu(REMOVE_LABEL);
        // The blank icon lines the menu's text up with the rows in the tabs above it.
        removeLabelMenu.setIcon(menuIcon);
        if (!withTags.isEmpty()) {
            // No shared listener is passed, because these rows live inside the submenu itself.
            // Component.addMouseListener ignores null.
            removeLabelMenu.add(new RevisionsPanel(withTags, lafOwner, removeTagListener, tagIconResolver,
                null));
        } else {
            // With no tagged revisions there is nothing to remove, so the menu is shown greyed
            // out.
            removeLabelMenu.setEnabled(false);
        }
        return removeLabelMenu;
    }

    @NotNull
    private JPanel createCurrentPanel(Runnable closeMenuListener, Icon icon, RemoveLabelMenuSelectionFix selectionFix) {
        JPanel currentPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

        ComponentFactory factory = lafOwner.getComponentFactory();
        JLabel currentLabel = factory.createFlatLabel(EditorPanel.THINKSCRIPT_CURRENT_VERSION);
        currentLabel.setIcon(icon);
        currentPanel.add(currentLabel);

        Color background = lafOwner.getThinkScriptLaf().getChangesHistoryDropdownHoverColor();
        // Besides the hover highlight, a click hides the popup and then runs the Current listener.
        currentPanel.addMouseListener(new PanelHoverListener(currentPanel, background) {
            @Override
            public void mouseClicked(MouseEvent e) {
                closeMenuListener.run();
                currentClickListener.run();
            }
        });
        // Entering the Current row also closes an open remove-label submenu.
        currentPanel.addMouseListener(selectionFix);
        return currentPanel;
    }

    @NotNull
    private static JScrollPane scrollable(RevisionsPanel revisionsPanel) {
        ScrollablePanel scrollablePanel = new ScrollablePanel(new BorderLayout(), false, true);
        scrollablePanel.add(revisionsPanel, BorderLayout.CENTER);
        // Horizontal scrolling is disabled, so the rows' preferred width decides how wide the pane
        // is.
        return new JScrollPane(scrollablePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    @NotNull
    private static JSeparator separator() {
        return new JSeparator(SwingConstants.HORIZONTAL);
    }

    private static class RevisionsPanel extends JPanel {
        /**
         * Uses the default locale's date-time style, shared by all rows.
         */
        private static final DateFormat DATE_FORMATTER = DateFormat.getDateTimeInstance();

        public RevisionsPanel(
            List<ChartScriptRevisionInfo> revisions,
            ThinkScriptLafOwner lafOwner,
            Consumer<ChartScriptRevisionInfo> revisionsClickListener,
            Function<ChartScriptRevisionInfo, Icon> iconResolver,
            @Nullable RemoveLabelMenuSelectionFix selectionFix
        ) {
            this(revisions, lafOwner, revisionsClickListener, iconResolver, selectionFix, false);
        }

        RevisionsPanel(
            List<ChartScriptRevisionInfo> revisions,
            ThinkScriptLafOwner lafOwner,
            Consumer<ChartScriptRevisionInfo> revisionsClickListener,
            Function<ChartScriptRevisionInfo, Icon> iconResolver,
            @Nullable RemoveLabelMenuSelectionFix selectionFix,
            boolean toBeRemoved
        ) {
            super(null);
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            ComponentFactory componentFactory = lafOwner.getComponentFactory();

            if (toBeRemoved) {
                ChartScriptRevisionInfo anyRevision = revisions.get(0);
                // The header's icon is resolved from the first revision, so this path needs a
                // non-empty list.
                this.add(createRemovalWarning(componentFactory, lafOwner.getThinkScriptLaf(), iconResolver.apply(anyRevision)));
            }
            revisions.forEach(r -> this.add(
                createRow(r, lafOwner, revisionsClickListener, iconResolver, selectionFix)
            ));
        }

        private static JPanel createRemovalWarning(ComponentFactory factory, ThinkScriptLaf laf, Icon icon) {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            Color background = laf.getChangesHistoryDropdownHoverColor();
            panel.setBackground(background);

            JLabel label = factory.createFlatLabel(UNLABELED_VERSIONS_SECTION);
            label.setIcon(icon);
            label.setForeground(laf.getChangesHistoryNotificationColor());
            panel.add(label);

            return panel;
        }

        private static JPanel createRow(ChartScriptRevisionInfo revision, ThinkScriptLafOwner lafOwner,
            Consumer<ChartScriptRevisionInfo> clickConsumer,
            Function<ChartScriptRevisionInfo, Icon> iconResolver,
            @Nullable RemoveLabelMenuSelectionFix selectionFix
        ) {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            Color background = lafOwner.getThinkScriptLaf().getChangesHistoryDropdownHoverColor();
            FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();

            // The same adapter is added to the row and to each of its labels. Pointing at or
            // clicking a label then still highlights the row and applies the revision.
            MouseAdapter mouseAdapter = new PanelHoverListener(panel, background) {
                @Override
                public void mouseClicked(MouseEvent e) {
                    clickConsumer.accept(revision);
                }
            };
            panel.addMouseListener(mouseAdapter);
            // This listener may be null for rows inside the remove-label submenu.
            panel.addMouseListener(selectionFix);

            boolean withTag = revision.hasTag();
            ComponentFactory factory = lafOwner.getComponentFactory();
            JLabel dateTimeLabel = factory.createFlatLabel(
                DATE_FORMATTER.format(revision.getCreationTime()));
            dateTimeLabel.setIcon(iconResolver.apply(revision));

            // A fixed-width date column makes the tag labels start at the same x position in every
            // row.
            int width = fontSizeConverter.convertFontSizeToPixels(REVISION_LABEL_WIDTH);
            dateTimeLabel.setPreferredSize(new Dimension(width, dateTimeLabel.getPreferredSize().height));
            dateTimeLabel.addMouseListener(mouseAdapter);
            panel.add(dateTimeLabel);

            if (withTag) {
                JLabel tagLabel = factory.createKeyLabel(revision.getTag());
                tagLabel.addMouseListener(mouseAdapter);
                panel.add(tagLabel);
            }
            int rightIndent = fontSizeConverter.convertFontSizeToPixels(MENU_ROW_RIGHT_INDENT);
            // The empty right border keeps row content clear of the vertical scrollbar.
            panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, rightIndent));
            return panel;
        }
    }

    /**
     * On enter it paints the panel and its direct children in the hover colour; on exit it sets
     * them transparent. Nested children are not repainted.
     */
    private static class PanelHoverListener extends MouseAdapter {
        private final JPanel panel;
        private final Color background;

        public PanelHoverListener(JPanel panel, Color background) {
            this.panel = panel;
            this.background = background;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            panel.setBackground(background);
            for (final Component component : panel.getComponents()) {
                component.setBackground(background);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            panel.setBackground(ColorUtils.TRANSPARENT);
            for (final Component component : panel.getComponents()) {
                component.setBackground(ColorUtils.TRANSPARENT);
            }
        }
    }

    /**
     * Listens on tab rows so that moving the pointer back into the tabs closes the remove-label
     * submenu, which would otherwise stay open.
     */
    private static class RemoveLabelMenuSelectionFix extends MouseAdapter {
        private final JPopupMenu mainPopup;
        private JMenu removeLabelMenu;

        public RemoveLabelMenuSelectionFix(JPopupMenu mainPopup) {
            this.mainPopup = mainPopup;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Does nothing unless the submenu is currently showing.
            if (!removeLabelMenu.getPopupMenu().isVisible()) {
                return;
            }
            removeLabelMenu.getPopupMenu().setVisible(false);
            removeLabelMenu.setSelected(false);
            // A selection path holding only the main popup keeps the popup open while dropping the
            // submenu from the selection.
            MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] {mainPopup});
        }

        public void setRemoveLabelMenu(JMenu removeLabelMenu) {
            this.removeLabelMenu = removeLabelMenu;
        }
    }
}

/*
 * Builds a translucent vertical stack of notification panels. Built-in messages are grouped into
 * one panel per MessageType, followed by one panel for each external message that should be shown,
 * with a line separator between neighbouring panels. Each panel joins its messages into a
 * read-only, word-wrapped text area; the text area is moved into a scroll pane when the text is
 * too tall. Each panel also gets a "do not notify me again" checkbox that disables or re-enables
 * its type or external message through the context's commands. Messages and links must be added to
 * a panel before its init, which reads them once to build the text.
 */
package com.fenvetro.toschart.control.messages;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.message.ExplanationMessage;
import com.fenvetro.toschart.model.BuiltinExplanationMessage.MessageType;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.model.ExplanationMessageWithLink;
import com.fenvetro.toschart.notification.laf.NotificationLookAndFeel;
import com.fenvetro.toschart.widgets.ReallyNeverUpdateCaret;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class NotificationsPanel extends JPanel {
    /**
     * Maximum characters per wrapped row, used by addWrappedMessage.
     */
    private static final int COLUMNS_AMOUNT = 60;
    /**
     * Cap on the visible height in rows; counts above it switch the text into a scroll pane.
     */
    protected static final int MAX_ROWS_AMOUNT = 12;
    protected final ChartContext context;

    private static abstract class MessagePanel extends JPanel implements ActionListener {
        private static final String DO_NOT_NOTIFY_ME_AGAIN =
                LocalizerHook.getString_u("toschart.control.messages.NotificationsPanel.MessagePanel.DoNotNotifyMeAgain",
                        "Do not notify me again");

        private final NotificationLookAndFeel laf;
        /**
         * Filled before init; anything added after init is not shown, because initText reads the
         * list only once.
         */
        private final List<String> messages = new ArrayList<>();
        protected JTextArea text;
        /**
         * Shared with subclasses: its initial selection mirrors the disabled state, and after init
         * its toggles reach actionPerformed.
         */
        protected final JCheckBox cb = new JCheckBox(DO_NOT_NOTIFY_ME_AGAIN);

        protected MessagePanel(NotificationLookAndFeel laf) {
            this.laf = laf;
            setOpaque(false);
        }

        void addMessage(String msg) {
            messages.add(msg);
        }

        void init() {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            // initText must run first because it creates the text area that the margin and layout
            // steps below use.
            int row_counter = initText();

            text.setMargin(new Insets(5, 5, 5, 5));

            // row_counter counts line breaks rather than lines, so the scroll pane is used only
            // from 14 lines (13 breaks) upward.
            if (row_counter > MAX_ROWS_AMOUNT) {
                JScrollPane sp = new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                sp.setOpaque(false);
                sp.getViewport().setOpaque(false);
                add(sp, BorderLayout.NORTH);
            } else {
                add(text, BorderLayout.NORTH);
            }
            cb.setOpaque(false);
            cb.setFocusable(false);
            cb.setForeground(laf.getNotificationForeground());
            add(cb, BorderLayout.SOUTH);

            cb.addActionListener(this);
        }

        protected int initText() {
            int row_counter = 0;
            StringBuilder sb = new StringBuilder();

            // Messages are joined with one newline each, and every separator counts as a break
            // too; for example, messages of 30 and 130 characters give 0 + 1 + 2 = 3.
            for (Iterator<String> it = messages.iterator(); it.hasNext();) {
                String message = it.next();
                row_counter += addWrappedMessage(sb, message);
                if (it.hasNext()) {
                    sb.append('\n');
                    ++row_counter;
                }
            }

            text = getTextArea();
            text.setText(sb.toString());
            text.setEditable(false);
            text.setFocusable(false);
            text.setCaret(new ReallyNeverUpdateCaret());
            // Height is capped at MAX_ROWS_AMOUNT; with zero breaks, setRows(0) lets JTextArea
            // size itself from its content.
            text.setRows(Math.min(MAX_ROWS_AMOUNT, row_counter));
            text.setBorder(null);

            // A transparent background on a non-opaque area lets the translucent panel behind it
            // show through.
            text.setBackground(ColorUtils.TRANSPARENT);
            text.setForeground(laf.getNotificationForeground());
            return row_counter;
        }

        /**
         * Overridable factory for the text area; the default is non-opaque.
         */
        protected JTextArea getTextArea() {
            JTextArea result = new JTextArea();
            result.setOpaque(false);
            return result;
        }

        /**
         * Appends the message wrapped to COLUMNS_AMOUNT characters per row and returns how many
         * line breaks (wrap breaks and the message's own newlines) it appended. For example, a
         * 130-character line without newlines gets 2 breaks and returns 2.
         */
        private static int addWrappedMessage(StringBuilder text, String message) {
            int rows = 0;
            // Delimiters are returned as tokens, so each embedded newline is copied and counted on
            // its own.
            StringTokenizer st = new StringTokenizer(message, "\n", true);
            StringBuilder lines = new StringBuilder();
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                if (token.equals("\n")) {
                    lines.append('\n');
                    rows++;
                    continue;
                }
                StringBuilder sb = new StringBuilder(token);
                // Cuts the segment into 60-character rows until the remainder fits on one row.
                while (sb.length() > COLUMNS_AMOUNT) {
                    lines.append(sb.substring(0, COLUMNS_AMOUNT));
                    sb.delete(0, COLUMNS_AMOUNT);
                    // A space right at the cut is dropped so the next row does not start with it.
                    if (sb.length() > 0 && sb.charAt(0) == ' ')
                        sb.deleteCharAt(0);
                    else if (sb.length() > 0 && sb.charAt(0) != ' ' && lines.charAt(lines.length() - 1) != ' ') {
                        int ind = lines.lastIndexOf(" ");
                        if (ind != -1) {
                            sb.insert(0, lines.substring(ind)).deleteCharAt(0);
                            lines.setLength(ind);
                        }
                    }
                    lines.append('\n');
                    rows++;
                }
                if (sb.length() > 0) {
                    lines.append(sb);
                }
            }
            text.append(lines);
            return rows;
        }
    }

    /**
     * Panel holding every built-in message of one MessageType, plus a link label in the centre.
     */
    private class BuiltinMessagePanel extends MessagePanel {
        protected final MessageType msgType;
        JLabel linkLabel = new JLabel();

        BuiltinMessagePanel(MessageType type, NotificationLookAndFeel laf) {
            super(laf);
            msgType = type;
            // THINKSRIPT_ERROR panels get a disabled checkbox, so that type cannot be switched
            // off; other types start from their current disabled state in the commands.
            if (msgType == MessageType.THINKSRIPT_ERROR)
                cb.setEnabled(false); // always shows that message
            else
                cb.setSelected(context.getCommands().isMsgTypeDisabled(type));
        }

        @Override
        void init() {
            super.init();

            // The link label sits in CENTER, between the text at NORTH and the checkbox at SOUTH.
            linkLabel.setOpaque(false);
            add(linkLabel, BorderLayout.CENTER);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Maps the checkbox straight onto the commands: selected disables the whole message
            // type, cleared enables it.
            if (cb.isSelected())
                context.getCommands().disableMsgType(msgType);
            else
                context.getCommands().enableMsgType(msgType);
        }

        void addLink(final String link, final ActionListener action) {
            // Each call replaces the label text, so with several linked messages of one type the
            // last link text is shown; a click calls the action with a null event.
            linkLabel.setText("<html><a href= >" + link + "</a></html>");
            linkLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                    action.actionPerformed(null);
                }
            });
            revalidate();
        }
    }

    /**
     * Panel for a single external message; its text is added in the constructor so that init sees
     * it.
     */
    private class ExternalMessagePanel extends MessagePanel {

        private final ExplanationMessage externalMessage;

        ExternalMessagePanel(ExplanationMessage externalMessage, NotificationLookAndFeel laf) {
            super(laf);
            this.externalMessage = externalMessage;
            cb.setSelected(externalMessage.isDisabled());
            addMessage(externalMessage.getMessage());
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            boolean disabled = cb.isSelected();
            // Only a real change of state updates the message and asks the commands to refresh
            // explanation messages.
            if (externalMessage.isDisabled() != disabled) {
                externalMessage.setDisabled(disabled);
                context.getCommands().refreshExplanationMessages();
            }
        }
    }

    public NotificationsPanel(List<ExplanationMessageWithLink> messages, List<ExplanationMessage> externalMessages,
            ChartContext context) {
        this.context = context;
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        setMessages(messages, externalMessages);
    }

    /**
     * Rebuilds all children from scratch; the EnumMap keeps built-in panels in MessageType
     * declaration order, whatever order the messages arrive in.
     */
    private void setMessages(List<ExplanationMessageWithLink> messages, List<ExplanationMessage> externalMessages) {
        removeAll();
        NotificationLookAndFeel laf = context.getLookAndFeel().getNotificationLookAndFeel();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        Map<MessageType, BuiltinMessagePanel> panels = new EnumMap<>(MessageType.class);
        for (ExplanationMessageWithLink message : messages) {
            MessageType type = message.getType();
            // computeIfAbsent yields one panel per type, collecting every message of that type
            // into it.
            BuiltinMessagePanel p = panels.computeIfAbsent(type, t -> new BuiltinMessagePanel(t, laf));
            p.addMessage(message.getMessage());
            boolean messageHasLink = (message.getLinkAction() != null);
            if (messageHasLink)
                p.addLink(message.getLinkText(), message.getLinkAction());
        }
        // needSeparator is shared by both loops, so every panel but the first gets a separator,
        // including the first external panel that follows built-in ones.
        boolean needSeparator = false;
        for (MessagePanel p : panels.values()) {
            p.init();
            if (needSeparator)
                add(context.getLookAndFeel().getComponentFactory().createLineSeparator());
            else
                needSeparator = true;
            add(p);
        }

        for (ExplanationMessage externalMessage : externalMessages) {
            // Hidden external messages get no panel and no separator.
            if (!externalMessage.shouldBeShown())
                continue;
            MessagePanel p = new ExternalMessagePanel(externalMessage, laf);
            p.init();
            if (needSeparator)
                add(context.getLookAndFeel().getComponentFactory().createLineSeparator());
            else
                needSeparator = true;
            add(p);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints through a copy, so the 0.8 alpha composite applies only to this component's own
        // painting and is dropped by dispose.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
        super.paintComponent(g2);
        g2.dispose();
    }


}

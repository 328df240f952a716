/*
 * Header strip: a bold centred title and a search field stacked vertically between font-scaled
 * gaps, with the look-and-feel doodle image tiled across the top. A query reaches the consumer
 * given at construction through the text field's own callback or an Enter key press, both of which
 * go to notifyListener. Empty text sends nothing, and long text is cut to MAX_QUERY_LENGTH
 * characters. Preferred height is fixed from HEIGHT in font units, while width comes from the
 * parent layout.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class HeaderPanel extends JPanel {

    /**
     * lafOwner must be assigned before createSearchBar and init run, because both read it. The
     * null layout passed to super is replaced by a BoxLayout in init.
     */
    public HeaderPanel(FredPanelLafOwner lafOwner, Consumer<String> queryListener) {
        super(null);
        this.lafOwner = lafOwner;
        this.queryListener = queryListener;
        this.doodle = lafOwner.getFredLaf().getDoodle();
        this.searchBar = createSearchBar();

        init();
    }

    /**
     * Only clears the field; nothing here sends a query to the listener.
     */
    void cleanSearchQuery() {
        searchBar.setText("");
    }

    private void init() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JLabel titleLabel = createTitleLabel();
        JComponent searchBarPanel = createSearchBarPanel(searchBar);

        add(FredUiUtils.createVerticalStrut(lafOwner, GAP));
        add(titleLabel);
        add(FredUiUtils.createVerticalStrut(lafOwner, GAP));
        add(searchBarPanel);
        add(FredUiUtils.createVerticalStrut(lafOwner, BOTTOM_GAP));
    }

    private static final String SEARCH_PLACEHOLDER = LocalizerHook.getString_u("toschart.fred.ui.HeaderPanel.SearchPlaceholder", "Type keywords, series symbol or name to search series...");

    private static final String SEARCH_TOOLTIP = LocalizerHook.getString_u("toschart.fred.ui.HeaderPanel.SearchTooltip", "Search");

    private static final String TITLE = LocalizerHook.getString_u("toschart.fred.ui.HeaderPanel.Title", "Economic Data");

    /**
     * GAP, HEIGHT and BOTTOM_GAP are font units that the converter turns into pixels, not raw
     * pixels.
     */
    private static final int GAP = 2;

    private static final int HEIGHT = 12;

    private static final int BOTTOM_GAP = 3;

    /**
     * Multiplier on the base font size; for example, a 13 pt base gives round(19.5) = 20 pt for
     * the title.
     */
    private static final double TITLE_FONT_SIZE = 1.5;

    /**
     * Fraction of the header width given to the search bar, for example 240 px of an 800 px
     * header.
     */
    private static final double SEARCH_BAR_RELATIVE_SIZE = 0.3;

    private static final int MAX_QUERY_LENGTH = 300;


    private final FredPanelLafOwner lafOwner;

    private final BufferedImage doodle;

    private final JTextField searchBar;

    private final Consumer<String> queryListener;


    private JLabel createTitleLabel() {
        JLabel titleLabel = new JLabel(TITLE);
        Font baseFont = lafOwner.getFontLookAndFeel().getFont();

        int fontSize = (int) Math.round(baseFont.getSize() * TITLE_FONT_SIZE);
        Font titleFont = new Font(baseFont.getName(), Font.BOLD, fontSize);
        titleLabel.setFont(titleFont);

        titleLabel.setForeground(lafOwner.getFredLaf().getMainTitleTextColor());
        titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        return titleLabel;
    }

    private JComponent createSearchBarPanel(JTextField searchBar) {
        // Y-axis BoxLayout stretches children up to their maximum width. Capping it at 30% of the
        // header's current width keeps the search bar narrow and centred. Before the header is
        // laid out its width is 0, so the cap is also 0.
        JPanel panel = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getMaximumSize() {
                Dimension maxSize = super.getMaximumSize();
                double headerWidth = HeaderPanel.this.getSize().getWidth();
                return new Dimension((int)Math.round(headerWidth * SEARCH_BAR_RELATIVE_SIZE), maxSize.height);
            }
        };

        panel.add(searchBar, BorderLayout.CENTER);
        return panel;
    }

    private JTextField createSearchBar() {
        Icon icon = lafOwner.getFredLaf().getSearchIcon();
        // The factory callback and the Enter key listener both end in notifyListener, so either
        // path submits the current text.
        JTextField searchBar = lafOwner.getComponentFactory().createCustomTextField(SEARCH_PLACEHOLDER, icon, SEARCH_TOOLTIP, e -> notifyListener());
        searchBar.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    notifyListener();
                }
            }
        });
        searchBar.setAlignmentX(Component.CENTER_ALIGNMENT);
        return searchBar;
    }

    /**
     * The null check covers calls that arrive before the searchBar field is assigned in the
     * constructor.
     */
    private void notifyListener() {
        if (searchBar != null && !searchBar.getText().isEmpty()) {
            queryListener.accept(cutSearchQuery());
        }
    }

    /**
     * Text shorter than 300 characters is returned unchanged; longer text keeps its first 300
     * characters, so a 450-character entry is sent as 300.
     */
    private String cutSearchQuery() {
        String text = searchBar.getText();
        return text.length() < MAX_QUERY_LENGTH ? text : text.substring(0, MAX_QUERY_LENGTH);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawDoodle(g);
    }

    /**
     * Tiles the image left to right at y = 0, and the last tile is clipped at the edge; for a 1000
     * px panel and 300 px image it draws at x = 0, 300, 600 and 900. The zero-width guard keeps
     * the loop from never advancing.
     */
    private void drawDoodle(Graphics g) {
        if (doodle == null) {
            return;
        }
        int doodleWidth = doodle.getWidth();
        if (doodleWidth == 0) {
            return;
        }
        int totalWidth = getWidth();
        for (int x = 0; x < totalWidth; x += doodleWidth) {
            g.drawImage(doodle, x, 0, null);
        }
    }

    /**
     * Keeps the layout's preferred width but replaces the height with HEIGHT font units converted
     * to pixels.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        int height = fontSizeConverter.convertFontSizeToPixels(HEIGHT);
        return new Dimension(preferredSize.width, height);
    }
}

/*
 * Renders each subgraph as one cell of an outer list. The centre holds the subgraph's studies in a
 * nested drag-and-drop list, the west holds a title label, and a separator line runs along the
 * bottom. Both the nested list and the cell background use the shared ClickableListLaf.
 */
package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.toschart.regular.widgets.clickablelist.ListCellFactory;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponent;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponentTransferHandler;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponentWithDnD;
import com.fenvetro.toschart.regular.widgets.clickablelist.laf.ClickableListLaf;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class SubgraphCellFactory implements ListCellFactory<MutableSubgraphModel> {
    /**
     * The same transfer handler and study cell factory are passed to every nested list this
     * factory creates.
     */
    private final ListComponentTransferHandler<?, StudyModelItem> transferHandler;
    private final AddedScriptsCellFactory cellFactory;
    private final ClickableListLaf laf;

    public SubgraphCellFactory(ListComponentTransferHandler<?, StudyModelItem> transferHandler,
                               AddedScriptsCellFactory cellFactory, ClickableListLaf laf) {
        this.transferHandler = transferHandler;
        this.laf = laf;
        this.cellFactory = cellFactory;

    }

    @Override
    public Component createCellComponent(ListComponent<MutableSubgraphModel> subgraphList, MutableSubgraphModel element) {
        JPanel result = new JPanel(new BorderLayout());
        // The subgraph element itself serves as the nested list's model, so the nested list shows
        // exactly the studies of that subgraph.
        ListComponentWithDnD<StudyModelItem> indicatorList = new ListComponentWithDnD<>(laf, cellFactory, element, transferHandler);
        result.add(indicatorList, BorderLayout.CENTER);
        result.setBackground(laf.getListBackground());

        // The title label receives the outer list, the nested list and the subgraph model
        // together.
        JLabel titleLabel = new SubgraphTitleLabel(subgraphList, indicatorList, element, laf);
        result.add(titleLabel, BorderLayout.WEST);

        // A vertical box that holds only the separator. It is painted with the list background so
        // the strip around the line matches the cell.
        JPanel southPanel = new JPanel(null);
        southPanel.setBackground(laf.getListBackground());
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));

        JSeparator separator = laf.getComponentFactory().createLineSeparator();
        separator.setForeground(laf.getBlockSeparatorColor());
        southPanel.add(separator);

        result.add(southPanel, BorderLayout.SOUTH);

        return result;
    }
}

/*
 * Decides whether a dragged study may be dropped onto a subgraph's list, and runs these rules only
 * after the base class's own check passes. The rules depend on what the target already holds and
 * on the dragged item's type and script type.
 */
package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.regular.widgets.clickablelist.DefaultListComponentTransferHandler;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponentWithDnD;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.TransferHandler;

public class StudyTransferHandler extends DefaultListComponentTransferHandler<StudyModelItem> {

	private final IndicatorsStorage indicatorsStorage;

	public StudyTransferHandler(IndicatorsStorage indicatorsStorage) {
		super(StudyModelItem.class);
		this.indicatorsStorage = indicatorsStorage;
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport info) {
		if (!super.canImport(info)) {
			return false;
		}

		ListComponentWithDnD<StudyModelItem> list = (ListComponentWithDnD<StudyModelItem>) info.getComponent();
		// The drop target's model is cast to SubgraphModel, so this handler only works on lists
		// whose model carries a subgraph id.
		SubgraphModel model = (SubgraphModel) list.getModel();
		// limit one thermo per subgraph
		if (model.getSize() == 1 && model.getElementAt(0).getValue().getType() == IndicatorType.THERMO ) {
			return false;
		}
		try {
			// The dragged item decides the rest. A thermo study may only go into an empty subgraph
			// that is not an upper one. Other non-strategy studies may go anywhere. Strategies may
			// only go into the symbol subgraph.
			StudyModelItem transferedItem = (StudyModelItem) info.getTransferable().getTransferData(getSupportedDataFlavor());
			String trasferedId = transferedItem.getValue().getCalculateSettings().getId();
			ThinkscriptDescription description =  indicatorsStorage.getDescriptionStorage().getDescription(trasferedId);

			if (transferedItem.getValue().getType() == IndicatorType.THERMO) {
				// limit the possibility to transfer thermo only to lower subgraph and only to empty subgraph
				return model.getSize() == 0 && !SubgraphId.isUpperSubgraph(model.getId());

			} else if (description.getScriptType() != ScriptType.STRATEGY) {
				return true;
			}
			return model.getId() == SubgraphId.SYMBOL_ID;
		} catch (UnsupportedFlavorException | IOException e) {
			return true;
		}
	}

}

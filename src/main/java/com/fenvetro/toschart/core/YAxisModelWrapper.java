/*
 * Builds the two per-subgraph inputs for y-axis handling. It wraps the subgraph's index and
 * indicators in a SimpleSubgraphModel. It also builds a y-axis runtime model from the axis model's
 * fore color and scale unit plus the given color and marks. That runtime model sits behind a
 * KeyPair named "yaxis", and only the pair's read-only key is kept. Both results are fixed in the
 * constructor and only read afterwards through the getters.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.control.subgraph.SubgraphViewModel;
import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.yaxis.api.MutableYAxisRuntimeModel;
import com.fenvetro.toschart.yaxis.api.MutableYAxisSubgraphModel;
import com.fenvetro.toschart.yaxis.api.YAxisSubgraphModel;

import java.awt.Color;
import java.util.Collection;

public class YAxisModelWrapper {
    private final SubgraphModel<ThinkscriptIndicatorModel> subgraphModel;
    private final KeyPair.Key<YAxisSubgraphModel> key;

    public YAxisModelWrapper(SubgraphViewModel subgraph, YAxisModel model, Color color, Collection<AxisMark<Value>>marks) {
        subgraphModel = new SimpleSubgraphModel<ThinkscriptIndicatorModel>(subgraph.getIndex(), subgraph.getIndicators());
        final MutableYAxisRuntimeModel yAxisRuntimeModel = new MutableYAxisRuntimeModel(model.getForeColor(), color);
        yAxisRuntimeModel.setMarks(marks);
        yAxisRuntimeModel.setMultiplier(model.getScaleUnit());
        // The anonymous subclass captures the local runtime model, so any default value the pair
        // creates wraps the marks, multiplier and colors set just above.
        KeyPair<YAxisSubgraphModel,MutableYAxisSubgraphModel> runtimeKeys = new KeyPair<YAxisSubgraphModel, MutableYAxisSubgraphModel>("yaxis", YAxisSubgraphModel.class, MutableYAxisSubgraphModel.class) {
            @Override
            protected MutableYAxisSubgraphModel createDefault() {
                return new MutableYAxisSubgraphModel(yAxisRuntimeModel);
            }
        };
        // Only the read-only key is stored; the KeyPair itself is not kept past the constructor.
        key = runtimeKeys.getReadOnlyKey();
    }

    public SubgraphModel<ThinkscriptIndicatorModel> getSubgraphModel() {
        return subgraphModel;
    }

    public KeyPair.Key<YAxisSubgraphModel> getKey() {
        return key;
    }
}

/*
 * Callback for pattern search results, with one method per pattern kind, each taking a map from
 * query model to the patterns found for it; the agent sends empty maps when it has nothing to
 * search.
 */
package com.fenvetro.toschart.patterns.service;

import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternQueryModel;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciQueryModel;

import java.util.List;
import java.util.Map;

public interface PatternAgentListener {
    void dataAvailable(Map<ClassicPatternQueryModel, List<ClassicPattern>> patternData);

    void fibDataAvailable(Map<FibonacciQueryModel, List<FibonacciPattern>> fibPatternData);
}

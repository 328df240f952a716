package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;

/**
 * Responsible for providing configuration parameters to strategies.
 */
public interface StrategyConfigurationProvider {
    /**
     * Supplies the configuration given to strategies.
     */
    StrategyConfiguration provideStrategyConfiguration();
}

package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;

/**
 * Mock implementation of StrategyConfigurationProvider that returns mocked strategy configuration parameters.
 */
public class MockStrategyConfigurationProvider implements StrategyConfigurationProvider {

    /**
     * Always returns the shared StrategyConfiguration.MOCK, whatever the caller.
     */
    @Override
    public StrategyConfiguration provideStrategyConfiguration() {
        return StrategyConfiguration.MOCK;
    }
}

package com.fenvetro.toschart.describer.client.api;

/**
 * A notifications service for the Describer panel to report whether it has enough space.
 */
public interface DescriberUiNotificationsService {
    /**
     * Pairs with clearNotEnoughSpace, which withdraws the report.
     */
    void notifyNotEnoughSpace();
    void clearNotEnoughSpace();
}

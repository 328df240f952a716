/*
 * Declares a remote service, registered as server.HistoryDataProvider, that answers one
 * history-data request with a response and may fail with IOException.
 */
package com.fenvetro.toschart.common.server;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.toschart.net.HistoryDataRequest;
import com.fenvetro.toschart.net.HistoryDataResponse;

import java.io.IOException;

@RMIServiceInterface(name = "server.HistoryDataProvider")
public interface HistoryDataProvider {

    HistoryDataResponse requestHistoryData(HistoryDataRequest request) throws IOException;
}

package com.fenvetro.toschart.widgets.popup;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.junit.Test;

/**
 * Loading html content over a connection to a local server.
 */
public class WebUtilsTest {

    /**
     * The server takes the connection but never answers, so the load must end with an error
     * instead of holding the loader thread.
     */
    @Test(timeout = 30_000, expected = SocketTimeoutException.class)
    public void loadFailsWhenTheServerNeverAnswers() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            WebUtils.loadHtmlInBytes(new URL("http://127.0.0.1:" + server.getLocalPort() + "/hint.html"));
        }
    }
}

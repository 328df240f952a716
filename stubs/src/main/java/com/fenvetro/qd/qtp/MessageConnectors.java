// Stand-in for the QD message connectors of the market-data platform.
package com.fenvetro.qd.qtp;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.qd.stats.QDStats;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes connectors from an address: {@code host:port}, several joined by commas. A connector
 * reads binary messages from a TCP socket into a distributor of the collector, and writes the
 * subscription that the collector's agents add and remove to the socket.
 */
public class MessageConnectors {
    private static final Logging log = Logging.getLogging(MessageConnectors.class);

    private MessageConnectors() {
    }

    /**
     * This stub ignores the stats argument, while the platform's connectors report their
     * connection statistics to it.
     */
    public static List<MessageConnector> createMessageConnectors(DistributorAdapter.Factory factory, String address,
        QDStats stats)
    {
        List<MessageConnector> connectors = new ArrayList<>();
        for (String a : address.split(",")) {
            int colon = a.lastIndexOf(':');
            // Only host:port entries are accepted here, so a bare ":port" entry is rejected; in
            // the platform that form makes a server connector that listens on the port.
            if (colon <= 0) {
                throw new IllegalArgumentException("Address must be host:port: " + a);
            }
            connectors.add(new SocketConnector(factory, a.substring(0, colon).trim(),
                Integer.parseInt(a.substring(colon + 1).trim())));
        }
        return connectors;
    }

    public static void startMessageConnectors(List<MessageConnector> connectors) {
        connectors.forEach(MessageConnector::start);
    }

    private static class SocketConnector implements MessageConnector {
        private final DistributorAdapter.Factory factory;
        private final String host;
        private final int port;
        private volatile Socket socket;

        SocketConnector(DistributorAdapter.Factory factory, String host, int port) {
            this.factory = factory;
            this.host = host;
            this.port = port;
        }

        @Override
        public void start() {
            Thread thread = new Thread(this::run, "MessageConnector-" + getAddress());
            thread.setDaemon(true);
            thread.start();
        }

        private void run() {
            // The socket is opened just once here: if connecting fails or the connection ends, the
            // thread logs the error and exits. The platform's client connector instead keeps
            // reconnecting until it is stopped.
            try (Socket s = new Socket(host, port)) {
                socket = s;
                InputStream in = s.getInputStream();
                InputStreamParser parser = new InputStreamParser(QDFactory.getDefaultScheme());
                parser.init(in);
                DistributorAdapter adapter = factory.createAdapter();
                OutputStreamComposer composer = new OutputStreamComposer(QDFactory.getDefaultScheme());
                composer.init(s.getOutputStream(), QDStats.VOID);
                adapter.getDistributor().getAddedRecordProvider().setRecordListener(
                    provider -> writeSubscription(composer, provider, MessageType.ADD_SUBSCRIPTION));
                adapter.getDistributor().getRemovedRecordProvider().setRecordListener(
                    provider -> writeSubscription(composer, provider, MessageType.REMOVE_SUBSCRIPTION));
                parser.parse(adapter);
            } catch (IOException e) {
                log.error("Connection to " + getAddress() + " failed", e);
            }
        }

        /**
         * Writes the subscription of the provider as one message of the given type.
         */
        private void writeSubscription(OutputStreamComposer composer, RecordProvider provider, MessageType type) {
            RecordBuffer subscription = new RecordBuffer(provider.getMode());
            provider.retrieve(subscription);
            RecordBuffer records = new RecordBuffer();
            RecordCursor cursor;
            while ((cursor = subscription.next()) != null) {
                records.add(cursor.getRecord(), cursor.getCipher(), cursor.getSymbol()).setTime(cursor.getTime());
            }
            synchronized (composer) {
                composer.setMessageType(type);
                while ((cursor = records.next()) != null) {
                    composer.append(cursor);
                }
                composer.flush();
            }
        }

        @Override
        public void stop() {
            try {
                Socket s = socket;
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                log.error("Cannot close connection to " + getAddress(), e);
            }
        }

        private String getAddress() {
            return host + ":" + port;
        }
    }
}

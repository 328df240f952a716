// Stand-in for the connection endpoint of the remote method invocation (RMI) library.
package com.fenvetro.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;

/**
 * One side of an RMI connection over TCP. A {@link Side#SERVER} endpoint listens at the address
 * given to {@link #connect} and serves the services exported by {@link #getServer()}; a
 * {@link Side#CLIENT} endpoint connects to it and calls them through {@link #getClient()} proxies.
 * Calls and results travel by Java serialization.
 */
public class RMIEndpoint {
    /**
     * Which side of the connection the endpoint is.
     */
    public enum Side { CLIENT, SERVER }

    private final Side side;
    private final RMIServer server = new RMIServer();
    private final RMIClient client = new RMIClient();

    private RMIEndpoint(Side side) {
        this.side = side;
    }

    public static RMIEndpoint createEndpoint(Side side) {
        return new RMIEndpoint(side);
    }

    /**
     * Connects to (client) or listens at (server) the address "host:port"; an empty host means
     * every local address for a server and localhost for a client.
     */
    public void connect(String address) {
        int i = address.lastIndexOf(':');
        if (i < 0)
            throw new IllegalArgumentException("Address must be host:port: " + address);
        String host = address.substring(0, i).trim();
        int port = Integer.parseInt(address.substring(i + 1).trim());
        if (side == Side.SERVER) {
            try {
                server.listen(host.isEmpty() ? new InetSocketAddress(port) : new InetSocketAddress(host, port));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot listen at " + address, e);
            }
        } else {
            client.setAddress(host.isEmpty() ? "localhost" : host, port);
        }
    }

    /**
     * Stops listening (server) or drops the connection (client).
     */
    public void disconnect() {
        server.close();
        client.close();
    }

    public RMIServer getServer() {
        return server;
    }

    public RMIClient getClient() {
        return client;
    }

    /** A call of a service method. */
    static class Request implements Serializable {
        private static final long serialVersionUID = 1;
        final long id;
        final String service;
        final String method;
        final Object[] args;

        Request(long id, String service, String method, Object[] args) {
            this.id = id;
            this.service = service;
            this.method = method;
            this.args = args;
        }
    }

    /** The end of a call: its result, or its exception, or that it was cancelled. */
    static class Response implements Serializable {
        private static final long serialVersionUID = 1;
        final long id;
        final Object result;
        final Throwable exception;
        final boolean cancelled;

        Response(long id, Object result, Throwable exception, boolean cancelled) {
            this.id = id;
            this.result = result;
            this.exception = exception;
            this.cancelled = cancelled;
        }
    }

    /** The client cancelled the call. */
    static class Cancel implements Serializable {
        private static final long serialVersionUID = 1;
        final long id;

        Cancel(long id) {
            this.id = id;
        }
    }

    /** Identifies a method of a service interface across the wire. */
    static String signature(java.lang.reflect.Method method) {
        StringBuilder sb = new StringBuilder(method.getName()).append('(');
        for (Class<?> type : method.getParameterTypes()) {
            sb.append(type.getName()).append(',');
        }
        return sb.append(')').toString();
    }
}

// Stand-in for the server side of the remote method invocation (RMI) library.
package com.fenvetro.rmi;

import com.dxfeed.promise.Promise;
import com.fenvetro.rmi.task.RMIServiceImplementation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Serves exported services to the clients that connect to its endpoint. Each call runs in the
 * default executor; a {@link Promise} result is sent back when that promise is done, and a
 * client's cancel cancels it.
 */
public class RMIServer {
    private final Map<String, RMIServiceImplementation<?>> services = new ConcurrentHashMap<>();
    private volatile Executor executor = command -> new Thread(command, "RMIServerCall").start();
    private volatile ServerSocket serverSocket;

    RMIServer() {
    }

    public void setDefaultExecutor(Executor executor) {
        this.executor = executor;
    }

    public void export(RMIServiceImplementation<?> service) {
        services.put(service.getServiceName(), service);
    }

    void listen(InetSocketAddress address) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(address);
        serverSocket = socket;
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket connection = socket.accept();
                    Thread reader = new Thread(() -> serve(connection), "RMIServerReader");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "RMIServerAcceptor-" + socket.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    void close() {
        ServerSocket socket = serverSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket connection) {
        Map<Long, Promise<?>> running = new ConcurrentHashMap<>();
        try (Socket s = connection) {
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            while (true) {
                Object message = in.readObject();
                if (message instanceof RMIEndpoint.Cancel) {
                    Promise<?> promise = running.remove(((RMIEndpoint.Cancel) message).id);
                    if (promise != null)
                        promise.cancel();
                } else if (message instanceof RMIEndpoint.Request) {
                    RMIEndpoint.Request request = (RMIEndpoint.Request) message;
                    executor.execute(() -> call(request, out, running));
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            running.values().forEach(Promise::cancel);
        }
    }

    private void call(RMIEndpoint.Request request, ObjectOutputStream out, Map<Long, Promise<?>> running) {
        Object result;
        try {
            RMIServiceImplementation<?> service = services.get(request.service);
            if (service == null)
                throw new IllegalStateException("No service " + request.service);
            Method method = find(service.getServiceInterface(), request.method);
            result = method.invoke(service.getImplementation(), request.args);
        } catch (InvocationTargetException e) {
            send(out, new RMIEndpoint.Response(request.id, null, e.getCause(), false));
            return;
        } catch (Exception e) {
            send(out, new RMIEndpoint.Response(request.id, null, e, false));
            return;
        }
        if (!(result instanceof Promise)) {
            send(out, new RMIEndpoint.Response(request.id, result, null, false));
            return;
        }
        Promise<?> promise = (Promise<?>) result;
        running.put(request.id, promise);
        promise.whenDone(p -> {
            running.remove(request.id);
            send(out, new RMIEndpoint.Response(request.id, p.getResult(),
                p.isCancelled() ? null : p.getException(), p.isCancelled()));
        });
    }

    private static Method find(Class<?> serviceInterface, String signature) throws NoSuchMethodException {
        for (Method method : serviceInterface.getMethods()) {
            if (RMIEndpoint.signature(method).equals(signature))
                return method;
        }
        throw new NoSuchMethodException(signature);
    }

    private static void send(ObjectOutputStream out, RMIEndpoint.Response response) {
        synchronized (out) {
            try {
                try {
                    out.writeObject(response);
                } catch (java.io.NotSerializableException e) {
                    out.reset();
                    out.writeObject(new RMIEndpoint.Response(response.id, null,
                        new IllegalStateException("Result is not serializable: " + e.getMessage()), false));
                }
                out.reset();
                out.flush();
            } catch (IOException ignored) {
                // the connection is gone; its reader ends the calls
            }
        }
    }
}

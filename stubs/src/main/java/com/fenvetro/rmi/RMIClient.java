// Stand-in for the client side of the remote method invocation (RMI) library.
package com.fenvetro.rmi;

import com.dxfeed.promise.Promise;
import com.fenvetro.rmi.task.RMIServiceImplementation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Calls the services of a remote RMI server through proxies. A method that returns a
 * {@link Promise} returns at once, and its promise is done when the server's promise is;
 * cancelling it cancels the server's. Other methods wait for the server's answer.
 */
public class RMIClient {
    private final AtomicLong ids = new AtomicLong();
    private final Map<Long, Promise<Object>> pending = new ConcurrentHashMap<>();
    private String host;
    private int port;
    private Socket socket;
    private ObjectOutputStream out;

    RMIClient() {
    }

    synchronized void setAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @SuppressWarnings("unchecked")
    public <T> T getProxy(Class<T> serviceInterface) {
        String service = RMIServiceImplementation.serviceName(serviceInterface);
        return (T) Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] {serviceInterface},
            (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class)
                    return objectMethod(proxy, method, args, service);
                Promise<Object> promise = call(service, method, args);
                if (Promise.class.isAssignableFrom(method.getReturnType()))
                    return promise;
                CountDownLatch latch = new CountDownLatch(1);
                promise.whenDone(p -> latch.countDown());
                latch.await();
                if (promise.hasException())
                    throw promise.getException();
                return promise.getResult();
            });
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args, String service) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "RMIProxy[" + service + "]";
        }
    }

    private Promise<Object> call(String service, Method method, Object[] args) {
        long id = ids.incrementAndGet();
        Promise<Object> promise = new Promise<>();
        pending.put(id, promise);
        promise.whenDone(p -> {
            if (pending.remove(id) != null && p.isCancelled())
                sendQuietly(new RMIEndpoint.Cancel(id));
        });
        try {
            send(new RMIEndpoint.Request(id, service, RMIEndpoint.signature(method), args));
        } catch (IOException e) {
            promise.completeExceptionally(e);
        }
        return promise;
    }

    private void sendQuietly(Object message) {
        try {
            send(message);
        } catch (IOException ignored) {
        }
    }

    private synchronized void send(Object message) throws IOException {
        if (out == null) {
            if (host == null)
                throw new IOException("RMI client is not connected");
            Socket s = new Socket(host, port);
            ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream());
            o.flush();
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            socket = s;
            out = o;
            Thread reader = new Thread(() -> read(s, in), "RMIClientReader");
            reader.setDaemon(true);
            reader.start();
        }
        try {
            out.writeObject(message);
            out.reset();
            out.flush();
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    private void read(Socket s, ObjectInputStream in) {
        try {
            while (true) {
                RMIEndpoint.Response response = (RMIEndpoint.Response) in.readObject();
                Promise<Object> promise = pending.remove(response.id);
                if (promise == null)
                    continue;
                if (response.cancelled)
                    promise.cancel();
                else if (response.exception != null)
                    promise.completeExceptionally(response.exception);
                else
                    promise.complete(response.result);
            }
        } catch (IOException | ClassNotFoundException e) {
            synchronized (this) {
                if (socket == s) {
                    socket = null;
                    out = null;
                }
            }
            for (Long id : pending.keySet()) {
                Promise<Object> promise = pending.remove(id);
                if (promise != null)
                    promise.completeExceptionally(new IOException("RMI connection lost", e));
            }
        }
    }

    synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
    }
}

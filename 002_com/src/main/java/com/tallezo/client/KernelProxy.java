package com.tallezo.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one entry point to the kernels: it makes connections (each a MapleClientSocket on its own
 * thread, talking to the kernel that listens on the kernel port of this host) and queues
 * computations on them by kernel id.
 */
public class KernelProxy {

    /** The port the stand-in engine's socket server listens on unless told otherwise. */
    public static final int DEFAULT_KERNEL_PORT = 4301;

    /** How long createKernelConnection waits for the handshake, in milliseconds. */
    private static final long CONNECT_TIMEOUT = 30000;

    /** Evaluate a statement; the "how" of evaluate without one. */
    public static final int EVALUATE = 41;

    private static KernelProxy instance;

    private Map connections = new LinkedHashMap();
    private int nextKernelID = 1;
    private int kernelPort = Integer.getInteger("com.tallezo.client.kernelPort", DEFAULT_KERNEL_PORT).intValue();

    /**
     * A computation waiting in a connection's queue.
     */
    public static class KernelTransaction {

        public KernelListener kernelListener;
        public String command;
        public int mrfHow;
        /** The result does not become the kernel's last result (ditto). */
        public boolean noDitto;

        public KernelTransaction(KernelListener kernelListener, String command, int mrfHow, boolean noDitto) {
            this.kernelListener = kernelListener;
            this.command = command;
            this.mrfHow = mrfHow;
            this.noDitto = noDitto;
        }
    }

    public static synchronized KernelProxy getInstance() {
        if (instance == null) {
            instance = new KernelProxy();
        }
        return instance;
    }

    public synchronized int getKernelPort() {
        return kernelPort;
    }

    /**
     * Sets the port later connections use.
     */
    public synchronized void setKernelPort(int kernelPort) {
        this.kernelPort = kernelPort;
    }

    /**
     * Connects to the kernel and waits for the handshake. On success the listener is given the
     * connection and told kernel state 1, and the new kernel id is returned; on failure it is
     * told state 0 and -1 is returned.
     */
    public int createKernelConnection(KernelConnectionListener listener) {
        ClientReady ready = new ClientReady();
        MapleClientSocket clientSocket = new MapleClientSocket(getKernelPort(), ready);
        KernelConnection connection;
        synchronized (this) {
            connection = new KernelConnection(nextKernelID++, clientSocket, listener);
        }
        clientSocket.setKernelConnection(connection);
        clientSocket.setKernelProxy(this);
        Thread thread = new Thread(clientSocket, "MapleClientSocket-" + connection.getKernelID());
        thread.setDaemon(true);
        thread.start();

        synchronized (ready) {
            long end = System.currentTimeMillis() + CONNECT_TIMEOUT;
            while (!ready.ready && !ready.failed && System.currentTimeMillis() < end) {
                long remaining = end - System.currentTimeMillis();
                if (remaining <= 0) {
                    break;
                }
                try {
                    ready.wait(remaining);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (!ready.ready || ready.failed) {
            connection.close();
            listener.processConnection(new KernelConnectionEvent(connection, KernelConnectionEvent.KERNEL_FAILED));
            return -1;
        }
        synchronized (this) {
            connections.put(new Integer(connection.getKernelID()), connection);
        }
        listener.setConnection(connection);
        listener.processConnection(new KernelConnectionEvent(connection, KernelConnectionEvent.KERNEL_CONNECTED));
        return connection.getKernelID();
    }

    /**
     * Closes the connection and tells its listener.
     */
    public void closeKernelConnection(int kernelID) {
        KernelConnection connection;
        synchronized (this) {
            connection = (KernelConnection) connections.remove(new Integer(kernelID));
        }
        if (connection != null) {
            connection.close();
            connection.getOwner().processDisconnection(new KernelConnectionEvent(connection, KernelConnectionEvent.KERNEL_DISCONNECTED));
        }
    }

    public synchronized Collection getKernelConnections() {
        return new ArrayList(connections.values());
    }

    /**
     * The ids of the open connections, oldest first.
     */
    public synchronized int[] getKernelIDs() {
        int[] ids = new int[connections.size()];
        int n = 0;
        for (Iterator i = connections.keySet().iterator(); i.hasNext();) {
            ids[n++] = ((Integer) i.next()).intValue();
        }
        return ids;
    }

    public synchronized KernelConnection getKernelConnection(int kernelID) {
        return (KernelConnection) connections.get(new Integer(kernelID));
    }

    public boolean isKernelConnectionValid(int kernelID) {
        KernelConnection connection = getKernelConnection(kernelID);
        return connection != null && connection.isValid();
    }

    public void evaluate(int kernelID, KernelListener listener, String command) {
        evaluate(kernelID, listener, command, EVALUATE);
    }

    /**
     * Queues the command behind the waiting ones. Nothing happens for an unknown kernel id.
     */
    public void evaluate(int kernelID, KernelListener listener, String command, int how) {
        KernelConnection connection = getKernelConnection(kernelID);
        if (connection != null) {
            connection.getQueue().push(new KernelTransaction(listener, command, how, false));
        }
    }

    /**
     * Queues the command ahead of the waiting ones.
     */
    public void urgentEvaluate(int kernelID, KernelListener listener, String command, int how) {
        KernelConnection connection = getKernelConnection(kernelID);
        if (connection != null) {
            connection.getQueue().pushFront(new KernelTransaction(listener, command, how, false));
        }
    }

    /**
     * Queues a computation of the interface's own, whose result does not become the kernel's
     * last result.
     */
    public void internalEvaluate(int kernelID, KernelListener listener, String command, int how) {
        KernelConnection connection = getKernelConnection(kernelID);
        if (connection != null) {
            connection.getQueue().push(new KernelTransaction(listener, command, how, true));
        }
    }
}

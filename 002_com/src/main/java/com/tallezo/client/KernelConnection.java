package com.tallezo.client;

/**
 * One connection to a kernel: its id, the client socket that talks to it, the queue of
 * transactions waiting for it and the kernel's interface properties.
 */
public class KernelConnection {

    private int kernelID;
    private MapleClientSocket clientSocket;
    private CommandQueue queue = new CommandQueue();
    private KernelInterfaceProperties interfaceProperties = new KernelInterfaceProperties();
    private RedirectedKernelListener redirectedListener;
    private KernelConnectionListener owner;

    public KernelConnection(int kernelID, MapleClientSocket clientSocket, KernelConnectionListener owner) {
        this.kernelID = kernelID;
        this.clientSocket = clientSocket;
        this.owner = owner;
    }

    public int getKernelID() {
        return kernelID;
    }

    public MapleClientSocket getClientSocket() {
        return clientSocket;
    }

    public KernelConnectionListener getOwner() {
        return owner;
    }

    public CommandQueue getQueue() {
        return queue;
    }

    public void clearQueue() {
        queue.clear();
    }

    public KernelInterfaceProperties getInterfaceProperties() {
        return interfaceProperties;
    }

    public RedirectedKernelListener getRedirectedListener() {
        return redirectedListener;
    }

    /**
     * While set, the results of every transaction go to this listener first.
     */
    public void setRedirectedListener(RedirectedKernelListener redirectedListener) {
        this.redirectedListener = redirectedListener;
    }

    public boolean isValid() {
        return !clientSocket.isShutdown();
    }

    /**
     * Ends the client socket's run loop and closes the socket.
     */
    public void close() {
        clientSocket.shutdown();
        queue.clear();
        queue.wakeUp();
    }
}

package com.tallezo.client;

/**
 * The owner of a kernel connection: it is given the connection and told when it is made, fails
 * or ends.
 */
public interface KernelConnectionListener {

    void setConnection(KernelConnection connection);

    KernelConnection getConnection();

    /** The event's kernel state is 1 when connected, 0 when the connection failed. */
    void processConnection(KernelConnectionEvent event);

    void processDisconnection(KernelConnectionEvent event);
}

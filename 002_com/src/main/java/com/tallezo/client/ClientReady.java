package com.tallezo.client;

/**
 * The monitor a MapleClientSocket notifies once its connection is set up. ready is set when the
 * handshake has run, failed when connecting or the handshake went wrong; a waiter checks failed
 * first.
 */
public class ClientReady {

    public boolean ready = false;
    public boolean failed = false;
}

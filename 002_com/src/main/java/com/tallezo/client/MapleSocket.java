package com.tallezo.client;

import java.io.IOException;
import java.net.Socket;

/**
 * A kernel socket that sends its signals itself: urgent byte 0 interrupts the running
 * computation, urgent byte 1 puts the kernel into debug mode.
 */
public class MapleSocket extends Socket {

    public MapleSocket(String host, int port) throws IOException {
        super(host, port);
    }

    public void sendInterrupt() throws IOException {
        sendUrgentData(0);
    }

    public void sendDebugMode() throws IOException {
        sendUrgentData(1);
    }
}

package com.tallezo.maplenet.client;

/**
 * The address of a remote engine (MapleNet) server.
 */
public class HostInfo {

    private final String host;
    private final int port;

    public HostInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}

package com.tallezo.mapleta.mail.mailhost;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers given by name in a list.
 */
public class GenericMailHostImpl implements IMailHost {

    /** The port of a server given without one. */
    public static final int DEFAULT_PORT = 25;

    private String mailServers;
    private String[] servers = new String[0];

    /**
     * Only stores the text; nothing is parsed until initialize runs.
     */
    public void setMailServers(String mailServers) {
        this.mailServers = mailServers;
    }

    public void initialize() throws Exception {
        List<String> list = new ArrayList<String>();
        if (mailServers != null) {
            // A list such as " a.example.com; b.example.com:587 " splits into a.example.com and
            // b.example.com:587.
            for (String server : mailServers.trim().split("[,;\\s]+")) {
                if (server.length() > 0) {
                    // An entry without a colon gets port 25, giving a.example.com:25.
                    list.add(server.indexOf(':') < 0 ? server + ":" + DEFAULT_PORT : server);
                }
            }
        }
        servers = list.toArray(new String[list.size()]);
    }

    public String[] getMailServers() {
        // A copy is returned, so callers cannot reorder or change the stored servers.
        return servers.clone();
    }

    protected void setServers(String[] servers) {
        this.servers = servers;
    }
}

package com.tallezo.mapleta.mail.mailhost;

/**
 * The SMTP servers mail is sent through, tried in order.
 */
public interface IMailHost {

    /**
     * Sets the servers as a list of host or host:port entries, separated by commas, semicolons
     * or blanks, e.g. "smtp1.example.com, smtp2.example.com:587". Port 25 is taken when none is
     * given.
     */
    public void setMailServers(String mailServers);

    /**
     * Works out the servers from what was set. Until it runs there are none.
     */
    public void initialize() throws Exception;

    /**
     * The servers as host:port entries, in the order they are tried; empty before initialize.
     */
    public String[] getMailServers();
}

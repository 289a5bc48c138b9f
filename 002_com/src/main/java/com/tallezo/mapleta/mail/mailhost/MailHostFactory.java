package com.tallezo.mapleta.mail.mailhost;

/**
 * Makes mail hosts; each call gives a new one.
 */
public final class MailHostFactory {

    private MailHostFactory() {
    }

    /**
     * A host whose servers are given by setMailServers.
     */
    public static IMailHost genericHost() {
        return new GenericMailHostImpl();
    }

    /**
     * A host whose servers are found by an MX lookup of the domain given to setDomainName.
     */
    public static IMailHost mxHost() {
        return new MXMailHostImpl();
    }
}

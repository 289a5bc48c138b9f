package com.tallezo.mapleta.mail.mailsender;

import com.tallezo.mapleta.application.Constants;
import com.tallezo.mapleta.mail.mailhost.IMailHost;
import com.tallezo.mapleta.mail.mailhost.MXMailHostImpl;
import com.tallezo.mapleta.mail.mailhost.MailHostFactory;

/**
 * Makes mail senders set up from the mail system properties, the same settings the mail test
 * page takes: mailHost ("mx_lookup" finds the servers by an MX lookup of mailDomainName; any
 * other value uses mailServers, default localhost:25), mailFormat (0 text only, default 1),
 * mailUserName and mailPassword (no login when empty), and mailFromAddress (default
 * mapleta@localhost).
 */
public final class MailSenderFactory {

    private MailSenderFactory() {
    }

    /**
     * A new sender for one message.
     *
     * @throws Exception when the servers cannot be worked out, e.g. the MX lookup fails
     */
    public static IMailSender sender() throws Exception {
        IMailHost host;
        if ("mx_lookup".equalsIgnoreCase(Constants.getProperty("mailHost", ""))) {
            host = MailHostFactory.mxHost();
            ((MXMailHostImpl) host).setDomainName(Constants.getProperty("mailDomainName"));
        } else {
            host = MailHostFactory.genericHost();
            host.setMailServers(Constants.getProperty("mailServers", "localhost:25"));
        }
        host.initialize();

        IMailSender sender = new JavaMailSenderImpl(host,
                Constants.getProperty("mailFromAddress", "mapleta@localhost"));
        sender.setTextOnly("0".equals(Constants.getProperty("mailFormat", "1").trim()));
        sender.setUserName(Constants.getProperty("mailUserName"));
        sender.setPassword(Constants.getProperty("mailPassword"));
        return sender;
    }
}

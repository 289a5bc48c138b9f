package com.tallezo.mapleta.mail.mailsender;

import com.tallezo.mapleta.mail.mailhost.IMailHost;

/**
 * Sends one mail message through the SMTP servers of a mail host. Addresses may list several
 * recipients separated by semicolons or commas.
 */
public interface IMailSender {

    public void setToAddress(String toAddress);

    public void setCcAddress(String ccAddress);

    public void setBccAddress(String bccAddress);

    /**
     * The sender's address; null or empty keeps the configured one.
     */
    public void setFromAddress(String fromAddress);

    public void setSubject(String subject);

    public void setTextMessage(String textMessage);

    /**
     * The HTML form of the message, sent beside the text unless the sender is text only.
     */
    public void setHtmlMessage(String htmlMessage);

    public boolean isTextOnly();

    public void setTextOnly(boolean textOnly);

    /**
     * The login for the SMTP servers; null or empty sends without logging in.
     */
    public void setUserName(String userName);

    public void setPassword(String password);

    /**
     * Sends the message through the first server that takes it.
     *
     * @throws Exception when no server takes it, or there are no recipients
     */
    public void send() throws Exception;

    /**
     * True when one of the configured servers accepts a connection (and the login, if any).
     */
    public boolean testConnection();

    /**
     * True when one of the servers of the given host accepts a connection (and the login, if
     * any).
     */
    public boolean testConnection(IMailHost host);
}

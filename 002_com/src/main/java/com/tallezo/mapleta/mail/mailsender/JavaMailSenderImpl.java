/*
 * Holds the parts of one message, set through the setters in any order, and sends it with send.
 * That method first parses the recipient lists, then goes through the host's servers in the order
 * getMailServers gives them. For each server it builds a fresh session and message, and it stops
 * at the first server that accepts the message. createSession turns each host:port string into
 * session properties and asks for SMTP login only when a user name is set. testConnection goes
 * through the same kind of server list, with the same login fields, but only opens and closes a
 * transport.
 */
package com.tallezo.mapleta.mail.mailsender;

import com.tallezo.mapleta.mail.mailhost.IMailHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A mail sender over javax.mail (SMTP).
 */
public class JavaMailSenderImpl implements IMailSender {

    /**
     * Records a warning for each server that fails to send or connect; the caller still receives
     * the last failure, or false.
     */
    private static Log logger = LogFactory.getLog(JavaMailSenderImpl.class);

    /** Connect and read timeout in milliseconds, so a dead server does not hold the caller. */
    private static final String TIMEOUT = "10000";

    private final IMailHost host;
    private final String defaultFromAddress;
    /**
     * Recipient lists are kept as raw strings and parsed only at send time.
     */
    private String toAddress;
    private String ccAddress;
    private String bccAddress;
    private String fromAddress;
    private String subject;
    private String textMessage;
    private String htmlMessage;
    private boolean textOnly;
    private String userName;
    private String password;

    /**
     * @param host the servers to send through, initialized
     * @param defaultFromAddress the sender's address when none is set
     */
    public JavaMailSenderImpl(IMailHost host, String defaultFromAddress) {
        this.host = host;
        this.defaultFromAddress = defaultFromAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public void setCcAddress(String ccAddress) {
        this.ccAddress = ccAddress;
    }

    public void setBccAddress(String bccAddress) {
        this.bccAddress = bccAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public void setHtmlMessage(String htmlMessage) {
        this.htmlMessage = htmlMessage;
    }

    public boolean isTextOnly() {
        return textOnly;
    }

    public void setTextOnly(boolean textOnly) {
        this.textOnly = textOnly;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void send() throws Exception {
        // Parsing happens before any server is tried, so a malformed address makes send fail with
        // an AddressException without contacting any server. Null or blank lists become empty
        // arrays.
        InternetAddress[] to = parse(toAddress);
        InternetAddress[] cc = parse(ccAddress);
        InternetAddress[] bcc = parse(bccAddress);
        // For example, toAddress null, ccAddress ";" and bccAddress "" parse to 0 + 0 + 0
        // addresses, so send throws here.
        if (to.length + cc.length + bcc.length == 0) {
            throw new MessagingException("The message has no recipients.");
        }
        // This message is thrown only if the server list is empty; otherwise each failing server
        // replaces it, and the last server's error is the one thrown.
        MessagingException failure = new MessagingException("No mail server is configured.");
        for (String server : host.getMailServers()) {
            // Each server needs its own session because the host and port live in the session
            // properties, and a MimeMessage is bound to its session, so the message is rebuilt for
            // every server too.
            Session session = createSession(server);
            try {
                MimeMessage message = new MimeMessage(session);
                // isSet counts a whitespace-only address as unset, so "  " falls back to the
                // default sender.
                String from = isSet(fromAddress) ? fromAddress : defaultFromAddress;
                message.setFrom(new InternetAddress(from));
                message.setRecipients(Message.RecipientType.TO, to);
                message.setRecipients(Message.RecipientType.CC, cc);
                message.setRecipients(Message.RecipientType.BCC, bcc);
                message.setSubject(subject == null ? "" : subject, "UTF-8");
                String text = textMessage == null ? "" : textMessage;
                // A null HTML part also gives a plain text message. In the other branch, the
                // multipart/alternative parts go from plainest to richest, so the text part comes
                // first and the HTML part last.
                if (textOnly || htmlMessage == null) {
                    message.setText(text, "UTF-8");
                } else {
                    MimeMultipart alternative = new MimeMultipart("alternative");
                    MimeBodyPart textPart = new MimeBodyPart();
                    textPart.setText(text, "UTF-8");
                    alternative.addBodyPart(textPart);
                    MimeBodyPart htmlPart = new MimeBodyPart();
                    htmlPart.setText(htmlMessage, "UTF-8", "html");
                    alternative.addBodyPart(htmlPart);
                    message.setContent(alternative);
                }
                if (isSet(userName)) {
                    Transport.send(message, userName, password);
                } else {
                    Transport.send(message);
                }
                return;
            } catch (MessagingException e) {
                logger.warn("Cannot send mail through " + server + ": " + e.getMessage());
                failure = e;
            }
        }
        throw failure;
    }

    public boolean testConnection() {
        return testConnection(host);
    }

    /**
     * The servers come from the given host, but the login used is this sender's userName and
     * password.
     */
    public boolean testConnection(IMailHost mailHost) {
        for (String server : mailHost.getMailServers()) {
            try {
                Transport transport = createSession(server).getTransport("smtp");
                if (isSet(userName)) {
                    transport.connect(userName, password);
                } else {
                    transport.connect();
                }
                // The connection is needed only to prove that the server accepts it and the login,
                // so it is closed at once.
                transport.close();
                return true;
            } catch (MessagingException e) {
                logger.warn("Cannot connect to mail server " + server + ": " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * A mail session for the server, given as host:port.
     */
    private Session createSession(String server) {
        // lastIndexOf splits at the last colon: "localhost:25" gives host "localhost" and port
        // "25". A string with no colon sets no port, leaving the javax.mail default.
        int colon = server.lastIndexOf(':');
        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", colon < 0 ? server : server.substring(0, colon));
        if (colon >= 0) {
            props.put("mail.smtp.port", server.substring(colon + 1));
        }
        // Becomes "true" or "false", the same test that send and testConnection use to decide
        // whether to pass the login.
        props.put("mail.smtp.auth", String.valueOf(isSet(userName)));
        props.put("mail.smtp.connectiontimeout", TIMEOUT);
        props.put("mail.smtp.timeout", TIMEOUT);
        // getInstance builds a new session from these properties rather than the shared default
        // one, so servers do not share settings.
        return Session.getInstance(props);
    }

    /**
     * The addresses of a list separated by semicolons or commas; blanks between are dropped.
     */
    private static InternetAddress[] parse(String addresses) throws AddressException {
        List<InternetAddress> list = new ArrayList<InternetAddress>();
        if (addresses != null) {
            // For example, "a@x; ,b@y" splits into "a@x", " " and "b@y". The blank entry is
            // skipped and two addresses remain, each trimmed before parsing.
            for (String address : addresses.split("[;,]")) {
                if (address.trim().length() > 0) {
                    list.add(new InternetAddress(address.trim()));
                }
            }
        }
        return list.toArray(new InternetAddress[list.size()]);
    }

    private static boolean isSet(String value) {
        return value != null && value.trim().length() > 0;
    }
}

package com.tallezo.mapleta.ldap;

import com.tallezo.mapleta.application.Constants;

import java.text.MessageFormat;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * Directory (LDAP) login over JNDI, set by the system properties LDAP_ENABLED (true or false,
 * default false), LDAP_URL (e.g. ldap://localhost:389) and LDAP_USER_DN, the distinguished name
 * of a user with {0} for the login (e.g. uid={0},ou=people,dc=example,dc=com).
 */
public final class TaLdapManager {

    private TaLdapManager() {
    }

    /**
     * True when users log in against the directory.
     */
    public static boolean isEnabled() {
        return Boolean.valueOf(Constants.getProperty("LDAP_ENABLED", "false"));
    }

    /**
     * Binds to the directory as the user with the given login and password, and returns when
     * the directory accepts them.
     *
     * @throws javax.naming.AuthenticationException when the directory rejects them
     * @throws NamingException when the directory fails or cannot be reached
     */
    public static void authenticate(String login, String password) throws NamingException {
        if (password == null || password.length() == 0) {
            // an empty password would make an anonymous bind, which the directory accepts
            throw new javax.naming.AuthenticationException("No password given.");
        }
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, Constants.getProperty("LDAP_URL", "ldap://localhost:389"));
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL,
                MessageFormat.format(Constants.getProperty("LDAP_USER_DN", "uid={0}"), escape(login)));
        env.put(Context.SECURITY_CREDENTIALS, password);
        new InitialDirContext(env).close();
    }

    /**
     * Escapes the characters of a login that are special in a distinguished name.
     */
    private static String escape(String login) {
        StringBuilder sb = new StringBuilder();
        for (char c : login.toCharArray()) {
            if (",+\"\\<>;=#".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}

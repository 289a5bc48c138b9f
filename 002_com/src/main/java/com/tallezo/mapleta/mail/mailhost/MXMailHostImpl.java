/*
 * Finds the SMTP servers of a domain through a JNDI DNS context. initialize checks the domain,
 * reads the MX records, sorts them by preference, and strips the trailing dot from each host. Each
 * host gets port 25, and the domain itself is used when no record is usable. The result is stored
 * with setServers and served by the inherited getMailServers, so the servers set through
 * setMailServers play no part here.
 */
package com.tallezo.mapleta.mail.mailhost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * The mail exchangers a DNS MX lookup gives for a domain, best preference first, on port 25. A
 * domain without MX records is its own mail server.
 */
public class MXMailHostImpl extends GenericMailHostImpl {

    private String domainName;

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /**
     * Looks up the MX records of the domain.
     */
    @Override
    public void initialize() throws Exception {
        // A missing or blank domain fails at once, before any DNS lookup.
        if (domainName == null || domainName.trim().length() == 0) {
            throw new IllegalStateException("No mail domain name is given.");
        }
        Hashtable<String, String> env = new Hashtable<String, String>();
        // The JDK DNS provider makes the directory lookups below DNS queries.
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        DirContext dns = new InitialDirContext(env);
        List<String[]> records = new ArrayList<String[]>();
        try {
            Attributes attributes = dns.getAttributes(domainName.trim(), new String[] { "MX" });
            Attribute mx = attributes.get("MX");
            if (mx != null) {
                NamingEnumeration<?> values = mx.getAll();
                while (values.hasMore()) {
                    // "10 mail.example.com."
                    String[] record = values.next().toString().trim().split("\\s+");
                    // Only records of exactly two fields, preference and host, are kept; any other
                    // shape is skipped.
                    if (record.length == 2) {
                        records.add(record);
                    }
                }
            }
        } finally {
            dns.close();
        }
        // The sort is numeric and stable: preferences 20, 5 and 10 give the order 5, 10, 20, and
        // records of equal preference keep their DNS order.
        Collections.sort(records, new Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                return Integer.valueOf(a[0]).compareTo(Integer.valueOf(b[0]));
            }
        });
        List<String> servers = new ArrayList<String>();
        for (String[] record : records) {
            // DNS gives fully qualified names with a final dot: mail.example.com. becomes
            // mail.example.com.
            String host = record[1].endsWith(".") ? record[1].substring(0, record[1].length() - 1) : record[1];
            servers.add(host + ":" + DEFAULT_PORT);
        }
        if (servers.isEmpty()) {
            // With no usable MX record, the domain itself is tried on port 25.
            servers.add(domainName.trim() + ":" + DEFAULT_PORT);
        }
        setServers(servers.toArray(new String[servers.size()]));
    }
}

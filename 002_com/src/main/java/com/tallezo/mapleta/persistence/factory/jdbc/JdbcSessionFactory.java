package com.tallezo.mapleta.persistence.factory.jdbc;

import com.tallezo.mapleta.persistence.session.Session;

import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * Gives each thread its Session over the application's DataSource.
 * <p>
 * The DataSource is the one the servlet container binds under java:comp/env/jdbc/mapleta (a
 * Resource of the web app's context.xml). When the system property db.url is set (tests, runs
 * outside a container), a plain DataSource over that URL is used instead, with the user and
 * password of the system properties db.user and db.password.
 */
public class JdbcSessionFactory {

    public static final String JNDI_NAME = "java:comp/env/jdbc/mapleta";

    private static final ThreadLocal<Session> sessions = new ThreadLocal<Session>();

    private static DataSource dataSource;

    /**
     * Returns the calling thread's session, creating it on first use.
     */
    public static Session currentSession() {
        Session session = sessions.get();
        if (session == null) {
            session = new Session();
            sessions.set(session);
        }
        return session;
    }

    /**
     * Returns the DataSource, finding it on first use.
     * @throws SQLException when no DataSource can be found
     */
    public static synchronized DataSource getDataSource() throws SQLException {
        if (dataSource == null) {
            final String url = System.getProperty("db.url");
            if (url != null && url.trim().length() > 0) {
                PGSimpleDataSource ds = new PGSimpleDataSource();
                ds.setUrl(url.trim());
                ds.setUser(System.getProperty("db.user"));
                ds.setPassword(System.getProperty("db.password"));
                dataSource = ds;
            } else {
                try {
                    dataSource = (DataSource) new InitialContext().lookup(JNDI_NAME);
                } catch (NamingException e) {
                    throw new SQLException("No DataSource bound under " + JNDI_NAME
                            + " and no db.url system property set", e);
                }
            }
        }
        return dataSource;
    }
}

package com.tallezo.mapleta.gateway;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import server.Server;

/**
 * Starts the gateway's logging: the error reports of the gateway (Server.err) go to the web
 * application's log, one entry per line.
 */
public class Logger {

    /**
     * Points Server.err at the log of the servlet's web application.
     */
    public static void init(ServletConfig config) {
        final ServletContext context = config.getServletContext();
        try {
            Server.err = new PrintStream(new LineOutputStream(context), true, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
        context.log("Gateway logging started");
    }

    /**
     * Collects bytes into lines and logs each complete line.
     */
    private static class LineOutputStream extends OutputStream {
        private final ServletContext context;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        LineOutputStream(ServletContext context) {
            this.context = context;
        }

        public synchronized void write(int b) {
            if (b == '\n') {
                logLine();
            } else if (b != '\r') {
                line.write(b);
            }
        }

        public synchronized void flush() {
            if (line.size() > 0) {
                logLine();
            }
        }

        private void logLine() {
            try {
                context.log(line.toString("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                context.log(line.toString());
            }
            line.reset();
        }
    }
}

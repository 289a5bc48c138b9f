package com.tallezo.mapleta.session.monitor;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.usage.IUsageServiceProvider;

import edu15.Properties;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thread which logs usage stats through the usage service at an interval
 * specified in the USAGE_SLEEP property.
 */
public class Usage extends Thread {
	private Log log = LogFactory.getLog(Usage.class);
    private static final long USAGE_SLEEP = Properties.USAGE_LOG_SLEEP;
    private boolean restart = true;
    private boolean running = true;
    private static Usage usage;
    private static Object lock = new Object();

    private Usage() {
        super("Usage Monitor");
        // Not a daemon, so the JVM keeps running until done() ends the loop.
        this.setDaemon(false);
    }
    
    public static Usage getInstance() {
        if (usage == null) {
            usage = new Usage();
        }
        return usage;
    }

    /**
     * Runs the thread, writing an entry through the IUsageServiceProvider and
     * then waiting USAGE_SLEEP milliseconds before the next one.
     */
    @Override
    public void run() {
        
        // only the begin to end date range is counted;
        // the first entry after a restart has no begin date
        Date last = null;
        Date current = new Date();
        
        while (running) {
            if (!restart) {
            	// Each entry after the first starts where the previous one ended, so the ranges
            	// join without gaps.
            	last = current;
            }
            current = new Date();
            
            try {
                IUsageServiceProvider usageServiceProvider = ServiceFactory.usageService();
                usageServiceProvider.newEntry(last, current, restart);
                if (restart == true) {
                    // Cleared only after a successful entry; if the first write throws, the next
                    // pass is still sent as a restart with no begin date.
                    restart = false;
                }
                
            } catch (Exception e) {
                log.error("An error occured logging usage stats", e);
            }

            try {
                synchronized (lock) {
                    // done() notifies this lock, so shutdown ends the wait early instead of
                    // sleeping out USAGE_SLEEP.
                    lock.wait(USAGE_SLEEP);
                }
            } catch (InterruptedException e) {
                this.done();
                break;
            }
        }
    }

    /**
     * Quits the thread.
     */
    public void done() {
        running = false;
        synchronized (lock) {
            lock.notify();
        }
    }
}

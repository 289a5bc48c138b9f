/*
 * Lends Maple sessions through a PoolMonitor looping on a one-thread executor: requests and
 * returns are queued on the monitor, then PoolMonitor.lock is notified to wake it.
 */
package com.tallezo.server.router;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * MapleServerPool represents a pool of connections to Maple sessions. Basic
 * pooling functionality is supported.
 */
public class MapleServerPool {
	private static final long serialVersionUID = 3815437268150783043L;
	PoolMonitor monitor = PoolMonitor.getInstance();
	ExecutorService service = Executors.newFixedThreadPool(1);

	public class ServerRequest {
		MapleCall call;
		long timestamp;

		/**
		 * The thread argument is unused; the timestamp lets the monitor drop requests waiting over
		 * WAIT_TIMEOUT.
		 */
		public ServerRequest(MapleCall call, Thread thread) {
			this.call = call;
			setTimestamp(System.currentTimeMillis());
		}

		public MapleCall getCall() {
			return call;
		}

		public void setCall(MapleCall call) {
			this.call = call;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
	}

	public MapleServerPool() throws IOException {
		// Only starts the monitor loop; its minimum servers were started when the monitor was
		// built.
		service.execute(monitor);
	}

	public void askForServer(MapleCall call, Thread thread) {
		monitor.addServiceRequest(new ServerRequest(call, thread));
		notifyMonitor();
	}

	public void returnServer(MapleServer ms) {
		monitor.addReturnRequest(ms);
		notifyMonitor();
	}

	public synchronized void emptyPool() {
		// Clearing run before the notify makes the woken monitor leave its loop and stop every
		// server.
		PoolMonitor.setRun(false);
		notifyMonitor();
		service.shutdown();
	}

	private void notifyMonitor() {
		synchronized (PoolMonitor.lock) {
			PoolMonitor.lock.notify();
		}
	}
}

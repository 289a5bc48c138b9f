package com.tallezo.server.router;

import edu15.Properties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class is a runnable monitor running in a different thread responsible
 * for wait-notify pattern managing.
 *
 */
public class PoolMonitor implements Runnable {
	private static final int MIN_SERVERS = Properties.MAPLE_MIN_SERVERS;
	private static final int MAX_SERVERS = Properties.MAPLE_MAX_SERVERS;
	public static final int WAIT_TIMEOUT = 5000;
	private Queue<MapleServerPool.ServerRequest> requestQueue;
	private Queue<MapleServer> freeServers;
	private ArrayList<MapleServer> busyServers;
	private Queue<MapleServer> returnServers;
	private boolean run;
	/**
	 * Shared with MapleServerPool, which notifies the monitor on this object.
	 */
	public static Object lock = new Object();
	private static PoolMonitor _instance = null;

	public static PoolMonitor getInstance() throws IOException {
		// A monitor stopped by emptyPool is replaced, so the pool can be started again.
		if (_instance == null || !_instance.run) {
			_instance = new PoolMonitor();
		}
		return _instance;
	}

	/**
	 * Initialize the PoolMonitor queues and start the minimum number of
	 * servers.
	 * 
	 * @throws IOException 
	 */
	private PoolMonitor() throws IOException {
		requestQueue = new ConcurrentLinkedQueue<MapleServerPool.ServerRequest>();
		freeServers = new ConcurrentLinkedQueue<MapleServer>();
		busyServers = new ArrayList<MapleServer>();
		returnServers = new ConcurrentLinkedQueue<MapleServer>();
		run = true;
		// Runs before _instance is assigned, so isRun() is false while the first servers start.
		restoreMinServerLimit();
	}

	/**
	 * Run method that manages the wait-notify pool queues.<br>
	 * 
	 * The method exits when the run predicate becomes false.
	 */
	public void run () {
		while (run) {
			try {
				synchronized (lock) {
					if (hasNothingToDo() && run) {
						// The timeout lets the loop run cleanupTimedoutRequests even when no
						// notify arrives.
						lock.wait(WAIT_TIMEOUT);
					}
				}
			} catch (java.lang.InterruptedException e) { }
			
			try {
				if (run) {
					processReturnQueue();
					processRequestQueue();
					cleanupTimedoutRequests();
				}
			} catch (java.io.IOException e) { }
		}
		shutdown();
	}

	/**
	 * Add the passed in Server Request to the internal ServerRequest queue
	 * 
	 * @param request - A ServerRequest to internal processing loop
	 */
	public void addServiceRequest(MapleServerPool.ServerRequest request) {
		requestQueue.add(request);
	}

	/**
	 * Add the passed in Maple Server to the "returnServers" queue 
	 * 
	 * @param ms
	 */
	public void addReturnRequest(MapleServer ms) {
		returnServers.add(ms);
	}

	/**
	 * Takes back all returned servers and restores the minimum pool size.
	 * 
	 * @throws IOException
	 */
	private void processReturnQueue() throws IOException {
		MapleServer ms;
		while ((ms = returnServers.poll()) != null) {
			returnServer(ms);
		}
		restoreMinServerLimit();
	}

	/**
	 * Hands free servers to waiting requests and wakes up their callers.
	 */
	private void processRequestQueue() {
		MapleServer ms;
		MapleServerPool.ServerRequest request;
		while (hasRequests() && hasFreeServers()) {
			if ((ms = requestServer()) == null) {
				return;
			}
			if ((request = requestQueue.poll()) != null) {
				// The server is set before the notify, so the woken caller finds it. Callers woken
				// by cleanupTimedoutRequests get none.
				request.call.setMs(ms);
				synchronized (request.call.lock) {
					request.call.lock.notify();
				}
			} else {
				// The request disappeared after the check, so the server goes back to the free
				// queue.
				returnServer(ms);
			}
		}
	}

	/**
	 * Removes requests that waited longer than {@link #WAIT_TIMEOUT} while no
	 * server is available and wakes up their callers.
	 */
	private void cleanupTimedoutRequests() {
		MapleServerPool.ServerRequest request;
		// Runs only while the pool is full and no server is free.
		while (hasRequests() && !hasFreeServers()) {
			request = requestQueue.peek();
			// The queue is FIFO, so cleanup stops at the first request younger than 5000 ms. A
			// request queued at t=0 is woken without a server on the first pass after t=5000.
			if (    request == null
				 || (System.currentTimeMillis() - request.getTimestamp()) <= WAIT_TIMEOUT) {
				return;
			}
			request = requestQueue.poll();
			synchronized (request.call.lock) {
				request.call.lock.notify();
			}
		}
	}

	/**
	 * Drops all requests and stops every server of the pool.
	 */
	private void shutdown() {
		MapleServerPool.ServerRequest request;
		while ((request = requestQueue.poll()) != null) {
			synchronized (request.call.lock) {
				request.call.lock.notify();
			}
		}
		for (MapleServer ms : busyServers) {
			killServer(ms);
		}
		busyServers.clear();

		MapleServer ms;
		while ((ms = returnServers.poll()) != null) {
			killServer(ms);
		}
		returnServers.clear();

		while ((ms = freeServers.poll()) != null) {
			killServer(ms);
		}
		freeServers.clear();
	}

	/**
	 * @throws IOException
	 */
	private void restoreMinServerLimit() throws IOException {
		// addServer() returns null at MAX_SERVERS without adding, so MIN_SERVERS must not exceed
		// MAX_SERVERS or this never ends.
		while (size() < MIN_SERVERS) {
			addServer();
		}
	}

	/**
	 * @return a server moved to the busy list, or null if none is available
	 */
	private MapleServer requestServer() {
		if (hasFreeServers()) {
			// hasFreeServers() with an empty free queue means the pool can still grow by one.
			if (freeServers.isEmpty()) {
				try {
					addServer();
				} catch (java.io.IOException e) {
					return null;
				}
			}
			return getServer();
		}
		return null;
	}

	/**
	 * @return the new server, or null if the pool is already full
	 * @throws IOException
	 */
	private MapleServer addServer() throws IOException {
		if (size() >= MAX_SERVERS) {
			return null;
		}
		try {
			MapleServer ms = new MapleServer();
			freeServers.add(ms);
			return ms;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * @return a free server moved to the busy list, or null
	 */
	private MapleServer getServer() {
		MapleServer ms = freeServers.poll();
		if (ms != null) {
			busyServers.add(ms);
		}
		return ms;
	}

	/**
	 * @param ms
	 */
	private void returnServer(MapleServer ms) {
		// isCrashed() is set only by a failed start. Such servers are stopped, not reused, and
		// processReturnQueue refills the minimum afterwards.
		busyServers.remove(ms);
		if (ms.isCrashed()) {
			killServer(ms);
		} else {
			freeServers.add(ms);
		}
	}

	/**
	 * @param ms
	 */
	private void killServer(MapleServer ms) {
		ms.stop();
	}

	/**
	 * @return the number of free and busy servers
	 */
	private int size() {
		return freeServers.size() + busyServers.size();
	}

	/**
	 * @param run
	 */
	public static void setRun(boolean run) {
		_instance.run = run;
	}

	/**
	 * @return <code>true</code> if the monitor exists and is running
	 */
	public static boolean isRun() {
		return (_instance == null) ? false : _instance.run;
	}

	private boolean hasRequests() {
		return !requestQueue.isEmpty();
	}

	private boolean hasFreeServers() {
		// True when a server is free or the pool can still grow.
		if (freeServers.isEmpty() && size() >= MAX_SERVERS) {
			return false;
		}
		return true;
	}

	private boolean hasReturns() {
		return !returnServers.isEmpty();
	}

	private boolean hasNothingToDo() {
		// This reduces to: no returns pending, and either no requests or no server obtainable.
		// While requests wait on a full pool, the monitor sleeps until notified or timed out.
		return !(    (hasRequests() && (!hasRequests() || hasFreeServers()))
				  || hasReturns());
	}
}

/*
 * Runs Maple commands and plots either through a remote MapleNet statement or through a local
 * server taken from a shared static pool. The USE_MAPLENET_SERVER setting, read once at class
 * load, chooses between them. In pooled mode a MapleCall asks the pool for a server, waits on its
 * lock object until ms is filled in, runs the command, and hands the server back in a finally
 * block through releaseServer. Plot calls first look for a non-empty cached image file keyed by
 * command and options, so repeated plots skip the engine. The verify methods send a trivial
 * statement and report success as a boolean instead of throwing.
 */
package com.tallezo.server.router;

import com.tallezo.maplenet.client.HostInfo;
import com.tallezo.maplenet.client.MapleException;
import com.tallezo.maplenet.client.MapleStatement;
import com.tallezo.maplenet.client.MapleStatementException;
import com.tallezo.maplenet.client.UserInfo;
import com.tallezo.mapleta.application.MessageUtils;

import edu15.Properties;

import gateway.question.MapleStatementParser;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import mml.CachedImage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MapleCall {

    private static final Log logger = LogFactory.getLog(MapleCall.class);

	/**
	 * Shared by every instance; created lazily by initializeServerPool and cleared by
	 * emptyServerPool.
	 */
	private static MapleServerPool _servers = null;

    /**
     * These settings are copied once when the class is initialized, so later changes to Properties
     * are not seen here.
     */
    private static int PLOT_WIDTH = Properties.MAPLE_PLOT_WIDTH;
    private static int PLOT_HEIGHT = Properties.MAPLE_PLOT_HEIGHT;

    private static boolean USE_MAPLENET_SERVER = Properties.USE_MAPLENET_SERVER;
    private static String MAPLENET_SERVER = Properties.MAPLENET_SERVER;
    private static int MAPLENET_PORT = Properties.MAPLENET_PORT;
    private static String MAPLENET_USER = Properties.MAPLENET_USER;
    private static String MAPLENET_PASSWORD = Properties.MAPLENET_PASSWORD;

    /**
     * Trivial expression used only to check that an engine answers; its result is ignored.
     */
    private static final String VERIFY_STATEMENT = "1+1;";

    /**
     * Server currently held by this call, or null when none is held. It is filled in from outside
     * the wait loops, through setMs or by package code, and cleared by releaseServer.
     */
    MapleServer     ms = null;

    /**
     * Monitor that the server wait loops sleep on; it is public so code outside this class can
     * synchronize on it and wake a waiting call.
     */
    public Object lock = new Object();

    /**
     * Synchronized so that concurrent first callers create a single pool; once the pool exists,
     * later calls do nothing.
     */
    public static synchronized void initializeServerPool() throws IOException {
        if (_servers == null) {
            _servers = new MapleServerPool();
        }
    }

    public static void emptyServerPool() {
        // Nothing to empty when the pool never started; afterwards initializeServerPool starts a
        // new pool.
        if (_servers != null) {
            _servers.emptyPool();
            _servers = null;
        }
    }

    /**
     * Returns the held server to the pool and forgets it, so a second call does nothing. Expects
     * the pool to still exist while a server is held.
     */
    public void releaseServer() {
        if (ms != null) {
            _servers.returnServer(ms);
            ms = null;
        }
    }


    // Turns every ';' into ':' and makes sure the command ends with a single ';'
    private String prepareCommand(String command) {
        if (command != null) {
            // Example: "a:=1; b:=2; " becomes "a:=1: b:=2:" after replace and trim, then "a:=1:
            // b:=2;". "x+1" becomes "x+1;". A null command is returned as null.
            command = command.replaceAll(";", ":").trim();
            // A trailing ':' is swapped for ';' rather than appended to, so the command never ends
            // in ":;".
            if (!":".equals(command.substring(command.length() - 1))) command += ";";
            else command = command.substring(0, command.length() - 1) + ";";
            if (logger.isDebugEnabled()) logger.debug("prepareCommand :" + command.replaceAll("\n", ""));
        }
        return command;
    }




    /**
     * Builds a fresh statement from the configured host, port and credentials on each call;
     * nothing is cached.
     */
    private MapleStatement getMapleStatement() {
        UserInfo userInfo = new UserInfo(MAPLENET_USER, MAPLENET_PASSWORD);
        HostInfo hostInfo = new HostInfo(MAPLENET_SERVER, MAPLENET_PORT);
        return new MapleStatement(hostInfo, userInfo);
    }

    /**
     * The remote path gets no statement, so mapleNetExecute creates one.
     */
    public String execute(String cmd) throws IOException, MapleSyntaxException {
		if (USE_MAPLENET_SERVER) {
            return mapleNetExecute(cmd, null);
        }
        else return executeCommand(cmd);
	}

	/**
	 * Uses the given statement, or a new one when null, so callers can reuse a statement.
	 * Statement errors become MapleSyntaxException and other engine errors become IOException, so
	 * callers see only these two checked types.
	 */
	public String mapleNetExecute(String command, MapleStatement statement) throws IOException, MapleSyntaxException {
        try {
            if (statement == null) {
                statement = getMapleStatement();
            }
            String preparedCommand = prepareCommand(command);
            statement.execute(preparedCommand);
            String response = statement.getResponse();
            if (logger.isDebugEnabled()) logger.debug("\nmapleNetExecute/Command :\n|" + preparedCommand + "|\n" +
                        "\nmapleNetExecute/Response :\n|" + response + "|\n");

            return response;
        }

        catch (MapleStatementException e) {
            logger.debug("mapleNetExecute/MapleStatementException : ", e);
            throw new MapleSyntaxException(e.getMessage());
        }

        catch (MapleException e) {
            logger.debug("mapleNetExecute/MapleException : ", e);
            throw new IOException(e.getMessage());
        }
	}

	/**
	 * Gets a server, runs one command, and releases the server in finally whatever happens, so a
	 * MapleCall keeps no server between executions.
	 */
	private String executeCommand(String cmd) throws IOException, MapleSyntaxException {
        String result = "";
        try {
            initializeServerPool();

            long time = System.currentTimeMillis();
            try {
                if (ms == null) {
                    // The request passes this call and the current thread. The wait below depends
                    // on ms being set and lock being notified from outside this method.
                    _servers.askForServer(this, Thread.currentThread());
                    synchronized (lock) {
                        int counter = 0;
                        // At most three waits of five seconds each: counter reaches 4 on the
                        // fourth pass and breaks, so the call gives up after about 15 seconds if
                        // ms stays null. A notify can end a wait early, after which the loop
                        // rechecks ms.
                        while (ms == null) {
                            if (++ counter > 3) {
                                if (logger.isInfoEnabled()) logger.info("Timedout waiting for server...");
                                break;
                            }
                            else if (logger.isInfoEnabled()) logger.info("Waiting for server...");
                            lock.wait(5 * 1000);
                        }
                        if (logger.isInfoEnabled()) {
                            time = System.currentTimeMillis() - time;
                            logger.info("Got SERVER IN " + time);
                        }
                    }
                }
            }
            catch (InterruptedException iX) {
                // An interrupt ends the waiting at once; the null check below then turns a missing
                // server into an IOException.
                time = System.currentTimeMillis() - time;
                if (logger.isInfoEnabled()) logger.info("INTERRUPTED IN " + time);
            }
            // Thrown inside the try so that finally still runs releaseServer, which does nothing
            // while ms is null.
            if (ms == null) throw new IOException(MessageUtils.getMessage("MapleCall.CouldNotAccessMapleServerInTime") + " CMD=" + cmd);
            ms.initialize();
            result = ms.execute(cmd);
        }
        catch (MapleSyntaxException msX) {
            throw msX;
        }
        catch (IOException ioX) {
            throw ioX;
        }
        finally {
            this.releaseServer();
        }
        return result;
	}

    /**
     * Follows the same acquire, wait and release pattern as executeCommand, but a cached non-empty
     * image returns its path before any server is requested.
     */
    public String plot(String cmd, String pDriver, String plotoptions) throws IOException {
        if (USE_MAPLENET_SERVER) {
            return mapleNetPlot(cmd, pDriver, plotoptions);
        }
        else {
            String fileName = getExistingFileName(cmd, pDriver, plotoptions);
            if (fileName != null) return fileName;
            try {
                initializeServerPool();
                long time = System.currentTimeMillis();
                try {
                    if (ms == null) {
                        _servers.askForServer(this, Thread.currentThread());
                        synchronized (lock) {
                            int counter = 0;
                            while (ms == null) {
                                if (++ counter > 3) {
                                    if (logger.isInfoEnabled()) logger.info("Timedout waiting for server...");
                                    break;
                                }
                                else if (logger.isInfoEnabled()) logger.info("Waiting for server...");
                                lock.wait(5 * 1000);
                            }
                            if (logger.isInfoEnabled()) {
                                time = System.currentTimeMillis() - time;
                                logger.info("Got SERVER IN " + time);
                            }
                        }
                    }
                }
                catch (InterruptedException iX) {
                    time = System.currentTimeMillis() - time;
                    if (logger.isInfoEnabled()) logger.info("INTERRUPTED IN " + time);
                }

                // Unlike executeCommand, this message does not include the command.
                if (ms == null) throw new IOException(MessageUtils.getMessage("MapleCall.CouldNotAccessMapleServerInTime"));

                ms.initialize();
                return ms.plot(cmd, pDriver, plotoptions);
            }

            catch (IOException ioX) {
                throw ioX;
            }

            finally {
                this.releaseServer();
            }
        }
	}

    /**
     * The key is the command plus the options, with null options treated as empty. Interning the
     * key makes threads with equal keys lock the same String while they check the file. Returns
     * null when the file is missing or empty.
     */
    private String getExistingFileName(String cmd,String pDriver,String options) {
        String tmp = cmd + (options == null ? "" : options);
        synchronized (tmp.intern()) {
            File plot = (new CachedImage(tmp,pDriver)).getFile();
            if (plot.exists() && plot.length() > 0) {
                return plot.getAbsolutePath();
            }
            return null;
        }
    }

    private String mapleNetPlot(String command, String plotDriver, String plotOptions) throws IOException {
        if (logger.isDebugEnabled()) logger.debug("Starting mapleNetPlot");
        // Null options default to the configured size; with width 400 and height 300 this gives
        // "width=400,height=300". The defaulted string also goes into the cache key, so null
        // options and the equal explicit options share one image.
        String options = (plotOptions == null) ? "width=" + PLOT_WIDTH + ",height=" + PLOT_HEIGHT : plotOptions;

        String tmp = command + options;

        File plot;
        synchronized (tmp.intern()) {
            plot = (new CachedImage(tmp,plotDriver)).getFile();
            if (plot.exists() && plot.length() > 0) {
                return plot.getAbsolutePath();
            }
            // Creating the empty file inside the lock reserves the path. It stays empty, and so
            // does not count as cached, until the image is written.
            plot.createNewFile();
        }

        if (logger.isDebugEnabled()) logger.debug("Finished checking existing plot");
        
        String[] request = new String[1];
        // Sets the plot options and runs the command in one request. For example, plot(x) with the
        // options above becomes interface(plotoptions="width=400,height=300"):plot(x);
        request[0] = "interface(plotoptions=\"" + options + "\"):" + command + ";";

        if (logger.isDebugEnabled()) logger.debug("Finished generating the command");


        try {

            MapleStatement statement = getMapleStatement();
            // Asks for GIF bytes, but the branches below also handle an Image response.
            statement.setImageFormat(MapleStatement.IMAGEFORMAT_GIFBYTES);
            if (logger.isDebugEnabled()) logger.debug("Finished creating MapleNet Statement");
            Object[] response = statement.doMaple(request);

            if (logger.isDebugEnabled()) logger.debug("Finished executing MapleNet doMaple");


            // A response of any other type writes nothing, so the file stays empty, is deleted,
            // and null is returned.
            if (response[0] instanceof byte[]) {
                ImageProcessor.bytesToFile((byte[]) response[0], plot);
            }
            else if (response[0] instanceof Image) {
                ImageProcessor imageProcessor = new ImageProcessor();
                imageProcessor.imageToFile((Image) response[0], plot, plotDriver);
            }

            if (logger.isDebugEnabled()) logger.debug(command + ";");
            if (logger.isDebugEnabled()) logger.debug("Finishing mapleNetPlot");

            if (plot.length() == 0) {
                plot.delete();
                return null;
            }
        }

        catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }

        finally {
            // Runs on success and on failure, so an empty reserved file never outlives the call
            // and a later plot with the same key tries again.
            if (plot.length() == 0) plot.delete();
        }
        return plot.getAbsolutePath();
    }

	public void callback() {
	}

    /**
     * Closes a Math App worksheet that the remote engine keeps open for a session.
     *
     * @param worksheet the worksheet
     * @param wpkey the key the worksheet was registered under
     * @return the engine's answer, or null when no remote engine is used or closing failed
     */
    public String closeWorksheet(String worksheet, String wpkey) {
        if (!USE_MAPLENET_SERVER) {
            return null;
        }
        MapleStatement statement = getMapleStatement();
        try {
            statement.closeWorksheet(worksheet, wpkey);
            return statement.getResponse();
        }
        catch (MapleException e) {
            logger.error("Error while closing worksheet " + wpkey, e);
            return null;
        }
    }

    public MapleServer getMs() {
        return ms;
    }

    public void setMs(MapleServer ms) {
        this.ms = ms;
    }

    public boolean verifyMapleNetConnection() {
        // Checks the connection with a new statement built from the configured settings.
        return verifyMapleNetConnection(getMapleStatement());
    }

    public boolean verifyMapleNetConnection(MapleStatement statement) {
        // Reads Properties directly rather than the copy taken at class load.
        if (!Properties.USE_MAPLENET_SERVER) return false;
        try {
            MapleStatementParser parser = new MapleStatementParser();
            // The statement text is passed through the parser before it is sent.
            String cmd = parser.parseStatement(new String[] {VERIFY_STATEMENT});
            this.mapleNetExecute(cmd, statement);
            return true;
        }
        catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            sb.append("Error while verifying MapleNet connection:").append("\n");
            // The log names the host, port and user of the statement that failed, but not the
            // password.
            sb.append("server: ").append(statement.getHost().getHost()).append(":").append(statement.getHost().getPort()).append("\n");
            sb.append("user: ").append(statement.getUser().getUser());
            logger.error(sb, e);
            return false;
        }
    }

    public boolean verifyMapleConnection() {
        return verifyMapleConnection(Properties.MAPLE_PATH);
    }

    /**
     * maplePath is used only in the error message. Execution goes through execute, so it uses
     * whichever engine the load-time flag selects.
     */
    public boolean verifyMapleConnection(String maplePath) {
        try {
            MapleStatementParser parser = new MapleStatementParser();
            String statement = parser.parseStatement(new String[] {VERIFY_STATEMENT});
            this.execute(statement);
            return true;
        }
        catch (Exception e) {
            logger.error(String.format("Error while verifying Maple execution with path '%s'.", maplePath), e);
            return false;
        }
    }

}

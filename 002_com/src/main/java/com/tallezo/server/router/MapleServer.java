package com.tallezo.server.router;

import com.tallezo.mapleta.application.MessageUtils;

import edu15.Properties;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import mml.CachedImage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 	<p><code>MapleServer</code> is created and managed by the pool monitor. This class is responsible 
 * for starting a Maple session and manage the communication with the Maple instance.  It is also
 * responsible for the creating of the graphs. 
 */
public class MapleServer {
	
	/** Command appended to every request so that the end of the Maple
	 *  output can be recognized */
	private static final String PRINTF_COMMAND = ";printf(\"_WMI_GRADER_DONE_\\n\");";
	
	/** Initialization string (sent to Maple to verify that the interface
	 *  is working properly) */
	private static final String INIT_COMMAND;
	static {
		// Colons suppress Maple's echo, so the only line this chain prints is the init marker,
		// which initialize() expects as the very next line read. A screen width of 8*1024 = 8192
		// columns keeps most results on one line.
		StringBuffer ib = new StringBuffer();
		ib.append("kernelopts(restartjvm=false):");
		ib.append("restart:");
		ib.append("interface(prettyprint=0,screenwidth=8*1024)");
		ib.append(":printf(\"_WMI_GRADER_INIT_\\n\");");
		INIT_COMMAND = ib.toString();
	}
	
	/**
	 * This constant is used to store the return value from 
	 * {@link #isMapleStillRunning()} when Maple is still running. 
	 */
	private static final int MAPLE_STILL_RUNNING = -1;
	
	private static final Log logger = LogFactory.getLog(MapleServer.class);
	
	private boolean _crashed = false;
	
	
	private Process _mapleprocess;
	private int _restarts;
	private String _maplePath = null;
	
	private MapleBuffer _in;
	private PrintStream _out;
	private BufferedInputStream _err;
	
	/**
	 * Build a MapleServer instance using the default maple location defined
	 * in Properties class.<br>
	 * This method will throw an {@link IOException} is the default Maple
	 * path is wrong.<br>
	 * After the initialization of the Maple process error, input and output
	 * streams are set.
	 * 
	 * @throws IOException if something goes wrong starting maple.
	 * @see edu15.Properties
	 * 
	 */
	protected MapleServer () throws IOException {
		start();
	}

	/**
	 * Build a MapleServer instance using a specific maple location.<br>
	 * This method will throw an {@link IOException} is the wrong Maple
	 * is set.<br>
	 * After the initialization of the Maple process error, input and output
	 * streams are set.
	 * 
	 * @param maple - maple path
	 * @throws IOException if something goes wrong starting maple.
	 */
	protected MapleServer(String maple) throws IOException {
		_maplePath = maple;
		start();
	}

	/**
	 * @return <code>true</code> if maple is crashed.
	 */
	protected boolean isCrashed() {
		return _crashed;
	}

	/**
	 * Starting maple thread calling an external process.<br>
	 * After process creation Output, Error and Input streams are set.
	 * 
	 * @throws IOException
	 */
	private void start() throws IOException {
		String maple = 
			(_maplePath == null) ? Properties.MAPLE_PATH : _maplePath;
			
		info("Starting Maple Session using path " + maple);
		
		try {
			// exec(String) splits the command on whitespace, so the Maple path must not contain
			// spaces.
			String options = " -q -e 0 -T " + Properties.MAPLE_CPU_LIMIT;
			_mapleprocess = Runtime.getRuntime().exec(maple + options);
			assignOutputInputErrorStreams();
			// Discards whatever Maple has already printed, so the first line read later is an
			// answer to a command.
			clearOutputInputErrorStreams();
			// _restarts counts initialize() calls since this start, so every fresh process starts
			// again from zero.
			_restarts = 0;
			_crashed = false;
		} catch (java.io.IOException e) { 
			// Marks the server so the pool monitor stops it instead of reusing it.
			_crashed = true;
			error("Fatal exception starting Maple.  Check server output"
					+ " log for the stack trace.");
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Set Error, Input and Output maple streams.
	 * 
	 * @throws IOException
	 */
	private void assignOutputInputErrorStreams() throws IOException {
		_err = new BufferedInputStream(_mapleprocess.getErrorStream());
		_in = new MapleBuffer(new BufferedInputStream(
				_mapleprocess.getInputStream()));
		_out = new PrintStream(_mapleprocess.getOutputStream());
		
		if (_out == null || _in == null || _err == null) {
			throw new IOException("Cannot create Maple streams.");
		}
	}
	
	/**
	 * Clear Output, Error and Input streams.
	 * 
	 * @throws IOException
	 */
	private void clearOutputInputErrorStreams() throws IOException {
		String line = null;
		InputStream in = _mapleprocess.getInputStream();
		
		if (_out == null || in == null || _err == null) {
			throw new IOException("Cannot create Maple streams.");
		}
		
		_out.flush();
		
		//Clear _err stream
		BufferedReader errbr 
			= new BufferedReader(new InputStreamReader(_err));
		line = null;
		// available() is tested first so draining never blocks. It stops as soon as nothing is
		// pending, even if Maple is still writing.
		while (_err.available() > 0 && (line = errbr.readLine()) != null) {
			debug("Clear Error Stream: " + line);
		}
		
		//Clear _in stream
		BufferedReader inbr = _in;
		line = null;
		// Availability is taken from the raw process stream and from _in, so text already
		// buffered inside _in is drained as well.
		while ((in.available() > 0 || inbr.ready()) && (line = inbr.readLine()) != null) {
			debug("Clear Input Stream: " + line);
		}
	}
	
	/**
	 * Reads whatever is currently available on the Maple error stream.
	 * 
	 * @return the available error lines, each terminated by a newline
	 * @throws IOException 
	 */	
	private String readErrorStream() throws IOException {
		String line = null;
		String message = "";
		// Returns an empty string when nothing is pending; never waits for more error output.
		BufferedReader errbr 
			= new BufferedReader(new InputStreamReader(_err));
		line = null;
		while (_err.available() > 0 && (line = errbr.readLine()) != null) {
			message += line + "\n";
		}
		return message;
	}
		
	
	/**
	 * Stop all current Maple process killing it.<br>
	 * 
	 */
	protected void stop() {
		info("Stopping Maple Session ...");
	
		try {
			//ask maple to quit
			sendStopCommand();
			 
			//clear and close input streams only if the pool is running.
			if (PoolMonitor.isRun()) {
				// During shutdown the streams are left open and only destroy() ends the process.
				clearAndCloseStreams();
			}
			
			//destroy any residual processes.
			_mapleprocess.destroy();

			//wait for maple to be stopped.
			waitForMapleToStop();
		} catch (Exception x) { 
			x.printStackTrace();
		}
	}
	
	/**
	 * Send a stop command to maple.
	 * 
	 */
	private void sendStopCommand() {
		// Repeated terminators, a lone double quote and several quit/done commands aim to reach a
		// quit even when an earlier command left a statement or string literal open.
		String stopCommand = ":\n:\nquit:\n:\ndone:\n:\ndone:\n:\nquit:\n\"\n:\n:\nquit:";
		if (_out != null) {
			_out.println(stopCommand);
			_out.flush();
		}
	}

	/**
	 * Closing maple streams and killing process.
	 *
	 */
	private void clearAndCloseStreams() {
		
		// Each join waits at most this long. For example, a limit of 30 gives 30000 ms each, so
		// both joins together can take up to 60 s.
		long timeout = Properties.MAPLE_TIME_LIMIT * 1000;
		StreamGobbler inGobbler =  new StreamGobbler(
				_mapleprocess.getInputStream(), "INPUT STREAM");// Stream consumer
		StreamGobbler errGobbler = new StreamGobbler(
				_mapleprocess.getErrorStream(), "ERROR STREAM");
		
		inGobbler.start();// Start streams threads
		errGobbler.start();
		
		//wait for Maple to release the streams.
		try {
			inGobbler.join(timeout);// Waiting Stream to be ready for closing
		} catch (InterruptedException e) { }	//Probably thread is dead.
		try {
			errGobbler.join(timeout);
		} catch (InterruptedException e1) { }
		
		//terminating streams.
		if (_out != null) try {_out.close();} 
			catch(Exception e2) {e2.printStackTrace();}	
		
		if (_in != null) try {_in.close();} 
			catch(Exception e2) {e2.printStackTrace();}
		
		if (_err != null) try {_err.close();} 
			catch(Exception e2) {e2.printStackTrace();}
	}
	

	
	/**
	 * Restart a maple session.<br>
	 * 
	 * @throws IOException
	 */
	protected void restart() throws IOException 
	{
		// start() resets _restarts and _crashed, so after a successful restart the server counts
		// as healthy.
		stop();
		start();
	}
	
	/**
	 * After closing all streams wait for maple closure.<br>
	 * If maple process is alive the method sleeps and try again until a 
	 * limit of the tries is reached
	 *  
	 * @return the exit value of maple, or {@link #MAPLE_STILL_RUNNING}
	 *         if it has not stopped yet
	 * @throws InterruptedException 
	 */
	private int waitForMapleToStop() throws InterruptedException {
		// Polls at most 11 times, 50 ms apart, so about 550 ms. After that it gives up and returns
		// MAPLE_STILL_RUNNING; stop() ignores the result.
		int exitValue = MAPLE_STILL_RUNNING;
		int counter = 0;
		
		//wait for maple closure
		while ((exitValue = isMapleStillRunning()) == MAPLE_STILL_RUNNING) {
			// Wait for the killed process to be deleted from memory
			Thread.sleep(50);
			counter++;
			if (counter > 10) {
				break;
			}
		}
		return exitValue;
	}

	/**
	 * @return the exit value of the maple process, or
	 *         {@link #MAPLE_STILL_RUNNING} if it is still running
	 */
	private int isMapleStillRunning() {
		try {
			// exitValue() throws while the process runs. A real exit code of -1 reads the same as
			// "still running".
			return _mapleprocess.exitValue();
		} catch (IllegalThreadStateException e) {
			return MAPLE_STILL_RUNNING;
		}
	}
	
	
	/**
	 * Maple initialization.<br>
	 * The method assure an INIT_STRING is successfully executed.<br>
	 * If the string execution fails maple is restarted; after the second
	 * failure an IOException is thrown.
	 * 
	 * @throws IOException 
	 * 
	 */
	protected void initialize() throws IOException {
		// The post-increment compares the old count. With a maximum of 5, the seventh call after a
		// start restarts Maple, and start() sets the count back to 0.
		if (_restarts++ > Properties.MAPLE_MAX_RESTARTS) {
			info("Maple session exceeded maximum restarts of " 
					+ Properties.MAPLE_MAX_RESTARTS + " ... ");
			restart();				
		}
		
		//Clear error and input streams.
		try {
			clearOutputInputErrorStreams();
		} catch (IOException x) {
			error("Error during Maple server initialization: "
					+ "error clearing streams.");
			x.printStackTrace();
		}
		
		//creating two attempt to initialize maple.
		for (int counter = 1; counter < 3; counter++) {
			String check = null;
			try {
				//send a restart command to maple
				debug("To Maple   --> " + INIT_COMMAND);
				_out.println(INIT_COMMAND);
				_out.flush();
				
				//verify response from Maple comparing with INIT STRING 
				check = _in.readLine();
				
				debug("From Maple --> " 
						+ ((check == null) ? "" : check));
				
				// The marker must be the very first line read. Any other line, including leftover
				// output, counts as a failure.
				if (check != null && check.equals("_WMI_GRADER_INIT_")) {
					return;
				} else {
					//handle the error.
					handleInitializationFailure(check, counter);
				}
			} 
			catch(Exception e) {
				// An IOException thrown by handleInitializationFailure in the else branch also
				// lands here. A failed second attempt therefore restarts Maple twice before the
				// exception leaves the method.
				e.printStackTrace();
				
				//handle any exception.
				handleInitializationFailure(check, counter);
			}
		}
	}

	/**
	 * Manage the initialization failure, at two attempt restart maple 
	 * and throws an IOException.<br>
	 * 
	 * @param check - last response from Maple
	 * @param counter - the number of attempt
	 * @throws IOException
	 */
	private void handleInitializationFailure(String check, int counter) throws IOException {
		error("Maple session failed " + counter + " check: " + 
				((check == null) ? "" : check));
		// Restarts before throwing, so the server keeps a fresh process even when initialization
		// gives up.
		restart();
		
		if (counter == 2) {
			throw new IOException( MessageUtils.getMessage(
				"MapleServer.Exception.CannotInitializaeMapleServer"));
		}
	}
	
	/**
	 * Logs the failure and restarts the maple session.
	 * 
	 * @param message - the failure message
	 * @throws IOException
	 */
	private void handleExecutionFailure(String message) throws IOException {
		error("Maple execution failed: " + message);
		restart();
	}
	
	/**
	 * Communicate with Maple sending a command string and returning
	 * the output.<br>
	 * 
	 * The method is synchronized assuring just one call a time is allowed.
	 * 
	 * @param cmd - cmd string
	 * @return Maple response
	 * @throws IOException - whether an {@link IOException} occurs
	 * @throws MapleSyntaxException - whether the received command
	 * contains syntax error.
	 */
	protected synchronized String execute(String cmd)
			throws IOException, MapleSyntaxException {
		String currentResult = "";
		String returnValue = "";
		
		//append printf command
		String command = cmd + PRINTF_COMMAND;
		
		debug("To Maple   --> " + command);
		_out.println(command);
		_out.flush();
		
		boolean stillProcessing = true;
		// returnValue holds only the previous line, so only the last logical output line before
		// the marker is returned. For example, "12345\", "678" and then the marker yield
		// "12345678".
		while (stillProcessing)	{
			returnValue = currentResult;
			
			//read from buffer and handle Exception if any
			try {
				// Times out inside MapleBuffer. I/O failures restart Maple before being rethrown.
				currentResult = _in.readLine();
			} catch (IOException ioe) {
				//restart session in case of IOException
				handleExecutionFailure(ioe.getMessage());
				throw ioe;
			}
			
			debug("From Maple --> " + currentResult);
			
			// Errors found by checkMapleError are rethrown without a restart, including end of
			// stream (null).
			try {
				checkMapleError(cmd, currentResult);
			} catch (IOException e) { 
				//rerise the I/O exception
				e.printStackTrace();
				throw e;
			} catch (MapleSyntaxException e) {
				//rerise the Syntax exception
				e.printStackTrace();
				stillProcessing = false;
				throw e;
			}
			
			//try to recognize whether the computation is terminated
			if (currentResult.lastIndexOf("_WMI_GRADER_DONE_") > -1)  {
				int ind = currentResult.lastIndexOf("_WMI_GRADER_DONE_");
				returnValue += currentResult.substring(0, ind);				
				stillProcessing = false;
				debug("Maple computation -> succesful end of transaction");
			} else {				
				//the following is used to handle overflow buffer output.
				if ((returnValue.length() > 0) 
						&& (returnValue.charAt(returnValue.length() - 1) 
						== '\\')) {
					// A trailing backslash marks a line Maple wrapped. The previous part, minus
					// the backslash, is joined to the current line.
					currentResult = returnValue.substring(0, returnValue
							.length() - 1) + currentResult;
				}
			}
		}
		
		debug("r:  " + currentResult + "\npr: " + returnValue);	
		return returnValue;
	}



	/**
	 * Check whether the Maple response contains an error.
	 * The method analyzes the Maple response line and eventually
	 * throws an Exception.
	 *  
	 * @param cmd - Maple command string sent
	 * @param currentResult - Maple response to analyze
	 * @return eventual error message string
	 * @throws IOException
	 * @throws MapleSyntaxException
	 */
	private String checkMapleError(String cmd, String currentResult)
			throws IOException, MapleSyntaxException {
		String errorMessage = "";
		
		// null means Maple closed its output.
		if (currentResult == null) {
			// end of stream: computation aborted
			errorMessage = "abort";
			debug("Maple computation aborted.");
			throw new IOException(
					MessageUtils.getMessage(
							"MapleServer.Exception.MapleComputationAborted"));
		}
		else if (currentResult.indexOf(", syntax error,") != -1) {
			// maple syntax error
			errorMessage = "syntax error";
			debug("Maple computation syntax error:\n" + cmd);
			throw new MapleSyntaxException(currentResult);
		}
		else if (currentResult.startsWith("Error,")) { 
			errorMessage = "error";
			debug("Maple computation error.");
			throw new IOException(MessageUtils.getMessage(
							"MapleServer.Exception.MapleComputationError"));
		}
		else if (currentResult.startsWith("Plotting error,")) { 
			//Error in finding a plot
			errorMessage = "plotting error";
			debug("Maple computation error.");
			throw new IOException(MessageUtils.getMessage(
							"MapleServer.Exception.MapleComputationError"));
		}
		else if (currentResult.equals("_WMI_GRADER_STRIPPED_")) { 
			errorMessage = "security error";
			debug("Maple computation security error.");
			throw new IOException(MessageUtils.getMessage(
					"MapleServer.Exception.MapleComputationSecurityError"));
		}
		return errorMessage;
	}
	
	
	
	/**
	 * Obtains the cache file for the plot, then executes
	 * the necessary maple commands to write it out to the cache.
	 * 
	 * @param cmd
	 *            a string containing the command to plot
	 * @param pDriver
	 *            the plotting driver to use
	 * @param options
	 *            additional plotting options
	 * @return the absolute name of the file containing the plot, or null if
	 *         nothing was plotted
	 * @pre <code>plotDriver</code> and <code>cmd</code> are not null
	 * @post the return value is the absolute path to the file, or null if a
	 *       file wasn't written out
	 * @throws IOException
	 *             if the plot file cannot be created or maple has to be
	 *             restarted and fails
	 */
	protected String plot (String cmd, String pDriver, String options) 
		throws IOException {
		String plotDriver = pDriver;
		String plotoptions = (options == null) ? "" : options;
		
		String command = cmd + PRINTF_COMMAND;
		
		// Grab the key to this plot (ultimately the name of the
		// output file) from the cache
		String tmp = (cmd + plotoptions);
		File plot;
		// Locking the interned key serializes the exists/create step for equal keys only. Interned
		// strings are JVM-wide, so any other code locking an equal string shares this lock.
		synchronized (tmp.intern()) {
			plot = new CachedImage(tmp, pDriver).getFile();
			
			// if the file already exists with content, return the name
			if (plot.exists() && plot.length() > 0) {
				return plot.getAbsolutePath();
			}
			
			// make the file
			plot.createNewFile();
		}
		
		// assemble the command string to execute the plot and write out
		// to the correct files; maple expects forward slashes in the path
		String filename = plot.getAbsolutePath().replace('\\', '/');
		
		// Each value is escaped so a quote or backslash cannot end the Maple literal early.
		String plotSetup = "plotsetup(\"" + quoteMapleString(plotDriver) + "\","
				+ "plotoutput=\"" + quoteMapleString(filename) + "\", "
				+ "plotoptions=\"" + quoteMapleString(plotoptions) + "\");" + " ";
		
		command = plotSetup + command;
		
		debug("To Maple   --> " + command);
		_out.println(command);
		_out.flush();
		
		try {
			// Only one line is read and its content is ignored. A failure restarts Maple without
			// rethrowing, so the outcome rests on the file length below.
			_in.readLine();
		} catch (Exception e) {
			handleExecutionFailure(e.getMessage());
		}

		// if nothing was written out delete the plot file and return null
		if (plot.length() == 0) {
			plot.delete();
			return null;
		}
		// return the plot name
		return plot.getAbsolutePath();
	}

	/**
	 * Escapes backslashes and double quotes so that the given text can be
	 * placed inside a Maple string literal.
	 * 
	 * @param s - the text to place inside the literal
	 * @return the escaped text
	 */
	private static String quoteMapleString(String s) {
		// For example, say "hi" becomes say \"hi\". null becomes an empty string.
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Utility method to write to error log.
	 * 
	 * @param s
	 */
	private void error(String s) {
		// Messages are dropped whenever no running monitor exists, including while the monitor's
		// constructor starts the first servers.
		if (PoolMonitor.isRun() && logger != null && logger.isErrorEnabled()) {
			logger.error(s);
		}
	}

	/**
	 * Utility method to write to warn log.
	 * 
	 * @param s
	 */
	private void warn(String s) {
		if (PoolMonitor.isRun() && logger != null && logger.isWarnEnabled()) {
			logger.warn(s);
		}
	}
	
	/**
	 * Utility method to write to info log.
	 * 
	 * @param s
	 */
	private void info(String s) {
		if (PoolMonitor.isRun() && logger != null && logger.isInfoEnabled()) {
			logger.info(s);
		}
	}
	
	/**
	 * Utility method to write to debug log.
	 * 
	 * @param s
	 */
	private void debug(String s) {
		if (PoolMonitor.isRun() && logger != null && logger.isDebugEnabled()) {
			logger.debug(s);
		}
	}

	/**
	 * The class <code>MapleBuffer</code> adds a polling read with a timeout
	 * and checks that Maple is still running before reading.
	 */
	private class MapleBuffer extends BufferedReader {
		
		BufferedInputStream in;
		
		/**
		 * Creates a buffering character-input stream that uses a default-sized
		 * input buffer.
		 * 
		 * @param in
		 *            A BufferedInputStream
		 */
		protected MapleBuffer(BufferedInputStream in) {
			super(new InputStreamReader(in));
			this.in = in;
		}

		/**
		 * Creates a buffering character-input stream that uses an input buffer
		 * of the specified size.
		 * 
		 * @param in
		 *            A BufferedInputStream
		 * @param sz
		 *            Input-buffer size
		 * @exception IllegalArgumentException
		 *                If sz is <= 0
		 */
		protected MapleBuffer(BufferedInputStream in, int sz) {
			super(new InputStreamReader(in), sz);
			this.in = in;
		}

		/**
		 * Reads a line of text. A line is considered to be terminated by any one
		 * of a line feed ('\n'), a carriage return ('\r'), or a carriage return
		 * followed immediately by a linefeed.
		 * 
		 * @return A String containing the contents of the line, not including
		 *         any line-termination characters, or null if the end of the
		 *         stream has been reached.
		 * @throws IOException
		 *             if an I/O error occurs, maple has crashed or no input
		 *             arrives within the time limit
		 */		
		public String readLine() 
				throws IOException	{
			// Polls every MAPLE_RETRY_DELAY ms. With a delay of 100 and a limit of 30 that is 301
			// polls, about 30.1 s, before the timeout. A delay of 0 would make the loop endless.
			long delay = Properties.MAPLE_RETRY_DELAY;
			long maxDelay = Properties.MAPLE_TIME_LIMIT * 1000;
			long elapsed = 0;
			
			// Health is checked once, before polling. A crash during the wait shows up as a
			// timeout.
			checkMapleHealth();

			do {
				if (ready()) {
					return super.readLine();
				}
				
				try {
					Thread.sleep(delay);
				}
				catch (Exception ee) {
					throw new IOException (MessageUtils.getMessage(
					"MapleServer.Exception.UnexpectedThreadInterrupted"));
				}
				elapsed += delay;
			} while (elapsed <= maxDelay);
			
			throw new IOException (MessageUtils.getMessage(
				"MapleServer.Exception.TimeoutWhileReadingInput"));			
		}

		/**
		 * Check whether maple is still running
		 */
		private void checkMapleHealth() throws IOException {
			int exitValue = MAPLE_STILL_RUNNING;
			boolean crashed = false;
			
			//check isMapleStillRunning status
			if ((exitValue = isMapleStillRunning()) 
					!= MAPLE_STILL_RUNNING) {
				crashed = true;
			}

			if (crashed) {
				warn("Maple Crashed!");
				
				// Read Maple's Errors here to add to the message!
				String s = "";
				try {
					s = MapleServer.this.readErrorStream();
				} catch (IOException e) {
					error("Exception while trying to process Maple error message: "
							    + e.getMessage());
					e.printStackTrace();
				}
				throw new IOException(
						MessageUtils.getMessage(
								"MapleServer.Exception.MapleCrashed")
						 + exitValue + "\nError message: " + s);
			}
		}
	}
	
	/**
	 * This class is responsible for consumption and logging for all streams.
	 * This should avoid any thread blocking on reading buffers.
	 *
	 */
	class StreamGobbler extends Thread {
		InputStream is;
		String type;

		StreamGobbler(InputStream is, String type) {
			this.is = is;
			this.type = type;
		}

		/**
		 * Drains only what is already available and then ends, so join() returns once Maple stops
		 * writing.
		 */
		public void run() {
			try {
				if (is != null) {
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(isr);
					String line = null;
					while (is.available() > 0 && (line = br.readLine()) != null)
						debug(type + " > " + line);
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
}

package com.tallezo.mapleta.hotfix.installer;

/*
 *  This class provides the shared logger for the hotfix history log. The
 *  log file path is set with setLogFilepath before the logger is first used.
 */
public class HotfixHistoryLogger {

	private static Logger _logger = null;
	private static String logFilepath = null;
	
	public static void setLogFilepath( String logFilepath ) {
		
		HotfixHistoryLogger.logFilepath = logFilepath;
	}
	
	/**
	 * The logger is created on the first call, using whatever path is set at that moment; later
	 * setLogFilepath calls do not change it. Synchronized so concurrent first calls share one
	 * instance.
	 */
	public static synchronized Logger getLogger() {
		if ( _logger == null) {
			_logger = new Logger( logFilepath );
			_logger.setWriteToConsole(false); // Turn off outputting to console.
		}
		return _logger;
	}
}

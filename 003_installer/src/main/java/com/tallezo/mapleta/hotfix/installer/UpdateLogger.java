package com.tallezo.mapleta.hotfix.installer;

import java.io.File;

/*
 *  This class provides the shared logger for the update log. It writes to the
 *  console and to log/update.log, relative to the working directory.
 */
public class UpdateLogger {

	private static final String logFilepath = "log" + File.separator + "update.log";
	private static Logger _logger = null;
	
	/**
	 * Synchronized so concurrent first calls share one instance. Lines logged before the log
	 * folder exists reach the console only.
	 */
	public static synchronized Logger getLogger() {
		if ( _logger == null) {
			_logger = new Logger( logFilepath );
		}
		return _logger;
	}
}

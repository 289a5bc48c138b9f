package com.tallezo.mapleta.hotfix.installer;

import java.lang.instrument.Instrumentation;
import java.util.jar.JarFile;

/**
 * Adds jars to the system class path. The installer jar names this class as its
 * Launcher-Agent-Class, so 'java -jar' calls agentmain before Main runs.
 */
public class ClassPathTools {

	private static Instrumentation instrumentation = null;
	
	public static void agentmain( String args, Instrumentation inst ) {
		instrumentation = inst;
	}
	
	/**
	 * Without an agent, e.g. when Main is started from a class path, the class path is left as it
	 * is.
	 */
	public static void AddJarToClassPath( String jarPath ) throws Exception {
		if( instrumentation == null ) return;
		UpdateLogger.getLogger().Log( String.format( "Adding '%s' to the class path.", jarPath ) );
		instrumentation.appendToSystemClassLoaderSearch( new JarFile( jarPath ) );
	}
}

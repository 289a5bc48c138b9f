package com.tallezo.mapleta.hotfix.installer;

import java.io.File;

// Host platform helpers
public class Platform {

	public static boolean IsWindows() {
		return System.getProperty( "os.name" ).startsWith( "Windows" );
	}
	
	/**
	 * Both '/' and '\' become the platform separator, e.g. 'C:/tomcat' gives 'C:\tomcat' on
	 * Windows.
	 */
	public static String NormalizePathSeparators( String path ) {
		return path.replace( '/', File.separatorChar ).replace( '\\', File.separatorChar );
	}
}

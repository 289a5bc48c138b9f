package com.tallezo.mapleta.hotfix.installer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//---------------------- Public Class --------------------

/**
 * Looks for the Tomcat folder holding the web app's deployment named by the hotfix definition.
 */
public class TomcatFolderFinder
{

	//---------------------- Public Method --------------------

	/**
	 * Searches the usual install locations for folders whose name starts with "tomcat" or
	 * "apache-tomcat" (any case) and that hold webapps/<context>. Returns the folder when exactly
	 * one is found, otherwise "".
	 */
	public String find ()
	{
		tomcatFolders. clear () ;

		for (String location : searchLocations ())
		{
			File[] children = new File (location). listFiles () ;
			if (children == null)
				continue ;

			for (File child : children)
			{
				String name = child. getName (). toLowerCase () ;
				if ((name. startsWith ("tomcat") || name. startsWith ("apache-tomcat")) && isDeployment (child. getAbsolutePath ()))
					tomcatFolders. add (child. getAbsolutePath ()) ;
			}
		}

		return tomcatFolders. size () == 1 ? tomcatFolders. get (0) : "" ;
	}

	/**
	 * Reads the InstallPath of each Tomcat instance registered under
	 * HKLM\SOFTWARE\Apache Software Foundation\Tomcat\<version>\<instance>. Returns the one that
	 * holds the deployment, otherwise "", also when the registry cannot be read.
	 */
	public String findFromRegistry ()
	{
		List <String> found = new ArrayList <String> () ;

		try
		{
			WindowsRegistry registry = new WindowsRegistry () ;
			String tomcatKey = "SOFTWARE\\Apache Software Foundation\\Tomcat" ;

			List <String> versions = registry. listKeys (WindowsRegistry. HKEY_LOCAL_MACHINE, tomcatKey) ;
			for (int i = 0; versions != null && i < versions. size (); ++i)
			{
				String versionKey = tomcatKey + "\\" + versions. get (i) ;
				List <String> instances = registry. listKeys (WindowsRegistry. HKEY_LOCAL_MACHINE, versionKey) ;

				for (int j = 0; instances != null && j < instances. size (); ++j)
				{
					int handle = registry. openKey (WindowsRegistry. HKEY_LOCAL_MACHINE, versionKey + "\\" + instances. get (j), WindowsRegistry. KEY_READ) ;
					if (handle == -1)
						continue ;

					String installPath = registry. getValue (handle, "InstallPath") ;
					registry. closeKey (handle) ;

					if (installPath != null && isDeployment (installPath))
						found. add (installPath) ;
				}
			}
		}
		catch (Exception ex)
		{
			UpdateLogger. getLogger (). Log ("Unable to read the Tomcat installation folder from the registry.") ;
		}

		return found. size () == 1 ? found. get (0) : "" ;
	}

	/**
	 * The deployments found by the last find () call.
	 */
	public List <String> getTomcatFolders ()
	{
		return tomcatFolders ;
	}

	//---------------------- Private Method --------------------

	private boolean isDeployment (String tomcatFolder)
	{
		return new File (tomcatFolder + File. separatorChar + "webapps" + File. separatorChar + Installer. getHotfixDef (). getContextName ()). isDirectory () ;
	}

	private List <String> searchLocations ()
	{
		List <String> locations = new ArrayList <String> () ;

		if (Platform. IsWindows ())
		{
			for (String variable : new String [] {"ProgramFiles", "ProgramFiles(x86)"})
			{
				String programFiles = System. getenv (variable) ;
				if (programFiles != null && ! locations. contains (programFiles))
				{
					locations. add (programFiles) ;
					locations. add (programFiles + File. separatorChar + "Apache Software Foundation") ;
				}
			}
		}
		else
		{
			for (String location : new String [] {"/opt", "/usr/local", "/usr/share", "/var/lib"})
				locations. add (location) ;
		}

		return locations ;
	}

	//---------------------- Private Fields --------------------

	private List <String> tomcatFolders = new ArrayList <String> () ;
}

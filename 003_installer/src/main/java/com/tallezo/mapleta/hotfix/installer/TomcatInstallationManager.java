/*
 * Works out which Tomcat Maple T.A. deployment to hotfix, then reads its version and database
 * connection settings from files inside it. The constructor does the steps in a fixed order. It
 * takes the given or discovered Tomcat folder, builds the webapp folder from it and the hotfix
 * context name, parses the version from the application resource properties, and reads the JDBC
 * resource from META-INF/context.xml. Each later step depends on the deployment folder, so the
 * order matters, and any failure aborts construction with an exception. The getters expose the
 * results.
 */
package com.tallezo.mapleta.hotfix.installer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

//---------------------- Public Class --------------------

public class TomcatInstallationManager
{

	//---------------------- Public Method --------------------

	public String getTomcatFolder ()
	{
		return tomcatFolder ;
	}

	public String getMapletaDeploymentFolder ()
	{
		return mapletaDeploymentFolder ;
	}

	/**
	 * Both version fields stay empty if no line in the properties file matches the version
	 * pattern, because the read loop then ends without assigning them.
	 */
	public String getMajorTAVersion ()
	{
		return majorTAVersion ;
	}

	public String getMinorTAVersion ()
	{
		return minorTAVersion ;
	}

	//---------------------- Public Method --------------------

	public MapleTADataSource getMapleTADataSource ()
	{
		return mapleTADataSource ;
	}

	//---------------------- Constructor --------------------

	public TomcatInstallationManager (String userSpecifiedTomcatFolder)
		throws Exception
	{
		// Use the folder specified by the user.
		tomcatFolder = userSpecifiedTomcatFolder ;

		// Look for the Tomcat folder on the system.
		if (tomcatFolder. length () == 0)
		{
			// An empty folder argument is what triggers the automatic search.
			UpdateLogger. getLogger (). Log ("Searching for a Tomcat Maple T.A. deployment.") ;
						
			TomcatFolderFinder finder = new TomcatFolderFinder () ;
			
			// The registry is tried first and only on Windows; the file-system search runs only if
			// that lookup produced nothing.
			if (Platform.IsWindows ())
				tomcatFolder = finder. findFromRegistry () ;

			if (tomcatFolder. length () == 0)
				tomcatFolder = finder. find () ;

			if (tomcatFolder. length () == 0)
			{
				// The candidate list is used only to tell the user which deployments exist, since
				// no automatic choice is made when the search is ambiguous.
				List <String> tomcatFolders = finder. getTomcatFolders () ;

				if (tomcatFolders. size () != 0)
				{
					UpdateLogger. getLogger (). Log ("Found Multiple Tomcat Maple T.A. deployments.") ;
					for (int i = 0; i < tomcatFolders. size (); ++i)
						UpdateLogger. getLogger (). Log (String. format ("%d. '%s'.", (i + 1), tomcatFolders. get (i))) ;  
				}
				else
					UpdateLogger. getLogger (). Log ("Unable to find a Tomcat Maple T.A. deployment.") ;

				// This is thrown both when several candidates were listed and when none were
				// found, so the user must set the folder in hotfix.def.
				throw new Exception ("Please edit hotfix.def and specify the Tomcat installation folder to hotfix.") ;
			}		
		}
		
		// Then get the MapleTA deployment folder.
		mapletaDeploymentFolder = tomcatFolder + File. separatorChar + "webapps" + File. separatorChar + Installer. getHotfixDef (). getContextName () ;

		// Initialize the MapleTA version.
		InitializeTAVersion () ;
		
		// Initialize the Maple TA Data source.		
		InitializeMapleTADataSource () ;

 		// This is reached only after both the version and the data source were read without error.
 		UpdateLogger. getLogger (). Log (String. format ("Hotfixing deployment '%s'.", mapletaDeploymentFolder)) ; 
	}

	//---------------------- Private Method --------------------

	private void InitializeTAVersion ()
		throws Exception
	{
		String jspPath = mapletaDeploymentFolder + File. separatorChar + "WEB-INF" + File. separatorChar + "classes"
			+ File. separatorChar + "com" + File. separatorChar + "tallezo" + File. separatorChar + "mapleta"
			+ File. separatorChar + "application" + File. separatorChar + "ApplicationResources.properties" ;

		BufferedReader reader = null ;
		try
		{
			// open ApplicationResources.properties
			reader = new BufferedReader (new FileReader (jspPath)) ;

			// Parse for the version String.
			String line ;
			// The loop stops at the first matching line, so later version entries are ignored;
			// reaching end of file leaves the fields unchanged.
			while (true)
			{
				line = reader. readLine () ;
				if (line == null)
					break;

 				// find() is not anchored at the start, but $ is anchored at the end, so trailing
 				// characters after the number prevent a match. Group 2 keeps only the first dotted
 				// part: "10.2.1" gives "10" and ".2".
 				Matcher version = versionPattern. matcher (line) ;
				if (version. find ())
				{
					String g1 = version. group (1) ;
					// Group 2 still carries its leading dot, such as ".2", or is null when the
					// number has no dotted part.
					String g2 = version. group (2) ;

					// In case only the major version number is returned, add 00 as the minor version number
					if (g2 == null)
						g2 = "00" ;
					else
						g2 = g2. substring (1) ;

					majorTAVersion = g1 ;
					minorTAVersion = g2 ;

					// A single-digit minor part is padded on the right. For example, "10.2" gives
					// major "10" and minor "20", and "10" gives minor "00".
					if (minorTAVersion. length () == 1)
						minorTAVersion += "0" ;

					return ;
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure, including a missing file, is rethrown with the file path attached and
			// the cause kept.
			throw new Exception (String. format ("Error while reading version information from '%s'.", jspPath), ex) ;
		}
		finally
		{
			// Close errors are swallowed so they cannot hide the result or the wrapped exception.
			if (reader != null)
				try { reader. close () ; } catch (Exception ex) {}
		}
	}

	//---------------------- Private Method --------------------

	private void InitializeMapleTADataSource ()
		throws Exception 
	{
		String contextXmlPath = mapletaDeploymentFolder + File. separatorChar + "META-INF" + File. separatorChar + "context.xml" ;

		File file = new File (contextXmlPath) ;
		// Checking up front yields a clear not-found message instead of a parser error.
		if (!file. isFile ())
			throw new Exception (String. format ("Maple T.A. configuration file not found: '%s'.", contextXmlPath)) ;

		try
		{				
			_InitializeMapleTADataSource (file) ;
		}
		catch (Exception ex)
		{
			throw new Exception (String. format ("Error while processing '%s'.", contextXmlPath), ex) ;
		}
	}

	//---------------------- Private Method --------------------

	private void _InitializeMapleTADataSource (File contextXmlPathFile)
		throws Exception 
	{
		// Do not resolve external entities or external DTDs while parsing the configuration file.
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory. newInstance () ;
		builderFactory. setFeature ("http://xml.org/sax/features/external-general-entities", false) ;
		builderFactory. setFeature ("http://xml.org/sax/features/external-parameter-entities", false) ;
		builderFactory. setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) ;
		builderFactory. setExpandEntityReferences (false) ;

		DocumentBuilder builder = builderFactory. newDocumentBuilder () ;		
		Document        doc     = builder. parse (contextXmlPathFile) ;
		
		XPathFactory factory = XPathFactory.newInstance ();
		XPath        xpath   = factory. newXPath () ;

		// Only the first Resource element directly under the root Context is used.
		Node mapletaResource = (Node) xpath. evaluate ("/Context/Resource", doc, XPathConstants. NODE) ;

		// An absent attribute evaluates to an empty string under XPath string conversion, not
		// null.
		String user     = (String) xpath. evaluate ("@username", mapletaResource) ;
		String password = (String) xpath. evaluate ("@password", mapletaResource) ;
		String jdbcUrl  = (String) xpath. evaluate ("@url"     , mapletaResource) ;

		mapleTADataSource = new MapleTADataSource (user, password, jdbcUrl) ;
	}

	//---------------------- Private Fields --------------------

	private String tomcatFolder            = "" ;
	private String mapletaDeploymentFolder = "" ;
	private String majorTAVersion          = "" ;
	private String minorTAVersion          = "" ;

	/**
	 * Group 1 is the major number, optional group 2 is the first dotted part, and any further
	 * dotted parts are matched but not captured.
	 */
	private static Pattern versionPattern = Pattern. compile ("SystemAdmin.version.value=(\\d+)(\\.\\d+)?(?:\\.\\d+)*$") ;

	private MapleTADataSource mapleTADataSource ;
}

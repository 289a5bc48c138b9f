/*
 * Finds the Maple T.A. installation folder by reading the gatewayHomePath entry from the
 * system_properties table, through the Tomcat manager's data source. Before that, it adds a
 * PostgreSQL driver jar found in the Tomcat folders to the classpath. The constructor does this
 * lookup and throws if it fails, so a built object always has the folder set. InitializeHotfixLog
 * must be called afterwards, because the history log path is derived from that folder. The driver
 * search reads the context name through Installer.getHotfixDef(), so the Installer constructor
 * must have run first.
 */
package com.tallezo.mapleta.hotfix.installer;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MapleTAInstallationManager {
    
    /**
     * Pattern.matches requires the whole filename to match: a name starting with "postgresql" and
     * ending in "jdbc3.jar".
     */
    private static final String postgresDriverRegex = "^postgresql.*.jdbc3.jar$";
    private static final String hotfixLogFolder = "hotfixlog";
    private static final String hotfixLogFilename = "hotfixes.log";
    
    private TomcatInstallationManager tomcatInstallationManager;
    private String mapleTAInstallationFolder;
    
    public String getMapleTAInstallationFolder() {
        return mapleTAInstallationFolder;
    }
    
    /**
     * The path is built as <installation folder>/hotfixlog/hotfixes.log.
     */
    public String getMapleTAInstallationHotfixHistoryLogPathname() {
        return getMapleTAInstallationFolder() +
               File.separator +
               hotfixLogFolder +
               File.separator +
               hotfixLogFilename;
    }
    
    public MapleTAInstallationManager(TomcatInstallationManager tomcatInstallationManager) throws Exception {
        
        this.tomcatInstallationManager = tomcatInstallationManager;
        
        // Any failure is wrapped with its cause kept, so Main still logs the underlying driver or
        // SQL message.
        try {
            _GetMapleTAInstallationFolder();
            
        } catch (Exception ex) {                
            //Exception of whatever type we got gets wrapped so that the Installer code complains about the Maple T.A. database,
            //not the internals (postgres driver installation etc).
            throw new Exception("Error while accessing Maple T.A. database, unable to determine Maple T.A. installation folder.", ex);
        }
        
    }
    
    private void _GetMapleTAInstallationFolder() throws Exception {

     	MapleTADataSource dataSource  = tomcatInstallationManager.getMapleTADataSource();
        String driver = "org.postgresql.Driver";
        String table = "system_properties";
        String key = "gatewayHomePath";        
        // Every part of the query is a constant, so it is always the same single-key lookup.
        String query = String.format("select value from %s where key='%s'", table, key);
            
        //Make the JDBC driver available on the classpath by looking for a driver jar in the Tomcat folders.
        String[] postgresDriverLocations = {"lib",
                                            "server" + File.separator + "lib",
                                            "common" + File.separator + "lib",                                            
                                            "webapps" + File.separator + Installer.getHotfixDef().getContextName() + File.separator + "WEB-INF" + File.separator + "lib"
                                            };            
        // Matching jars are gathered from lib, server/lib, common/lib and the webapp's WEB-INF/lib
        // under the Tomcat folder, searched in that order.
        List<String> jarFiles = new ArrayList<String>();
        
        for (String postgresDriverLocation: postgresDriverLocations) {
            File locationFile = new File(tomcatInstallationManager.getTomcatFolder() + File.separator + postgresDriverLocation);
	        
            // A missing location is skipped. Within a folder, the order of File.list is not
            // guaranteed.
            if (locationFile.isDirectory()) {        
                for (String filename: locationFile.list()) {
	                if (Pattern.matches(postgresDriverRegex, filename))                                             	       	       
	                    jarFiles.add(locationFile.getAbsolutePath() + File.separator + filename);
	            }
            }
        }
           
        // Only the first match is added, so a jar in Tomcat's lib wins over the later locations.
        if (jarFiles.size() > 0)
            ClassPathTools.AddJarToClassPath(jarFiles.get(0));
        else
            //If we couldn't find the driver, just log a message so that if loading the driver fails
            //there will be a clue as to where to look.
            UpdateLogger.getLogger().Log("Unable to find the postgresql driver jar in the Tomcat installation.");
                
       try {
           
           // Even when no jar was found, this still succeeds if the driver is already on the
           // classpath.
           Class.forName(driver);
           
       } catch (Exception ex) {
        	   throw new Exception(String.format("Unable to load database driver '%s'.", driver));
       }
               
       // The URL and credentials come from the data source that the Tomcat manager provides.
       Connection connection = DriverManager.getConnection(dataSource.getJdbcUrl(), dataSource.getUser(), dataSource.getPassword());
       Statement statement = connection.createStatement();
       ResultSet results = statement.executeQuery(query);
        
       try {
           
           // Only the first column of the first row is read; extra rows are ignored.
           if (!results.next())
               throw new Exception(String.format("The Maple T.A. installation folder configuration entry was not found in the Maple T.A. database. Query: '%s'.", query));
        
           String folder = results.getString(1);           
           File file = new File(folder);           
           
           // The configured folder must exist as a directory at install time, not only be
           // recorded.
           if (!file.isDirectory())                             
               throw new Exception(String.format("The Maple T.A. installation folder configured in the Maple T.A. database cannot be found, or is not a directory: '%s'.", folder));
    	
           mapleTAInstallationFolder = Platform.NormalizePathSeparators(folder);
       
           UpdateLogger.getLogger().Log(String.format("Maple T.A. installation folder: '%s'.", mapleTAInstallationFolder));
        
       } finally {
           // The connection is closed whether the lookup succeeds or throws.
           connection.close();
       }
                        
    }
 
    /**
     * Three cases are handled. An existing file must be writable. A missing file gets its folder
     * chain created, and then a first entry is written to create the file. Anything else at that
     * path, such as a directory, throws.
     */
    public void InitializeHotfixLog() throws Exception {
                  
        String logpath = getMapleTAInstallationHotfixHistoryLogPathname();
      	File logFile = new File(logpath);
        // The logger path is set before the checks, so the first entry below goes to this file.
        HotfixHistoryLogger.setLogFilepath(logpath);
   
        if (logFile.isFile()) {
            //If we can write to the file then we're OK.

            if (!logFile.canWrite())
                throw new Exception(String.format("We do not have permission to write to the hotfix history log file '%s', unable to log history.", logFile.getAbsolutePath()));
            
        } else if (!logFile.exists()){
            //Make sure that the hotfix log folder exists, then write to the log file.
                        
            File logFolderFile = new File(logFile.getParent());
            
            //Create the hotfix history log folder if needed.
            if (logFolderFile.exists()) {

                // A plain file with the folder's name blocks creation of the log, so this case
                // throws.
                if (!logFolderFile.isDirectory())
                    throw new Exception(String.format("Hotfix history log folder path '%s' is not a directory, unable to log history.", logFolderFile.getAbsolutePath()));

            } else {
                
               // mkdirs also creates any missing parent folders of the hotfixlog folder.
               if (!logFolderFile.mkdirs())
                    throw new Exception(String.format("Unable to create hotfix history log folder '%s', unable to log history.", logFolderFile.getAbsolutePath()));
           
            }
    
            // This write is what creates the file; the existence check below confirms that it
            // worked.
            HotfixHistoryLogger.getLogger().Log("Initializing hotfix history log.");

            //Writing the first log entry failed if the file still doesn't exist.
            if (!logFile.exists())
                throw new Exception(String.format("Error writing to the hotfix history log file '%s', unable to log history.", logFile.getAbsolutePath()));                
           
        } else
            throw new Exception(String.format("Hotfix history log file path '%s' is not a file, unable to log history.", logFile.getAbsolutePath()));

     }
}

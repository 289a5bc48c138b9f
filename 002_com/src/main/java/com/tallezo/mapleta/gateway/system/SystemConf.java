package com.tallezo.mapleta.gateway.system;

import com.tallezo.mapleta.application.Constants;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.gateway.monitor.AssignmentCacheMonitor;
import com.tallezo.mapleta.mail.mailsender.IMailSender;
import com.tallezo.mapleta.mail.mailsender.MailSenderFactory;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.classes.IClassesServiceProvider;
import com.tallezo.mapleta.persistence.service.usage.IUsageServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.session.monitor.Usage;
import com.tallezo.server.router.MapleCall;

import edu15.Properties;

import gateway.ClassConf;
import gateway.SecureModule;
import gateway.Testbank;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import mml.GraphicRenderer;

import multihosts.Main;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * contains system configuration information for the MTA 5 application
 *
 */
public class SystemConf {
    
    protected static final Log log = LogFactory.getLog(SystemConf.class);

    public static final String SUPPORT_EMAIL = "support@vendor.example";

    public static final File HOME = GatewayService.getGatewayHome();

    public static final File SYSTEM_HOME = GatewayService.getSystemHome();

    public static final File RECORDS = new File(HOME, "records");

    public static final File MODULES = new File(SYSTEM_HOME, "modules");

    public static final File HTML = new File(MODULES, "html");

    public static final File PUBLIC_HTML = new File(HOME, "html");

    public static final File BASE_DIR = new File(PUBLIC_HTML, "tmp");

    public static final File USER_DIR = new File(PUBLIC_HTML, "users");

    public static final File LOG_FILES = new File(HOME, "logs");

    public static final File BLACKBOARD_PLUGIN = new File(MODULES, "blackboard");

    /**
     * Captured when the class is loaded, not when start is called.
     */
    public static final Date SYSTEM_START_TIME = new Date();

    private static boolean initialized = false;

    private static boolean emailEnabled = false;

	private static boolean convertedToDb = false;

    /**
     * mapping between class ids and class configurations
     */
    private static Hashtable<Long, ClassConf> cid2cc_Map;

    //locale preferences containers
    private static DateFormat dateFormat;

    private static DateFormat timeFormat;

    private static TimeZone tz;

    private static String school;

    private static int testPersist;

    //current usage information
    private static Usage usage = Usage.getInstance();

    private static String RESOURCE_FILE_HOME = "classes/com/tallezo/mapleta/application";

    private static String RESOURCE_FILE_NAME_BASE = "crumbNames_";
    
    private final static String RESOURCE_FILE_NAME_PATTERN = RESOURCE_FILE_NAME_BASE + "([_a-zA-Z]+).xml";

    private static String APP_RESOURCE_FILE_NAME_BASE = "ApplicationResources_";

    private final static String APP_RESOURCE_FILE_NAME_PATTERN = APP_RESOURCE_FILE_NAME_BASE + "([_a-zA-Z]+).properties";

    private static final String PATH_SEPARATOR = "/";

    private static List<String> appResourceFileList;
    
    private static List<String> resourceFileList;

    /**
     * initialize system requirements/configuration
     */
    public static void start() throws Exception {


        // The required directories are checked before anything else, and a missing one aborts
        // start with IOException.
        if (!MODULES.isDirectory()) {

            throw new java.io.IOException("No modules directory");

        }

        if (!RECORDS.isDirectory()) {

            throw new java.io.IOException("No records directory");

        }

        //start logging usage information, if enabled
        if (!usage.isAlive() && Properties.USAGE_LOG_SLEEP > 0) {
            usage.start();
        }
        else {
            try {
                IUsageServiceProvider usageServiceProvider = ServiceFactory.usageService();
                usageServiceProvider.newEntry(null, new Date(), true);
            } catch (Exception e) {
                // A failure to record usage is logged and does not stop startup.
                log.error("An error occurred attempting to log usage at startup", e);
            }
        }

        //populate the list of available locales for the crumbtrail files
        populateAvailableCrumbtrailLocales();

        //populate the list of available locales for the application resources
        populateAvailableAppResourcesLocales();

        //determine if old data has been converted into the database
        setConvertedToDb(Constants.getProperty(
                "ConvertedToDb", "false"));

        // ConvertedToDb must be set before loadClasses, since it decides whether only active
        // classes or all classes are loaded.
        initPrefs();        

        loadClasses();
        AssignmentCacheMonitor.startService();

        try {
            IMailSender mailSender = MailSenderFactory.sender();
            // Any failure while testing the mail connection is logged, which leaves email
            // disabled.
            emailEnabled = mailSender.testConnection();
        } catch(Exception e) {
            log.error("An error occurred attempting to test the mail connection at startup", e);
        }

        //verify that maple is operating
        if(!isMapleStarted())
        	throw new java.io.IOException("Maple Servers could not be started.  Please verify that Maple is configured correctly in the System Settings.");
        
        try{
        	//load MathML libraries
        	log.debug("Loading the Maple MathML libraries...");
        	// Rendering a small expression forces the MathML libraries to load now. A failure
        	// aborts start.
        	GraphicRenderer.getInstance().render("<math><msup><mi>x</mi><mn>2</mn></msup></math>", null);
        	log.debug("Finished loading the Maple MathML libraries.");
        }catch (Exception e){
        	//if an exception is thrown then the MathML font engine is possibly not running
        	throw new java.io.IOException("Error thrown when evaluating MathML test statement.  Is the font engine running?");
        }
        
        // Set only after every check above has passed.
        initialized = true;
    }

    private static Collection<ClassDTO> getClassDTOCollection() {
        try{
            List<ClassDTO> classes = new ArrayList<ClassDTO>();

            // After conversion only active classes are loaded. Before it, all classes are loaded.
            if (isConvertedToDb()) {
                classes = ServiceFactory.classesService().findActive();
            } 
	    else {
                classes = ServiceFactory.classesService().findAll();
            }

	    return classes;
        }catch(Exception e){
            log.error(e);
            throw new RuntimeException("An unexpected error has occurred while retrieving class records from the database.", e);
        }
    }

    /**
     * Synchronized so concurrent reloads do not interleave while rebuilding the static map and
     * dependency table.
     */
    public synchronized static void loadClasses() throws Exception {
        Collection<ClassDTO> class_dto = getClassDTOCollection();
        // The dependency table must be built first, because initClassConfs reads roots and
        // branches from ClassRelationshipManager.
        ClassRelationshipManager.buildClassDependencyTable(class_dto);

        initClassConfs(class_dto);

        //iterate through the existing class definitions
        ServiceFactory.beginTransaction();
        try {
            // The loop only logs. Any exception rolls back the transaction and is rethrown wrapped
            // in a plain Exception.
            Iterator<ClassConf> i = cid2cc_Map.values().iterator();

            while (i.hasNext()) {
                ClassConf cc = i.next();

                //log that the class has been loaded
                log.info("MTA 5: Loading class " + cc.getClassName());

            } //while(more classes to load)
            ServiceFactory.commitTransaction();
        } catch (Exception e) {
            ServiceFactory.rollbackTransaction();
            throw new Exception(e);
        }

        // The test bank cache is cleared after every reload.
        Testbank.clearCache();
    }

    /**
     * initialize the maple server pool to verify that maple is operating properly
     *
     * @return <code>true</code> if maple is functional, <code>false</code> otherwise
     */
    private static boolean isMapleStarted() {
        // With a MapleNet server configured, only that connection is checked and the local server
        // pool is never initialized.
        if(Properties.USE_MAPLENET_SERVER)
        	return isMapleNetStarted();
        
        boolean isMapleRunning = false;
        int attempts = 0;
        // The post-increment lets the body run up to six times (attempts 0 through 5) before
        // giving up.
        while ( !isMapleRunning && attempts++ <=5 )
        {
            try{
                MapleCall.initializeServerPool();
                isMapleRunning = true;
            }catch ( IOException ioe ){
                // A failed attempt clears the pool so the next initializeServerPool starts from an
                // empty pool.
                MapleCall.emptyServerPool();
            }
        }
        return isMapleRunning;
    }
    
    /**
     * verify the connection to the MapleNet server
     *
     * @return <code>true</code> if maple is functional, <code>false</code> otherwise
     */
    private static boolean isMapleNetStarted() {
        return new MapleCall().verifyMapleNetConnection();
    }

    /**
     * initialize class configurations in hierarchical order, root nodes first
     */
    private static void initClassConfs(Collection<ClassDTO> class_dto) {
        // A fresh map replaces the old one on every load, so classes no longer returned drop out
        // of it.
        cid2cc_Map = new Hashtable<Long, ClassConf>();

        Iterator<Long> i = ClassRelationshipManager.getClassRoots().iterator();
        while (i.hasNext()) {
            Long root_id = i.next();
            ClassDTO root_dto = ClassRelationshipManager.getClassDTO(root_id);

            ClassConf cc = initClassConf(root_dto);
            // Roots are stored unconditionally, before their branches are walked.
            cid2cc_Map.put(root_id, cc);

            Iterator<ClassDTO> j = ClassRelationshipManager.getClassBranch(root_id).iterator();
            while (j.hasNext()) {
                ClassDTO cdto = j.next();
                cc = initClassConf(cdto);

                // The first ClassConf stored for a cid is kept, so a class reached from more than
                // one branch is not replaced. initClassConf still runs for each occurrence.
                if (!cid2cc_Map.containsKey(cdto.getCid())) {
                    cid2cc_Map.put(cdto.getCid(), cc);
                }
            }
        }
    }

    /**
     * instantiate a class configuration
     *
     * @param cdto an instance of ClassDTO with the appropriate class values set
     * @return an instance of ClassConf representing the class configuration described by the given ClassDTO instance
     */
    private static ClassConf initClassConf(ClassDTO cdto) {
        ClassConf cc = ClassConf.getClassConf(cdto);
        // Initialization runs only once per ClassConf instance.
        if (!cc.isInitialized()) {
            cc.initialize();
        }

        return cc;
    }

    /**
     * retrieve system preference information
     */
    private static void initPrefs() {
        String timezone = Constants.getProperty("timeZone");

        // Both formats must exist before setTimeZone runs, because setTimeZone applies the zone to
        // them.
        dateFormat = DateFormat.getDateInstance
            (DateFormat.SHORT, Constants.getAppResourceLocale());
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        // An absent property falls back to the JVM default zone. An unrecognized ID gives GMT, as
        // TimeZone.getTimeZone does.
        setTimeZone(timezone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone));
        setSchool(Constants.getProperty("schoolName"));

        try {
            // The property is in minutes and is stored in milliseconds, so 20 becomes 1,200,000.
            // Values above 35791 exceed the int range once multiplied.
            setTestPersist(Integer.parseInt(Constants.getProperty("testPersist")) * 60*1000);
        }
        catch (NumberFormatException e) {
            // A missing or non-numeric property makes parseInt throw NumberFormatException, and
            // the default becomes 5 minutes = 300,000 ms.
            setTestPersist(5 * 60*1000);
        }
    }

    /**
     * retrieve a ClassConf object corresponding to the given class name
     *
     * @param className name of class to retrieve the class configuration for
     * @return an instance of ClassConf containing the given class name
     */
    public static ClassConf getClassConf(String className) {

        ClassDTO cdto = null;

        cdto = ClassRelationshipManager.getClassDTO(className);

        if (cdto != null) {
            // An unknown class name gives null.
            return ((ClassConf) cid2cc_Map.get(cdto.getCid()));
        }

        return null;
    }

    /**
     * retrieve the class configuration corresponding to the given class
     *
     * @param cdto class for which to retrieve the class configuration
     * @return an instance of ClassConf corresponding to the given class
     */
    public static ClassConf getClassConf(ClassDTO cdto) {

        // A cid of 0 is treated the same as no class and yields null.
        if (cdto == null || cdto.getCid() == 0) {
            return null;
        }

        return (ClassConf) cid2cc_Map.get(cdto.getCid());
    }
    
    /**
     * retrieve the class configuration corresponding to the given class id
     *
     * @param classId id of the class for which to retrieve the class configuration
     * @return an instance of ClassConf corresponding to the given class
     */
    public static ClassConf getClassConf(Long classId) {
    
        if (classId == null || classId == 0) {
            return null;
        }
    
        return (ClassConf) cid2cc_Map.get(classId);
    }

    /**
     * retrieve the class configuration corresponding to the given class directory name
     *
     * @param cdir directory name of the class for which to retrieve the class configuration
     * @return an instance of ClassConf corresponding to the given class
     */
    public static ClassConf getClassConfByDirName(String cdir) {
        ClassDTO cdto = ClassRelationshipManager.getClassDTOByDirName(cdir);
        return getClassConf(cdto);
    }

    /**
     * looks up the class configuration objects for a given list of class DTOs
     *
     * @param cdto_collection collection of class DTOs
     * @return a list of class configurations corresponding to the class DTO list
     */
    public static List<ClassConf> getClassConfs(Collection<ClassDTO> cdto_collection) {
        List<ClassConf> cc_list = new ArrayList<ClassConf>();
        Iterator<ClassDTO> j = cdto_collection.iterator();

        while (j.hasNext()) {
            ClassDTO cdto = j.next();
            // DTOs without a loaded configuration are skipped, so the result can be shorter than
            // the input.
            ClassConf cc = (ClassConf) cid2cc_Map.get(cdto.getCid());

            if (cc != null) {
                cc_list.add(cc);
            }
        }

        return cc_list;
    }

    /**
     * retrieves a list of class names
     *
     * @return a list of strings representing class names
     */
    public static Set<String> getClassNames() {
        return ClassRelationshipManager.getSortedClassNames();
    }

    /**
     * retrieve the collection of available class configurations
     *
     * @return a collection of class configurations
     */
    public static Collection<ClassConf> getClassConfs() {
        // This is a view backed by the current map. After loadClasses it still refers to the
        // previous map.
        return cid2cc_Map.values();
    }

    /**
     * retrieves a list of class DTOs representing the class hierarchy to a given class
     *
     * @param cdto the child node class DTO to get the parent node class DTOs for
     * @return a list of class DTOs representing the class hierarchy to a given class
     */
    public static List<ClassDTO> getClassAncestors(ClassDTO cdto) {
        List<ClassDTO> ancestors = new ArrayList<ClassDTO>();

        if (log.isDebugEnabled()) {
            log.debug("getting ancestors to: " + cdto.getName());
        }

        ClassRelationshipManager.addAncestors(cdto, ancestors);

        return ancestors;
    }

    /**
     * retrieves a list of class IDs representing the class hierarchy to a given class
     *
     * @param cdto the child node class DTO to get the parent node class ids for
     * @return a list of class ids representing the class hierarchy to a given class
     */
    public static Long[] getClassAncestorIds(ClassDTO cdto) {
        int i = 0;
        List<ClassDTO> classes = getClassAncestors(cdto);

        // The ids follow the order of getClassAncestors and use getId, not getCid.
        Long[] ids = new Long[classes.size()];

        for (ClassDTO c : classes) {
            ids[i++] = c.getId();
        }

        return ids;
    }

    /**
     * get a list of the class DTOs descending from the given class DTO
     *
     * @param cdto the instance of ClassDTO to get the descendants for
     * @return a list of DTO objects for the classes descending from the given class DTO
     */
    public static List<ClassDTO> getClassDescendants(ClassDTO cdto) {
        LinkedList<ClassDTO> descendants = new LinkedList<ClassDTO>();

        if (log.isDebugEnabled()) {
            log.debug("getting descendants to: " + cdto.getName());
        }

        ClassRelationshipManager.addDescendents(cdto, descendants);

        return (descendants);
    }

    /**
     * persists the class information in the given class DTO and create the simulated
     * directory structure for a new class definition, if such a definition may be created
     *
     * @param cdto the class DTO to persist
     * @param grantInstructor flag to add/remove instructor permissions for a user
     * @throws ClassConf.AssignmentSaveException if an error occurs attempting to persist the class
     */
    public static void persistClass(ClassDTO cdto, boolean grantInstructor) throws ClassConf.AssignmentSaveException {
    	persistClass(cdto, grantInstructor, null);
    }
    
    /**
     * persists the class information in the given class DTO and create the simulated
     * directory structure for a new class definition, if such a definition may be created
     *
     * @param cdto the class DTO to persist
     * @param grantInstructor flag to add/remove instructor permissions for a user
     * @param external_role the role of a user as imported from the lms, null if unused during class import
     * @throws ClassConf.AssignmentSaveException if an error occurs attempting to persist the class
     */
    public static void persistClass(ClassDTO cdto, boolean grantInstructor, String external_role)
            throws ClassConf.AssignmentSaveException 
    {
        ClassConf cc = null;
        boolean isNewClass = false;
        
        if (log.isInfoEnabled()) {
            log.info("Saving class: " + cdto.getName());
        }

        //determine if the class configuration already exists
        if ((cc = getClassConf(cdto)) == null) {
            cc = initClassConf(cdto);
            isNewClass = true;
        } else {
            cc.setClassDTO(cdto);
        }

        //if the configuration initialized, the persist the class information
        if (cc.isInitialized()) {
            ServiceFactory.beginTransaction();
            try {

                IClassesServiceProvider classesServiceProvider = ServiceFactory.classesService();
                classesServiceProvider.persistClassDefinition(cc, grantInstructor, external_role);

                if (log.isInfoEnabled()) {
                    log.info(cdto.getName() + " successfully persisted.");
                }

                if (isNewClass) {
                    // The map and the dependency table are updated for a new class only after
                    // persistClassDefinition succeeds, and still inside the transaction.
                    cid2cc_Map.put(cdto.getCid(), cc);

                    ClassConf parent = cc.getParent();

                    if (parent != null) {
                        parent.updateAssignmentsInDescendent(cc);
                    }

                    ClassRelationshipManager.addClass2DependencyTable(cdto);
                    
                    Main.notifySystemConfChanged();
                } //if(it is a new class definition)
                else if (cdto.isDeleted()) {
                    //the class is being deleted
                    cc.unloadContent();
                    cid2cc_Map.remove(cdto.getCid());
                    ClassRelationshipManager.removeClassFromDependencyTable(cdto);
                } //if(the class is being deleted)
                else {
                    //the class was updated, but not deleted
                    ClassRelationshipManager.updateClassDependencyTable(cdto);
                } //else(the class was updated, but not deleted)
                
                // Updated and deleted classes send a class-change notice. New classes send only
                // the system configuration notice above.
                if( !isNewClass )
                	Main.notifyClassChanged(cdto.getName());
                
                ServiceFactory.commitTransaction();
            } catch (Exception e) {
                ServiceFactory.rollbackTransaction();
                //remove class directories created
                if (isNewClass) {
                    // For a new class, the map entry and the directories it created are undone. An
                    // existing class keeps the DTO that setClassDTO has already applied.
                    cid2cc_Map.remove(cdto.getCid());
                    removeFileSpec(cc);
                }
                String msg = "Class creation failed: unsuccesful save attempt of class "
                        + cdto.getName();
                log.error(msg);
                log.error(e);
                // The inner exception class needs an enclosing ClassConf instance, so it is
                // created through cc.
                throw cc.new AssignmentSaveException(e.getMessage());
            }
        } //if(the configuration successfully loaded)
    } //persistClass(ClassDTO, boolean, String)

    /**
     * remove the file specification that was created for the given class configuration
     *
     * @param cc the class configuration that should have its file spec removed
     * @return true if the file spec was successfully removed, false otherwise
     */
    private static boolean removeFileSpec(ClassConf cc) {

        //remove the tests directory
        cc.getTestsDir().delete();

        //remove the installed file
        new File(cc.getHomeDir(), "installed").delete();

        //remove the public_html directory
        cc.getPublicHtmlDir().delete();

        // File.delete removes only files and empty directories, so the children are deleted first.
        // Only the home directory's result is returned.
        boolean success = cc.getHomeDir().delete();

        return success;
    } //removeFileSpec(ClassConf)

    /**
     * retrieve the name of the school for the running instance of MTA
     *
     * @return the name of the school
     */
    public static String getSchool() {
        return (school);
    }

    /**
     * set the name of the school for the running instance of MTA
     *
     * @param s the name of the school
     */
    public static void setSchool(String s) {
        school = s;
    }

    /**
     * retrieve the system time zone for use in displaying dates
     *
     * @return the default system time zone
     */
    public static TimeZone getTimeZone() {
        return (tz);
    }

    /**
     * set the system time zone for use in displaying dates
     *
     * @param t the default system time zone
     */
    public static void setTimeZone(TimeZone t) {

        //change one affects them all
        tz = t;
        // Calling this before initPrefs has created the formats throws NullPointerException.
        dateFormat.setTimeZone(tz);
        timeFormat.setTimeZone(tz);
    }

    /**
     * retrieve the length of time to persist test sessions in milliseconds
     *
     * @return the length of time to persist test sessions
     */
    public static int getTestPersist() {
        return (testPersist);
    }

    /**
     * set the length of time to persist test sessions in milliseconds
     *
     * @param k the length of time to persist test sessions
     */
    public static void setTestPersist(int k) {
        testPersist = k;
    }

    /**
     * format the given date
     *
     * @return a String representing the given date
     */
    public static String getDate(Date d) {

        // A new DateFormat is built on each call because DateFormat instances are not thread-safe
        // and are not shared here.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Constants.getAppResourceLocale());
        df.setTimeZone(tz);

        return (df.format(d));
    }

    /**
     * format the time of the given date
     *
     * @return a String representing the time of the given date
     */
    public static String getTime(Date d) {

        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, Constants.getAppResourceLocale());
        df.setTimeZone(tz);

        return (df.format(d));
    }

    /**
     * Retrieve the super user password
     *
     * @return a password
     */
    public static String getPassword() {
       return SecureModule.getSuperUserPassword();
    }

    public static boolean isEmailEnabled() {
        return emailEnabled;
    }

	public static boolean isConvertedToDb() {
		return convertedToDb;
	}

	public static void setConvertedToDb(String convertedToDb) {
		// Only the exact lowercase "true" sets the flag. Null, "TRUE" or anything else clears it.
		SystemConf.convertedToDb = "true".equals(convertedToDb);
	}

    public static void setConvertedToDb(boolean convertedToDb) {
        SystemConf.convertedToDb = convertedToDb;
    }

    /**
     * Find all the crumbtrail name resource files that have been installed into the System Home
     */
    private static void populateAvailableCrumbtrailLocales() {

        resourceFileList = new ArrayList<String>();

        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File file, String name) {
                // Only the prefix is checked here. The full pattern is applied when the locale is
                // extracted.
                if ( new File(file, name).isFile() && name.startsWith(RESOURCE_FILE_NAME_BASE) ) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        // The replacement string escapes the separator because a lone backslash is special in
        // replaceAll replacements. On Windows "classes/com/tallezo/mapleta/application" becomes
        // "classes\com\maplesoft\mapleta\application", and on Unix "\/" yields "/", so the path is
        // unchanged.
        String resourceFileHome = RESOURCE_FILE_HOME.replaceAll("["+PATH_SEPARATOR+"]","\\" + java.io.File.separator);

        for (String fileName : (new File(SYSTEM_HOME, resourceFileHome)).list(filter)) {
            // The capture group keeps only the locale part, so "crumbNames_en_US.xml" becomes
            // "en_US". A name that passes the prefix filter but not the full pattern is added
            // unchanged, because replaceAll leaves a non-matching string as it is.
            resourceFileList.add(fileName.replaceAll(RESOURCE_FILE_NAME_PATTERN, "$1"));
        }
    }

    private static void populateAvailableAppResourcesLocales() {

        appResourceFileList = new ArrayList<String>();

        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File file, String name) {
                if ( new File(file, name).isFile() && name.startsWith(APP_RESOURCE_FILE_NAME_BASE) ) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        String resourceFileHome = RESOURCE_FILE_HOME.replaceAll("["+PATH_SEPARATOR+"]","\\" + java.io.File.separator);
        for (String fileName : (new File(SYSTEM_HOME, resourceFileHome)).list(filter)) {
            // Same extraction as the crumbtrail list, so "ApplicationResources_fr.properties"
            // becomes "fr".
            appResourceFileList.add(fileName.replaceAll(APP_RESOURCE_FILE_NAME_PATTERN, "$1"));
        }
    }

    /**
     * The list itself is returned, not a copy, and it is null until start has run.
     */
    public static List<String> getAvailableCrumbtrailLocales() {
        return resourceFileList;
    }

    public static List<String> getAvailableAppResourcesLocales() {
        return appResourceFileList;
    }
}

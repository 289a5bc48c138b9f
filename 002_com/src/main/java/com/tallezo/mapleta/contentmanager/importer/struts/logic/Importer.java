/*
 * Converts class configuration files and question bank files into database records, as a Runnable
 * whose progress other requests can read through session attributes. run walks every root class
 * and its descendants in passes that must stay in this order. First the banks listed in each class
 * config, then older banks that answer-sheet results still reference, then assignments and
 * advanced policies (skipped on a fix run), then answer-sheet question references, and last a
 * system property marking the conversion done. The bank passes fill locationMap, which the
 * assignment pass reads. Any entry in errorMessages, or a stop request, ends the run at the next
 * timeToStop check.
 */
package com.tallezo.mapleta.contentmanager.importer.struts.logic;

import com.tallezo.mapleta.gateway.system.ClassRelationshipManager;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.answersheetitem.IAnswerSheetItemServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;
import com.tallezo.mapleta.pm.dto.converter.ConverterDTO;
import com.tallezo.mapleta.qbeditor.beans.ImportBean;

import configureTest.ManageModules;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.Test;
import gateway.Topic;
import gateway.question.Question;
import gateway.util.ResourceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import server.ConfigReader;
import server.OrderedProperties;

/**
 * This importer iterates over the Maple TA directory structure extracting all 
 * 1. %dir%/test banks
 * 2. %dir%/assignments
 *
 */
public class Importer implements Runnable {
    
    /**
     * Used only to trace the handling of old question banks.
     */
    private static final Log logger = LogFactory.getLog(Importer.class);
    
    /**
     * Session attribute keys under which the constructor publishes the live status and error
     * lists, so other requests can poll them while run works.
     */
    public static final String IMPORTER_STATUS_MESSAGES = "importerStatusMessages";
    public static final String IMPORTER_ERROR_MESSAGES = "importerErrorMessages";
    
    private HttpSession session = null;
    
    /**
     * processing and failed are written by run and stopRequested is read by it, all possibly from
     * other threads. fixRun, when true, makes run skip the assignment and advanced policy passes.
     */
    private volatile boolean processing;
    private volatile boolean failed;
    private volatile boolean stopRequested;
    private boolean fixRun;
    
    /**
     * statusMessages is the list exposed in the session. finalMessages collects the completion
     * lines that replace it after each step that ends with no errors. errorMessages is also
     * exposed and doubles as the stop signal, since any entry makes timeToStop true.
     */
    private CopyOnWriteArrayList<String> statusMessages;
    private CopyOnWriteArrayList<String> finalMessages;
    private CopyOnWriteArrayList<String> errorMessages;
    
    /**
     * Pairs a bank location with the name a class knows it by. Identity is the location alone,
     * with the platform separator turned into underscores, so indexOf in deployQuestionBank treats
     * "a/b" and "a_b" as the same bank on a '/' system.
     */
    public class LocationDef {
    	
    	String location;
    	String name;
    	
    	public LocationDef(String location, String name) {
    		this.location = replaceSeparator(location);
    		this.name = name;
    	}
    	
    	public String getLocation() {
    		return location;
    	}
		public String getName() {
			return name;
		}
		/**
		 * Stores the value as given, without passing it through replaceSeparator as the
		 * constructor does.
		 */
		public void setLocation(String location) {
			this.location = location;
		}
		public void setName(String name) {
			this.name = name;
		}
		
	   	/**
	   	 * Only the argument's location is normalized here; this object's own location was
	   	 * normalized by the constructor.
	   	 */
	   	public boolean equals(Object obj) {
    		boolean result = false;
    		if (obj != null && obj instanceof LocationDef) {
    			LocationDef def = (LocationDef) obj;
    			result = location.equals(replaceSeparator(def.getLocation()));
    		}
    		return result;
    	}
	   	
	   	public int hashCode() {
	   		return location.hashCode();
	   	}
    }
    
	/**
	 * The lists go into the session before run starts, so a page can show progress from the first
	 * step. The session must not be null, or setAttribute throws a NullPointerException.
	 */
	public Importer(HttpSession session) {
		setSession(session);
		setProcessing(false);
        setFailed(false);
		setStopRequested(false);
		setFixRun(false);
		statusMessages = new CopyOnWriteArrayList<String>();
		errorMessages = new CopyOnWriteArrayList<String>();
		finalMessages = new CopyOnWriteArrayList<String>();
		session.setAttribute(IMPORTER_STATUS_MESSAGES, statusMessages);
		session.setAttribute(IMPORTER_ERROR_MESSAGES, errorMessages);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Set before any work; the finally block clears it, so pollers see true for the whole run,
		// including every early return.
		setProcessing(true);
		try {
			// build a map from location to id and name.
			locationMap.clear();
			
			List<Long> roots = ClassRelationshipManager.getClassRoots();
			if (timeToStop()) {
				return;
			}
						
			// for all the roots, find all its descendents and all their qbs
			for (Long root : roots) {
				ClassConf rootClass = SystemConf.getClassConf(root);
				ConfigReader cr = new ConfigReader(rootClass.getClassConfFile());
				deployQuestionBanks(rootClass, cr);
				for (ClassConf childClass : rootClass.getClassDescendents()) {
					if (timeToStop()) {
						return;
					}
					cr = new ConfigReader(childClass.getClassConfFile());
					deployQuestionBanks(childClass, cr);
				}
			}
			if (timeToStop()) {
				return;
			}
			
			// deploy old QBs that are still referenced by results
			for (Long root : roots) {
				ClassConf rootClass = SystemConf.getClassConf(root);
				deployOldQuestionBanks(rootClass);
				for (ClassConf childClass : rootClass.getClassDescendents()) {
					if (timeToStop()) {
						return;
					}
					deployOldQuestionBanks(childClass);
				}
			}
			if (timeToStop()) {
				return;
			}
			
			// A fix run redeploys banks and results but leaves assignments and policies alone.
			if (!isFixRun()) {
				for (Long root : roots) {
					ClassConf rootClass = SystemConf.getClassConf(root);
					ConfigReader cr = new ConfigReader(rootClass.getClassConfFile());
					deployAssignments(rootClass, cr);
					for (ClassConf childClass : rootClass.getClassDescendents()) {
						if (timeToStop()) {
							return;
						}
						cr = new ConfigReader(childClass.getClassConfFile());
						deployAssignments(childClass, cr);
					}
				}
				if (timeToStop()) {
					return;
				}
				
				// Policies are updated for every configured class from SystemConf, not by walking
				// the root tree.
				for (ClassConf classConf : SystemConf.getClassConfs()) {
					if (timeToStop()) {
						return;
					}
					updateAdvancedPolicy(classConf);
				}
				if (timeToStop()) {
					return;
				}
			}
			
			// convert the test results.
			updateAnswerSheetItems();
			if (timeToStop()) {
				return;
			}
			// Reached only when every earlier step left errorMessages empty and no stop was
			// requested, so the converted flag is written only after a clean conversion.
			unlockMTA();
			if (timeToStop()) {
				return;
			}
			addFinalMessage("Database Conversion");
		} catch (Exception e) {
			// the outcome is reported by the summary below
			e.printStackTrace();
			// The exception becomes an error entry, so the finally block reports errors and failed
			// becomes true.
			errorMessages.add("Error during the conversion: " + e);
		} finally {
			// Runs on early returns too. failed depends only on errorMessages, so a stop with no
			// errors leaves failed false.
			if (isStopRequested()) {
				addStatusMessage("The conversion process has been interrupted");
			}
			if (!errorMessages.isEmpty()) {
				addStatusMessage("There were errors reported during the conversion");
			}
			setFailed(!errorMessages.isEmpty());
			setProcessing(false);
		}
	}
	
	/**
	 * This method uses a sync structure so that clients can 
	 * access the messages as they are available.
	 * 
	 * @param message A descriptive message.
	 */
	private void addStatusMessage(String message) {
		// The trailing "..." marks a step in progress. Locking the same monitor as addFinalMessage
		// keeps an add from landing between its clear and addAll.
		synchronized (statusMessages) {
			statusMessages.add(message + "...");
		}
	}
	
	/**
	 * Removes all status messages and adds a final one.
	 * This will also be done for each separate step.
	 * 
	 * @param message A descriptive message.
	 */
	private void addFinalMessage(String message) {
		// Only when no errors are recorded: the status list then becomes just the completion lines
		// so far, dropping the "..." lines. For example, after two clean steps it holds two green
		// "Done." lines. With errors, the in-progress lines stay and no completion line is added.
		if (errorMessages.isEmpty()) {
			synchronized (statusMessages) {
				finalMessages.add("<font color='green'>" + message + ". Done.</font>");
				statusMessages.clear();
				statusMessages.addAll(finalMessages);
			}
		}
	}
	
	/**
	 * User requested a stop or a serious error was found.
	 * 
	 * @return TRUE if the tool should stop.
	 */
	private boolean timeToStop() {
		// Even a per-item error, such as one broken assignment, stops the run at the next check.
		return isStopRequested() || !errorMessages.isEmpty();
	}
	
	/**
	 * Class id to the banks that class uses. It is filled by deployQuestionBanks,
	 * deployQuestionBank and deployOldQuestionBanks, and read by getQuestionMap.
	 */
	private Map<Long, List<LocationDef>> locationMap = new HashMap<Long, List<LocationDef>>();
	
	/**
	 * Gets a map of QBs in a class.
	 * 
	 * @param classConf The current class.
	 * @param cr The class.conf reader.
	 * @return A map of QBL relative to the Records dir. 
	 */
	private OrderedProperties getTestBankList(ClassConf classConf, ConfigReader cr) {
		// Returns the "tests" group of the class config, keyed by bank name with file locations as
		// values. An absent group yields empty properties, so the caller's loop does nothing.
		OrderedProperties opTests = new OrderedProperties(1);  
		
		opTests = cr.getGroup("tests");
		opTests = opTests == null ? new OrderedProperties(1) : opTests;						
		
		return opTests;
	}

	/**
	 * Gets the location of a QB in the system.
	 * Returns in in format relative to the RECORDS dir.
	 * 
	 * @param location The relative or absolute path to records.
	 * @return  The path relative to the Records dir.
	 */
	private String getLocation(String location) {
		// Null in gives null out; callers report a null location as "Location not found".
		if (location == null) {
			return null;
		}
		String path = location;
		
		File f = new File(location);
		// Absolute paths are canonicalized first; relative paths are used as they are.
		if (f.isAbsolute()) {
			try {
				path = f.getCanonicalPath();
			} catch (IOException ioX) {
				ioX.printStackTrace();
				return null;
			}
		}
		try {							
			// Computes the records directory relative to home, then expresses the bank path
			// relative to that base. An IOException gives null.
			String relBase = ResourceLocator.makeRelativePath(SystemConf.RECORDS.getCanonicalPath(), SystemConf.HOME.getCanonicalPath());
			String result = ResourceLocator.makeRelativePath(path, relBase);												
			return result;
		} catch (IOException ioX) {
			ioX.printStackTrace();
			return null;
		}
	}

	/**
	 * Gets the class that should own the test bank.
	 * 
	 * @param location Relative to the Records dir.
	 */
	private  ClassConf getQBOwner(String location) {
		return ResourceLocator.getClassOwner(location);
	}
	
	/**
	 * Opens a stream on a QB file.
	 * 
	 * @param location Relative to the Records dir.
	 * @return an input stream for the test.
	 */
	private InputStream getQBStream(String location) {
		// Returns null when the location is null or the file cannot be opened; deployQuestionBank
		// reports that as a missing file.
		FileInputStream fin = null;
		if (location == null) {
			return fin;
		}
		try {
			File qbFile =  new File(SystemConf.RECORDS, location);
			fin = new FileInputStream(qbFile);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		
		return fin;
	}
	
	/**
	 * Finds all the question banks used in a class.
	 * @param classConf  The class whose questions  need to be found.
	 * @return  A map of QB names to their bank definitions.
	 */
	private Map<String, ManageModules.BankDef> getQuestionMap(ClassConf classConf) {
		Map<String, ManageModules.BankDef> map = new HashMap<String, ManageModules.BankDef>();
		// Expects an entry for the class id; in run the bank passes create one for every class
		// before this is called. Each recorded bank is rebuilt from its converter rows and keyed
		// by its name. A lookup failure records an error and maps the name to a bank with no
		// topics.
		for (LocationDef locationDef : locationMap.get(classConf.getClassDTO().getCid())) {
			if (locationDef == null) {
				continue;
			}
			List<ConverterDTO> dtoList = new ArrayList<ConverterDTO>();
			try {
				dtoList = ServiceFactory.converterService().getByLocation(locationDef.getLocation());
			} catch (ServiceProviderException e) {
				errorMessages.add("Error retrieving question map for QB " + locationDef.getLocation());
				e.printStackTrace();
			}
			ManageModules.BankDef bankDef = getBankDef(dtoList);
			map.put(locationDef.getName(), bankDef);
		}
		return map;
	}

	/**
	 * Creates a definition of a test bank.
	 */
	private ManageModules.BankDef getBankDef(List<ConverterDTO> dtoList) {
		List<ManageModules.TopicDef> topicList = new ArrayList<ManageModules.TopicDef>();
		ManageModules.BankDef bankDef = new ManageModules.BankDef(topicList);
		ManageModules.TopicDef topic = null;
		List<Long> questionList = null;
		// -1 ensures the first row always opens a topic, since the topic indexes saved by
		// deployQuestionBank start at 0.
		long topicId = -1;
		for (ConverterDTO dto : dtoList) {
			// A new TopicDef starts whenever the topic differs from the previous row's, so rows
			// must arrive grouped by topic. For example, topics 0, 0, 1 give two topics holding
			// two question ids and one. An empty list gives a bank with no topics.
			if (topicId != dto.getTopic()) {
				topicId = dto.getTopic();
				questionList = new ArrayList<Long>();
				topic = new ManageModules.TopicDef(questionList);
				topicList.add(topic);
			}
			questionList.add(Long.valueOf(dto.getQuestionId()));
		}
		return bankDef;
	}

	/**
	 * Adds all question banks listed in a class.
	 * 
	 * @param classConf  the class that contains the qbs
	 * @param cr  the class.conf reader
	 */
	private void deployQuestionBanks(ClassConf classConf, ConfigReader cr) throws Exception {
		addStatusMessage("Converting Question Banks for class: " + classConf.getClassName());
		
		OrderedProperties opTests = getTestBankList(classConf, cr); 
		// Ensures an entry even for a class that lists no banks, so getQuestionMap later finds a
		// list.
		if (locationMap.get(classConf.getClassDTO().getCid()) == null) {
			locationMap.put(classConf.getClassDTO().getCid(), new ArrayList<LocationDef>());
		}
		Enumeration e = opTests.keys();
		while (e.hasMoreElements()) {
			String qbName = (String) e.nextElement();
			// A null result is passed on, and deployQuestionBank records the error.
			String qbLocation = getLocation((String) opTests.get(qbName));
			deployQuestionBank(classConf, qbLocation, qbName, false);
		}
		addFinalMessage("Converting Question Banks for class: " + classConf.getClassName());
	}

	/**
	 * If the converter service already holds rows for the location, for example when another class
	 * deployed the same file, the bank is only linked to this class, once per location. Otherwise
	 * the file is parsed, stored under its owning class, recorded as converter rows and linked.
	 */
	private void deployQuestionBank(ClassConf classConf, String qbLocation, String qbName, boolean oldBank) throws Exception {
		if (qbLocation == null) {
			errorMessages.add("Location not found for QB " + qbName);
			return;
		}
		if (locationExists(qbLocation)) {
			LocationDef locationDef = new LocationDef(qbLocation, qbName);
			long classId = classConf.getClassDTO().getCid();
			List<LocationDef> locationList = locationMap.get(classId);
			if (locationList == null) {
				locationList = new ArrayList<LocationDef>();
				locationMap.put(classId, locationList);
			}
			if (locationList.indexOf(locationDef) == -1) {
				locationList.add(locationDef); 
			}
			return;
		}
		ClassConf qbOwner = getQBOwner(qbLocation);
		InputStream in = getQBStream(qbLocation);
		
		// Both causes are reported; a stream that did open is closed when the owner is missing.
		if (qbOwner == null || in == null) {
			if (qbOwner == null) {
				errorMessages.add("Class-owner not found for QB " + qbName + " in class " + classConf.getClassName());
			}
			if (in == null) {
				errorMessages.add("QU file not found for QB " + qbName + " in class " + classConf.getClassName());
			} else {
				in.close();
			}
			return;
		}
		
		// One transaction covers the test bank and its converter rows, so a rollback discards
		// both.
		ServiceFactory.beginTransaction();
		try {
			Test theTest = new Test(in, qbOwner, qbName);
			ClassDTO classDTO = qbOwner.getClassDTO();
			// Old banks are imported without grouping and with two extra true flags; listed banks
			// are grouped by topic.
			if (oldBank) {
				qbOwner.setTestbank(qbName, theTest, new ImportBean(ImportBean.GROUPING.NO_GROUP, classDTO, true, true));
			} else {
				qbOwner.setTestbank(qbName, theTest, new ImportBean(ImportBean.GROUPING.USE_TOPIC, classDTO));
			}
			
			List<ManageModules.TopicDef> topicList = new ArrayList<ManageModules.TopicDef>();
			List<ConverterDTO> dtoList = new ArrayList<ConverterDTO>();
			// Saves one converter row per question: normalized location, topic index, question
			// index and database id. For example, topics of two and one questions give rows (0,0),
			// (0,1) and (1,0).
			for (int topicIndex = 0; topicIndex < theTest.size(); topicIndex++) {
				Topic topic = theTest.topic(topicIndex);
				List<Long> questionList = new ArrayList<Long>(); 
				for (int questionIndex = 0; questionIndex < topic.size(); questionIndex++) {
					Question question = topic.question(questionIndex);
					questionList.add(Long.valueOf(question.getDbId()));
					dtoList.add(new ConverterDTO(replaceSeparator(qbLocation), topicIndex, questionIndex, question.getDbId()));
				}
				topicList.add(new ManageModules.TopicDef(questionList));
			}
			ServiceFactory.converterService().save(dtoList);
			LocationDef locationDef = new LocationDef(qbLocation, qbName);
			// The link goes to the class being processed, which can differ from the owner that
			// received the bank.
			locationMap.get(classConf.getClassDTO().getCid()).add(locationDef);
			ServiceFactory.commitTransaction();
		} catch (Exception ex) {
			ServiceFactory.rollbackTransaction();
			ex.printStackTrace();
			errorMessages.add("Error creating QB " + qbName + " in class " + qbOwner.getClassName());
			// Rethrown, so run's catch also records the failure and the run ends.
			throw new Exception(ex);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					errorMessages.add("Error closing the QU file for QB " + qbName + " in class " + qbOwner.getClassName());
				}
			}
		}
	}

	/**
	 * Copies all assignment data to the db.
	 * 
	 * @param classConf The class from which we get the assignment properties
	 */
	private void deployAssignments(ClassConf classConf, ConfigReader cr) {
		addStatusMessage("Converting Assignments for class: " + classConf.getClassName());
		// Built from locationMap before any assignment is read, so assignments can resolve bank
		// names to question ids.
		Map<String, ManageModules.BankDef> questionMap = getQuestionMap(classConf);
		if (timeToStop()) {
			return;
		}
		
		try {
			Properties p;
			int i = 0;
			// Groups are read as "assignment.0", "assignment.1" and so on, up to the first missing
			// index. An entry without asgn_id is recorded as broken, but the scan goes on.
			while ((p = cr.getGroup("assignment." + i)) != null) {
				if (p.containsKey("asgn_id")) {
					long assignmentId = Long.parseLong(p.getProperty("asgn_id"));
					
					AssignmentDTO assignmentDTO = ServiceFactory.assignmentService().findById(assignmentId);
					// Ids that are not found, or that belong to another class, are skipped without
					// a message.
					if (assignmentDTO != null && assignmentDTO.getClassId() == classConf.getClassDTO().getCid()) {
						Assignment assignment = Assignment.loadFrom(classConf.getClassDTO(), assignmentDTO, p, questionMap);
						// Serializes updates on the class object with any other code that locks
						// it.
						synchronized (classConf) {
							try {
								classConf.updateAssignment(assignment, true);
							} catch (ClassConf.AssignmentSaveException ase) {
								ase.printStackTrace();
								errorMessages.add("Error storing assignment with id = " + assignmentId + " and name " + assignment.getName() + " in class " + classConf.getClassName());
							}
						}
					}
				} else {
					errorMessages.add("Broken assignment #" + i + " in class " + classConf.getClassName());
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMessages.add("Error creating assignments in class " + classConf.getClassName());
		}
		
		addFinalMessage("Converting Assignments for class: " + classConf.getClassName());
	}

	/**
	 * Turns each assignment's prerequisites into an advanced policy and persists it. A failed save
	 * is recorded and the loop moves on to the next assignment.
	 */
	private void updateAdvancedPolicy(ClassConf classConf) {
		addStatusMessage("Updating Assignment Advanced Policies for class: " + classConf.getClassName());		
		List<Assignment> list = new ArrayList<Assignment>();
		classConf.getAssignments(list);
		for (Assignment assignment : list) {
			assignment.prerequToAdvancedPolicy();
			try {
				assignment.persistAdvancedPolicy();
			} catch (Exception e) {
				e.printStackTrace();
				errorMessages.add("Error storing advanced policy for assignment with id = " + assignment.getAssignmentClassId() + " and name " + assignment.getName() + " in class " + classConf.getClassName());
			}
		}
		addFinalMessage("Updating Assignment Advanced Policies for class: " + classConf.getClassName());
	}

	/**
	 * Extracts all test results.
	 */
	private void updateAnswerSheetItems() throws Exception {
		// For every bank location referenced by answer-sheet items, the service updates the
		// question references. A lookup failure is recorded and rethrown.
		addStatusMessage("Updating test results");
		IAnswerSheetItemServiceProvider service = ServiceFactory.answerSheetItemService();
		try {
			List<String> data = service.findAllQBLocations();
			for (String location : data) {
				service.updateQuestionRefs(location);
			}
		} catch (ServiceProviderException e) {
			e.printStackTrace();
			errorMessages.add("Error retrieving QB locations");
			throw new Exception(e);
		}
		addFinalMessage("Updating test results");
	}
	
	/**
	 * Creates QBs that were deleted from their class but still had results pointing to them.
	 * The QBs will still have deployed QBs but no definitions.
	 * @param classConf
	 */
	private synchronized void deployOldQuestionBanks(ClassConf classConf) throws Exception {
		// For each location referenced by this class's stored results, getLocation rewrites the
		// path, and the bank is deployed only if the converter service has no rows for it. Any
		// failure is recorded and rethrown.
		addStatusMessage("Converting Old Question Banks for class: " + classConf.getClassName());
		try {
			if (locationMap.get(classConf.getClassDTO().getCid()) == null) {
				locationMap.put(classConf.getClassDTO().getCid(), new ArrayList<LocationDef>());
			}
			IAnswerSheetItemServiceProvider service = ServiceFactory.answerSheetItemService();
			List<String> data = service.findQBLocationsForClass(classConf.getClassDTO().getDirName());
			for (Iterator<String> iterator = data.iterator(); iterator.hasNext();) {
				String qbNo_slash = iterator.next();
				String qbNo_slash_temp = getLocation(qbNo_slash);
				String qbNo_underscore = qbNo_slash_temp;
				logger.info("Trying old QB: " + qbNo_underscore + " in class " + classConf.getClassName());
				if (!locationExists(qbNo_underscore)) {
					logger.info("Doing old QB:  " + qbNo_underscore);
					// The location also serves as the name, since no class config entry names this
					// bank.
					deployQuestionBank(classConf, qbNo_underscore, qbNo_underscore, true);
				}
				logger.info("Done old QB:   " + qbNo_underscore);
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMessages.add("Error retrieving old QB from class " + classConf.getClassName());
			throw new Exception(e);
		}
		addFinalMessage("Converting Old Question Banks for class: " + classConf.getClassName());
	}
	
	/**
	 * Marks the system as converted to the db.
	 */
	private void unlockMTA() {
		// Saves group "system", key "ConvertedToDb" as "true". The in-memory flag is set only if
		// that save succeeds.
		addStatusMessage("Unlocking Maple TA 5.0");
		SystemPropertyDTO dto = new SystemPropertyDTO();
		dto.setGroup("system");
		dto.setKey("ConvertedToDb");
		dto.setValue("true");
		try {
			ServiceFactory.systemPropertyService().save(dto);
			SystemConf.setConvertedToDb(true);
		} catch (ServiceProviderException e) {
			e.printStackTrace();
			errorMessages.add("Error unlocking Maple TA.");
		}
		addFinalMessage("Unlocking Maple TA 5.0");
	}
	
	private boolean locationExists(String location) throws ServiceProviderException {
		return ServiceFactory.converterService().locationExists(replaceSeparator(location));
	}
	
    /**
     * Replaces the platform path separators with underscores.
     */
    public static String replaceSeparator(String s) {
    	// Uses regex replaceAll, so the backslash is escaped twice in the pattern. Only the
    	// platform separator is replaced: on '/' systems "a/b/c" becomes "a_b_c", while on Windows
    	// forward slashes are kept.
    	return (File.separatorChar == '\\') ? s.replaceAll("\\\\", "_") : s.replaceAll("/", "_");
    }

	public HttpSession getSession() {
		return session;
	}

	public boolean isProcessing() {
		return processing;
	}
	
	public boolean isStopRequested() {
		return stopRequested;
	}

	/**
	 * Returns the live map that run fills, not a copy.
	 */
	public Map<Long, List<LocationDef>> getLocationMap() {
		return locationMap;
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}

	public void setProcessing(boolean processing) {
		this.processing = processing;
	}

	public void setStopRequested(boolean stopRequested) {
		this.stopRequested = stopRequested;
	}

	/**
	 * run clears and fills whichever map is set when it starts.
	 */
	public void setLocationMap(Map<Long, List<LocationDef>> locationMap) {
		this.locationMap = locationMap;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public boolean isFixRun() {
		return fixRun;
	}

	public void setFixRun(boolean fixRun) {
		this.fixRun = fixRun;
	}
}

package gateway;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.gateway.monitor.ForceGradeMonitor;
import com.tallezo.mapleta.gateway.system.ClassRelationshipManager;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.assignmentclass.IAssignmentClassServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.qbeditor.beans.ImportBean;
import com.tallezo.mapleta.session.Role;

import gateway.util.ResourceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import multihosts.Main;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.LabelValueBean;

import util.FileUtilities;

/**
 * Stores information about an individual class and provides static 
 * instantiation methods.
 */
public class ClassConf {

    private static final Log   log                  = LogFactory.getLog(ClassConf.class);

    /**
     * The data transfer object for the class.
     */
    private ClassDTO           class_dto;

    /**
     * The home directory for the course.
     */
    private File               home;

    /**
     * The location of the configuration relative to the class
     * home directory.
     */
    private File               classConfFile;
    /**
     * Flag set if the class has been successfully initialized.
     */
    private boolean            initialized          = false;

    /**
     * Flag set if the content has been loaded
     */
    private boolean            contentLoaded        = false;

    /**
     * The location of the tests relative to the class
     * home directory.
     */
    public static final String LOCAL_TESTS_DIRNAME  = "Local_Tests";

    /**
     * The name of the public html directory accessible through the student log
     * in.
     */
    public static final String PUBLIC_HTML_DIRNAME  = "Public_Html";
    /**
     * The location of the server configuration file relative to each class
     * home directory.
     */
    public static final String CLASS_CONF_FILENAME  = "Class.sys";

    /**
     * The name of the directory containing deployment descriptors relative to the
     * class home directory.
     * @see DeploymentDescriptor
     */
    public static final String DEPLOYMENT_DESCRIPTORS_DIR = "installed";

    public static final String ASSIGNMENT_LIST_NAME       = "assignments";
    public static final String QB_LIST_NAME               = "testbanks";

    /**
     * The amount of idle time since the assignments were loaded from the 
     * database after which a class will be unloaded from memory.
     */
    private static final long ASSIGNMENT_CACHE_LIVE_TIMEOUT = (long)-1;
    
    /**
     * The amount of idle time since the assignments were last used 
     * after which a loaded class will be unloaded from memory.
     */
    private static final long ASSIGNMENT_CACHE_ACTIVE_TIMEOUT = 10 * 60 * 1000;
    
    /**
     * The child classes of this class.
     */
    private List<ClassConf>     descendants = new ArrayList<ClassConf>();
    
    /**
     * The ancestors of this class.
     */
    private List<ClassConf>     ancestors = new ArrayList<ClassConf>();
    
    /**
     * Time stamp of when the content was loaded
     */
    private long contentLoadTimestamp = 0;
    
    /**
     * Time stamp of when the content was last accessed.
     */
    private long contentActiveTimestamp = 0;
    
    /**
     * The collection of assignments.
     */
    private ArrayList<Assignment>   assignments = null;
        
    /**
     * The lock for the assignment list.
     */
    private Object assignmentsLock = new Object();
    
    /**
     * The collection of testbanks.
     */
    private ArrayList<Testbank>     questionbanks = new ArrayList<Testbank>();
    
    /**
     * The deleted question banks are only tracked in memory and 
     * not persisted.
     */
    private List<Testbank>          deletedTestbanks = new LinkedList<Testbank>();
    
    /**
     * The list of deployment descriptors. This is populated by initialize.
     * @see #initialize
     */
    private List<DeploymentDescriptor> deploymentDescriptorsList;
    
    /**
     * Gets the class configuration from the SystemConfiguration.  This static
     * method allows other classes to acquire an instance of the class
     * configuration.
     * 
     * @param cdto description of the class 
     * @return the class configuration associated with the directory
     */
    public static ClassConf getClassConf(ClassDTO cdto)
    {
        // An instance registered in SystemConf is returned when there is one. A new instance is
        // not registered here, so two calls for an unregistered class give different objects.
        ClassConf cc = SystemConf.getClassConf(cdto);
        if(cc == null)
            cc = new ClassConf(cdto);
        
        return cc;
    }
    
    /**
     * Gets the DTO associated with this
     * @return the data transfer object.
     */
    public ClassDTO getClassDTO()
    {
        return class_dto;
    }
    
    public void setClassDTO(ClassDTO cdto){
    	class_dto = cdto;
    }
    
    /**
     * Construct the class configuration object for the specified class.
     * @param ds the dto for the class
     */
    private ClassConf(ClassDTO ds)
    {
        this.class_dto = ds;        
    }

    /**
     * Check to see if the directory structure is in place 
     * for the course 
     * @return true if all directories exist
     */
    private boolean isFileSpecValid()
    {
        boolean valid = false;
        valid = home.exists();
        valid = valid && getTestsDir().exists();
        valid = valid && getPublicHtmlDir().exists();
        valid = valid && (new File(home, DEPLOYMENT_DESCRIPTORS_DIR)).exists();
        
        return valid;
    }
    
    /**
     * Create the directory structure for a course
     */
    private void createFileSpec(File home)
    {
        home.mkdir();
        (new File(home, LOCAL_TESTS_DIRNAME)).mkdir();
        (new File(home, DEPLOYMENT_DESCRIPTORS_DIR)).mkdir();
        (new File(home, PUBLIC_HTML_DIRNAME)).mkdir();        
    }
    
    public void initialize()
    {
        this.home = getHomeDir();
        if(home == null)
        {
            log.error("Could not create file spec for class: " + this.getClassName());
        }
        
        classConfFile = new File(home, CLASS_CONF_FILENAME);
                
        // load deployment descriptors
        deploymentDescriptorsList = new LinkedList<DeploymentDescriptor>();
        
        File[] ddFiles;
        // listFiles returns null when the installed directory is missing or not a directory, and
        // then no descriptors are loaded.
        if ( (ddFiles = (new File(home, DEPLOYMENT_DESCRIPTORS_DIR)).listFiles() ) != null) {
            // at this point, try to load the deployment descriptors if they exist

                for (int i = 0; i < ddFiles.length; i ++) {
                    // A file that fails to load is logged and skipped, so one bad descriptor does
                    // not stop the others or initialization.
                    try {
                        InputStream in = new FileInputStream(ddFiles[i]);
                        try {
                            DeploymentDescriptor d = new DeploymentDescriptor(in);
                            deploymentDescriptorsList.add(d);
                            d.setSourceFile(ddFiles[i]);
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        String message = "Error loading the course module index " + ddFiles[i] + ": " + e.getMessage();
                        log.error(message);
                    }
                }
        }        
        
        initialized = true;
    }

    public boolean isInitialized()
    {
        return initialized;
    }
    
    /**
     * Whether the content is currently loaded
     * @return true if the content is loaded
     */
    private synchronized boolean isContentLoaded(){
    	synchronized(assignmentsLock){
    		return contentLoaded;
    	}
    }
    
    /**
     * Sets the flag indicating whether content is loaded
     * @param value
     */
    private synchronized void setContentLoaded(boolean value){
    	synchronized(assignmentsLock){
    		contentLoaded = value;
    		if(value){
    			this.contentLoadTimestamp = System.currentTimeMillis();
    			this.contentActiveTimestamp = System.currentTimeMillis();
    		}else{
    			//the timestamps are not required for unloaded content
    			this.contentLoadTimestamp = 0;
    			this.contentActiveTimestamp = 0;
    		}
    	}
    }
    
    /**
     * Loads the content, loading the parent's content first if it
     * has not been loaded yet.
     * @throws AssignmentSaveException 
     */
    private synchronized void loadContent() throws AssignmentSaveException{
    	// Every method that reads or changes the cache holds both the object monitor and
    	// assignmentsLock, in that order. Any new method touching assignments, contentLoaded or
    	// the timestamps should take them the same way.
    	synchronized(assignmentsLock){	    	
	    	try {
				//make sure assignments structure has been created
		    	if(assignments == null){
		    		assignments = new ArrayList<Assignment>();
		    	}
		    	
		    	//check if parent loaded
		    	ClassConf parentCC = SystemConf.getClassConf(class_dto.getParent());
	
	    		//load the parent first
	    		if(parentCC != null && !parentCC.isContentLoaded()){
	    			// The parent is loaded before this class so that loadAssignmentsFromDb sees
	    			// the parent as loaded and can share its content objects. The parent's
	    			// loadContent runs while this class's monitor and assignmentsLock are held, so
	    			// locks are always taken child first, then parent.
	    			parentCC.loadContent();
	    		}
	    		
	    		this.loadContentFromDb();
	    	} catch (Exception e) {
				//a failed load leaves no partial list behind
				assignments = null;
				throw new AssignmentSaveException(e, MessageUtils.getMessage("ClassConf.Error.LoadingClassContent") + getClassName());
			}
    	}
    }
    
    /**
     * Actually loads the content from the database.
     * @throws AssignmentSaveException 
     */
    private synchronized void loadContentFromDb() throws AssignmentSaveException {
    	synchronized(this.assignmentsLock){
			try {
				this.loadQuestionBanksFromDb();
			} catch (Exception e) {
				log.error("Problem loading questions for "+ getClassName());
				log.error(e.getMessage());
				throw new AssignmentSaveException(e, MessageUtils.getMessage("ClassConf.Error.LoadingQuestions", 
																					new Object[]{getClassName()}));
			}		
	    	
	    	try {
				this.loadAssignmentsFromDb();
			} catch (Exception e) {
				log.error("Problem loading assignments for "+ getClassName());
				log.error(e.getCause());
				throw new AssignmentSaveException(e, MessageUtils.getMessage("ClassConf.Error.LoadingAsignments", 
																					new Object[]{getClassName()}));
			}
			
			// The loaded flag and timestamps are set only after both question banks and
			// assignments have loaded without error.
			setContentLoaded(true);
    	}
    }

    /**
     * Load the question banks from the database.  Currently does nothing.
     */
    private synchronized void loadQuestionBanksFromDb()
    {
    }
    
    /**
     * Load the assignments from the database
     * @throws AssignmentSaveException 
     */
    @SuppressWarnings("unchecked")
	private synchronized void loadAssignmentsFromDb() throws AssignmentSaveException
    {
    	synchronized(this.assignmentsLock){
	    	if(log.isDebugEnabled()){log.debug("Loading assignments for: " + getClassName());}
	    	
	    	ClassConf parentCC = SystemConf.getClassConf(class_dto.getParent());
	    	
	    	boolean parentLoaded = (parentCC != null && parentCC.isContentLoaded());
	    	
	    	try {    	
	    		IAssignmentClassServiceProvider service = ServiceFactory.assignmentClassService();
				List<AssignmentClassDTO> dtoList = service.findByClassId(this.getClassDTO().getCid());
				
				// Rewrites the stored order ids so they run 0, 1, 2, … in list order, updating
				// both the database row and the DTO. For example, stored ids 0, 2, 5 become 0, 1,
				// 2. The index-based methods (moveAssignment, getAssignment(int), addAssignment)
				// rely on an assignment's order id equalling its position in the list.
				long index = 0;
				for(AssignmentClassDTO assignmentClassDTO : dtoList ){
					// keep the stored order ids consecutive
					if( index != assignmentClassDTO.getOrderId() ) {
						service.updateOrderId(assignmentClassDTO.getId(), index);
						assignmentClassDTO.setOrderId(index);
					}
					index ++;
					
					Assignment assignment = null;
					
					//if parent is loaded the parent will store an assignment 
					//and this child class will use the same AssignmentContent object
					//as an assignment
					if(parentLoaded){
						// When the parent's content is already in memory, the child wraps the
						// parent's AssignmentContent object instead of building its own. Changes
						// to shared content are then seen by both classes. Only class-level
						// properties come from this class's assignmentClass record.
						Assignment parentAssignment = parentCC.getAssignmentByContentId(assignmentClassDTO.getAssignmentDTO().getId() );
						if(parentAssignment != null){
							assignment = new Assignment(this.getClassDTO(), parentAssignment.getContent());
						}
					}
					
					if(assignment == null){
						//create the Assignment object that will store the content
						assignment = new Assignment(this.getClassDTO(), new AssignmentContent(assignmentClassDTO.getAssignmentDTO()));
					}
					
					//set up assignment with properties in the assignmentClassDTO record
					getAssignments().add(assignment.loadFromDb(assignmentClassDTO));
				}
			} catch ( Exception e) {
				e.printStackTrace();
				throw new AssignmentSaveException(e, MessageUtils.getMessage("ClassConf.Error.LoadingAsignments", 
																					new Object[]{getClassName()}));
			}	        	            
    	}
    }
    
    /**
     * Gets the parent Classconf
     * @return the parent class configuration or null
     */
    public ClassConf getParent(){
        return SystemConf.getClassConf(this.getClassDTO().getParent());    	
    }
    
    /**
     * Is childClass a child of this class taking into account any number
     * of levels in between (eg. Child -> Parent1 -> Parent2 -> This)
     * @param childClass
     * @return true if this class is an ancestor of childClass
     */
    public boolean isParentOf(ClassConf childClass){
    	ClassConf parent = null; 
    	boolean result = false;
    	
    	ClassConf child = childClass;
    	
    	// Walks up the parent chain from childClass and stops at the top. For Child -> P1 -> P2 ->
    	// This, it checks P1, then P2, then This and returns true. A class is never its own parent
    	// here, because the walk starts at childClass's parent.
    	while( (parent = child.getParent()) != null ){
    		if(this == parent){
    			result = true;
    			break;
    		}
    		
    		child = parent;
    	}
    	
    	return result;
    }
    
    /**
     * Gets all the classes that are ancestors to this class.
     * @return the ancestors
     */
    public List<ClassConf> getClassAncestors()
    {
    	List<ClassDTO> dto_list = SystemConf.getClassAncestors(this.class_dto);    		

    	ancestors = SystemConf.getClassConfs(dto_list);
    	
    	return ancestors;
    }
    
    /**
     * Gets all the classes that are children to this class.
     * @return a copy of the descendants list
     */
    public List<ClassConf> getClassDescendents()
    {
    	if (hasClassDescendents())
    	{
	    	List<ClassDTO> dto_list = SystemConf.getClassDescendants(this.class_dto);
	    	descendants = SystemConf.getClassConfs(dto_list);
    	}
    	// With no descendants, the previously stored list is copied without asking SystemConf.
    	// Callers get their own copy and may change it.
    	return new ArrayList<ClassConf>(descendants);
    }
    
    /**
     * Determines whether or not this class has any descendents.
     * @return true if the class has any 
     */
    public boolean hasClassDescendents()
    {
    	
    	// Only classes that are keys in the dependency table have descendants.
    	Map<Long, LinkedList<Long>> tree = ClassRelationshipManager.getClassDependencyTable();
    	return (tree.containsKey(this.class_dto.getCid()));
    }
    
    /**
     * Returns true if the receiver has any ancestors.
     * @return true if there is a parent class
     */
    public boolean hasClassAncestors()
    {
    	if (this.getParent() != null){
    		return true;
    	}
    	
		return false;
    }
    
    /*
     * Gets a list of all the assignment names in this class.
     */
    public ArrayList<String> getAssignmentNames()
    {
    	ArrayList<String> asgn_names = new ArrayList<String>();
    	
    	int i=0;    	
    	List<Assignment> list = new ArrayList<Assignment>();
    	for(Assignment asgn : this.getAssignments(list))
    	{
    		asgn_names.add(i++, asgn.getName());
    	}
    	return asgn_names;
    }

   /*
    * Gets a list of LabelValueBeans that contain the
    * name and assignment class ids of all the assignments in this class.  Skips inherited
    * assignments.
    */
    public List<LabelValueBean> getLocalAssignmentBeans()
    {
    	ArrayList<LabelValueBean> asgn_beans = new ArrayList<LabelValueBean>();
    	
    	List<Assignment> list = new ArrayList<Assignment>();
    	for(Assignment asgn : this.getAssignments(list))
    	{
    		if (!asgn.isInherited())
    		{
    			asgn_beans.add(new LabelValueBean(asgn.getName(), String.valueOf(asgn.getAssignmentClassId())));
    		}
    	}    	
    	return asgn_beans;
    }

    /*
     * Gets a list of LabelValueBeans for the top question groups created by
     * this class or its ancestors.
     */
     public List<LabelValueBean> getQuestionGroupBeans()
     {    	
 		try {
			// Top groups whose creator is this class or any of its ancestors. An empty list is
			// returned when the service fails.
			return ServiceFactory.questionGroupService().getTopGroupBeansByCreator(SystemConf.getClassAncestorIds(this.getClassDTO()));
		} catch (ServiceProviderException e) {
			e.printStackTrace();
			return new ArrayList<LabelValueBean>();
		}
     }
     
    /**
     * Get a list containing the assignment class ids. 
     * @return the assignment class ids
     */
    public ArrayList<Long> getAssignmentClassIdList() {
    	ArrayList<Long> asgn_ids = new ArrayList<Long>();
    	
    	List<Assignment> list = new ArrayList<Assignment>();
    	for(Assignment asgn : this.getAssignments(list))
    	{
    		asgn_ids.add(asgn.getAssignmentClassId());
    	}
    	return asgn_ids;
    }
    
    /**
     * Get a list containing the assignment ids from the content table
     * @return the assignment content ids
     */
    public ArrayList<Long> getAssignmentContentIdList() {
    	ArrayList<Long> asgn_ids = new ArrayList<Long>();
    	
    	List<Assignment> list = new ArrayList<Assignment>();
    	for(Assignment asgn : this.getAssignments(list))
    	{
    		asgn_ids.add(asgn.getAssignmentContentId());
    	}
    	return asgn_ids;
    }
    
    /**
     * Get an array containing the assignment class ids.
     * @return the assignment class ids
     */
    public Long[] getAssignmentClassIdArray() {
    	Long[] array = new Long[0];
    	return this.getAssignmentClassIdList().toArray(array);
    }
    
    /**
     * Gather the assignmentIds for all assignments that are currently
     * active.
     * @return the assignment class ids of the active assignments
     */
    public List<Long> getCurrentAssignmentIds() {
    	ArrayList<Long> list = new ArrayList<Long>();
    	List<Assignment> assignmentList = new ArrayList<Assignment>();
    	Date d, now = new Date();
    	
    	for(Assignment asgn : this.getAssignments(assignmentList))
    	{
    		// UNSET assignments are never current. A null start or end counts as open-ended. Both
    		// comparisons are strict, so at exactly the start or end instant the assignment is not
    		// current.
    		if (asgn.getMode() != Assignment.Mode.UNSET && 
    				((d = asgn.getStart()) == null || d.before(now)) &&
    				((d = asgn.getEnd()) == null || d.after(now))) {
    			list.add(asgn.getAssignmentClassId());
    		}
    	}
    	return list;
    }
    
    /**
     * Gets the assignment with the given AssignmentDTO
     * @param asgn_dto
     * @return Assignment
     */
    public Assignment getAssignment(AssignmentDTO asgn_dto)
    {
    	//the id of the dto is the id in the content table
    	Assignment asgn = this.getAssignmentByContentId(asgn_dto.getId());
    	return asgn;
    }
    
    /* returns the assignment with the matching name, or null */
    public Assignment getAssignmentByName(String name)
    {
    	List<Assignment> list = new ArrayList<Assignment>();
    	for(Assignment asgn : this.getAssignments(list))
    	{
    		// Has a side effect: any assignment with a null name is renamed "NO_NAME" in memory,
    		// so a search for "NO_NAME" finds it.
    		if(asgn.getName()==null) asgn.setName("NO_NAME");
    		if (asgn.getName().equals(name))
    			return asgn;
    			
    	}
    	return null;
    }

    /**
     * Retrieves an assignment using the assignment id from the assignment/assignmentContent table.
     * If content is loaded it retrieves from cached content otherwise it retrieves from the 
     * database.
     * @param id - the assignmentContent id
     * @return matching assignment or null
     */
    public Assignment getAssignmentByContentId(long id)
    {
    	// When content is not loaded, the assignment is read from the database and a new object is
    	// built on every call. That object is not added to the cache, so two calls return
    	// different instances.
    	if(isContentLoaded()){
	    	List<Assignment> list = new ArrayList<Assignment>();
	    	for(Assignment asgn : this.getAssignments(list))
	    	{
	    		if (asgn.getAssignmentContentId()==id)
	    			return asgn;
	    	}   
    	}else{
    		//fetch assignment without loading all content
    		return loadAssignmentByContentId(id);
    	}
    	
    	return null;
    }
    
    /**
     * Loads one assignment from the database
     * @param id - assignmentContent id
     * @return the assignment or null
     */
    private Assignment loadAssignmentByContentId(long id){
    	if(log.isDebugEnabled()){log.debug("Loading assignment #" + id +" for: " + getClassName());}
    	
    	ClassConf parentCC = SystemConf.getClassConf(class_dto.getParent());
    	
    	boolean parentLoaded = (parentCC != null && parentCC.isContentLoaded());
    	
    	try {
    		AssignmentDTO assignmentDTO = ServiceFactory.assignmentService().findById(id);
    				
			AssignmentClassDTO assignmentClassDTO = ServiceFactory.assignmentClassService().findByClassAndAssignmentId(this.getClassId(), id);
			
			// Returns null when this class has no assignmentClass row for the content id. Any
			// exception while loading is thrown on as an IllegalStateException, after printing its trace.
			if(assignmentClassDTO == null){
				//if there isn't an assignmentClass record then the current class doesn't own that assignment
				return null;
			}
			
			Assignment assignment = null;
			
			//if parent is loaded the parent will store an assignment 
			//and this child class will use the same AssignmentContent object
			//as an assignment
			if(parentLoaded){
				Assignment parentAssignment = parentCC.getAssignmentByContentId(id);
				if(parentAssignment != null){
					assignment = new Assignment(this.getClassDTO(), parentAssignment.getContent());
				}
			}
			
			if(assignment == null){
				//create the Assignment object that will store the content
				assignment = new Assignment(this.getClassDTO(), new AssignmentContent(assignmentDTO));
			}
			
			//set up assignment with properties in the assignmentClassDTO record
			return assignment.loadFromDb(assignmentClassDTO);
		} catch ( Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
    }
    
    public Assignment getAssignmentByAssignmentClassId(long id)
    {
    	List<Assignment> list = new ArrayList<Assignment>();
    	for(Assignment asgn : this.getAssignments(list))
    	{
    		if (asgn.getAssignmentClassId()==id)
    			return asgn;
    	}   
    	return null;
    }    
    
    /**
     * Unloads any expired content.  Currently does nothing.
     */
    private synchronized void unloadExpiredContent(){
    }
    
    /**
     * Unloads the content if it has not been accessed within the 
     * active timeout.
     */
    public synchronized void unloadInactiveContent(){
    	synchronized(assignmentsLock){    	
    		long deltaActive = System.currentTimeMillis() - this.contentActiveTimestamp;
        	// Content is unloaded once more than 600000 ms (10 minutes) have passed since its last
        	// use through getAssignments. While unloaded, the timestamps are 0, but the
        	// isContentLoaded check keeps that from counting as idle.
        	if(isContentLoaded() && deltaActive > ASSIGNMENT_CACHE_ACTIVE_TIMEOUT)
        	{
        		unloadContent();
        	}
    	}
    }
    
    /**
     * Unloads the content from memory.
     */
    public synchronized void unloadContent(){
    	synchronized(assignmentsLock){
			if (isContentLoaded() && assignments!=null)     			
			{
				assignments.clear();
				assignments = null;
				this.setContentLoaded(false);
			}
    	}//end synchronized
    }
    
    /**
     * Gets the list of assignments, loading the content if needed.
     * @return the assignment list
     */
    private synchronized List<Assignment> getAssignments()
    {
    	synchronized(assignmentsLock){
	    	ClassConf.this.unloadExpiredContent();
	        
	    	// Content is loaded only while the list is null. A failed load leaves the list null
	    	// and contentLoaded false, and the error is thrown on, so the next call tries again.
	    	// Each call counts as activity and delays unloading.
	    	if (assignments==null)
	    	{
	    	    try {
					this.loadContent();
				} catch (AssignmentSaveException e) {
					e.printStackTrace();
					throw new IllegalStateException(e);
				}	            
	    	}
	    	contentActiveTimestamp = System.currentTimeMillis();
	        return assignments;
    	}
    }
    
    /** 
     * adds all the assignments from this class to the provided list
     * @param list
     * @return the given list
     */
    public synchronized List<Assignment> getAssignments(List<Assignment> list){
    	// Callers get a copy of the cached list, so iterating it is unaffected by later adds,
    	// removes or unloading.
    	list.addAll(this.getAssignments());
    	return list;
    }
    
    /** 
     * retrieve a single assignment given an index
     * @param i
     * @return the assignment or null if the index is out of range
     */
    public Assignment getAssignment(int i){
    	List<Assignment> list = new ArrayList<Assignment>();
    	this.getAssignments(list);
    	
    	if(i >= 0 && i < list.size()){
    		return list.get(i);
    	}
    	
    	return null;
    }
    
    /**
     * Does this class own an assignment with the given id?
     */
    public boolean containsAssignment(Assignment a){
    	Assignment matching = this.getAssignmentByAssignmentClassId(a.getAssignmentClassId());
    	if( matching != null){ return true; }
    	return false;
    }
    
    /**
     * Is this assignment inherited by this class ?
     * @param assignmentClassId
     * @return true if inherited
     */
    public boolean isInheritedAssignment(long assignmentClassId){
    	// The id must belong to an assignment of this class.
    	return this.getAssignmentByAssignmentClassId(assignmentClassId).isInherited();
    }
    
    /**
     * Is this assignment inherited by this class ?
     * @param asgn
     * @return true if inherited
     */
    public boolean isInheritedAssignment(Assignment asgn){
    	return asgn.isInherited();
    }
    
    /**
     * Is this testbank inherited by this class ?
     */
    public boolean isInheritedTestbank(String name){
    	return this.isInheritedTestbank( this.getTestbank(name) );    	
    }
    
    /**
     * Is this testbank inherited by this class ?
     */
    public boolean isInheritedTestbank(Testbank tb){
    	// Ownership is compared by identity, so a testbank owned by another ClassConf instance
    	// counts as inherited.
    	if( tb.getOwner() != this){
    		return true;
    	}        
    	return false;
    }
    
    /**
     * Returns the index of assignment which has a matching id
     * @param id
     * @return index or -1 if no assignment has a matching id
     */
    public int getAssignmentIndexByAssignmentClassId(Long id){    	
    	return this.getAssignmentClassIdList().indexOf(id);
    }
    
    /**
     * Returns the index of assignment which has a matching content id
     * @param id
     * @return index or -1 if no assignment has a matching id
     */
    public int getAssignmentIndexByAssignmentContentId(Long id){
    	return this.getAssignmentContentIdList().indexOf(id);
    }    
    
    /**
     * Gets the size of the internal assignments collection.  If the 
     * content is loaded then this is a fast collection size check.
     * Otherwise, it will retrieve the size of the collection from 
     * the database without fully loading the class.
     * @return the number of assignments
     */
    public synchronized int getAssignmentsSize(){
    	synchronized(assignmentsLock){
    		// Uses the cache when loaded. Otherwise it counts rows in the database without loading
    		// content, and throws if the count fails.
    		if(isContentLoaded()){
    			return getAssignments().size();
    		}else{
				try {
					IAssignmentClassServiceProvider service = ServiceFactory.assignmentClassService();
					return service.getCountByClassId(this.getClassDTO().getCid());
				} catch (ServiceProviderException e) {
					e.printStackTrace();
					throw new IllegalStateException(e);
				}
				
    		}
    	}
    }

    private Assignment addAssignmentToCollection(Assignment assignment, int index) {
    	// Only an already loaded cache is changed. An index outside 0..size-1 appends.
    	if (assignments != null) {
    		synchronized (assignmentsLock) {
	    		if(index >= 0 && index < assignments.size()) 
	    			assignments.add(index, assignment);
	    		else {
	    			assignments.add(assignment);
	    		}
    		}
    	}
    	return assignment;
    }
    
    private Assignment removeAssignmentFromCollection(Assignment assignment) {
    	if (assignments != null) {
    		synchronized (assignmentsLock) {
    			assignments.remove(assignment);
    		}
    	}
    	
    	return assignment;
    }
    
    private Assignment removeAssignmentFromCollection(int index) {
    	if (assignments != null) {
    		synchronized (assignmentsLock) {
    			return assignments.remove(index);
    		}
    	} else {
    		return null;
    	}
    }

    /**
     * Removes the given assignment from this class and its descendants.  If the 
     * assignment is in the class gradebook and test records are not to be deleted,
     * the assignment is kept.
     * @param assignmentDTO
     * @param deleteTestRecords
     * @return true if the assignment was removed everywhere
     */
    public synchronized boolean removeAssignment(AssignmentDTO assignmentDTO, boolean deleteTestRecords) throws AssignmentSaveException
    {
    	boolean allDeleted = true;
    	// A null DTO, or an assignment this class does not have, counts as already removed.
    	if(assignmentDTO == null){ return true; }
    	
    	Assignment assignment = this.getAssignmentByContentId(assignmentDTO.getId());
    	if(assignment == null){ return true; }
    	
    	ServiceFactory.beginTransaction();
    	try {
	    	if (!assignment.isInClassGradebook() || deleteTestRecords)
	    	{
	    		/* cancel any deferred grading of the same assignment */
	            this.stopForceGradeMonitoringFor(assignment);
	    		
				/* Run for all descendents */
	    		for (ClassConf child : this.getClassDescendents())
	    		{
	    			// Children are always told not to delete test records. A child whose copy is
	    			// in its gradebook therefore keeps it and reports false, which clears
	    			// allDeleted.
	    			allDeleted &= child.removeAssignment(assignmentDTO, false);
	    		}
	    		
	    		IAssignmentClassServiceProvider service = ServiceFactory.assignmentClassService();
	    		
	    		// A count of 1 means this class's record is the last one pointing at the content.
	    		// Any child that kept its copy leaves the count above 1.
	    		int count = service.getCountByAssignmentId(assignment.getContentId());
	    		//this assignmentClass should be the only one left referencing the assignment
	    		allDeleted &= count == 1;
	    		
	        	// Content is deleted only when no other class still uses it and this class owns
	        	// it. In every other case only this class's record goes, leaving shared content
	        	// for its owner or for remaining children.
	        	if (allDeleted && !this.isInheritedAssignment(assignment) )
	        	{
	        		this.removeAssignmentReferences(assignment.getContentId());
		    		assignment.deleteWithContent();
	        	}
	        	else
	        	{
	            	this.removeAssignmentReferences(assignment.getContentId());
	            	assignment.delete(deleteTestRecords);
	            }	    		
	    		
	        	// After the record leaves the list, the following order ids are shifted up by one
	        	// to keep them consecutive. For example, removing the assignment at 2 turns 3, 4
	        	// into 2, 3.
	        	removeAssignmentFromCollection(assignment);
	        	
	            /* adjust all the order codes of the following assignments */
	        	switchAssignmentsUp(assignment.getOrderId()+1);
			} else {
	    		// A gradebook assignment is kept when test records are to be preserved. An
	    		// inherited one is cut loose from its parent, so it stays in this class on its
	    		// own. The method then reports that not everything was removed.
	    		if (this.isInheritedAssignment(assignment))
	    		{
					assignment.updateParentId(null);
	    		}
				allDeleted = false;
	    	}
	    	
			ServiceFactory.commitTransaction();
	    	
	    	return allDeleted;
    	}
    	catch (Exception e)
    	{
    		ServiceFactory.rollbackTransaction();
    		throw new AssignmentSaveException( e, e.getMessage() );
    	}
    }
    
    /** 
     * Removes all the references to an assignment when that assignment
     * is deleted.  Currently this only checks the advanced policy
     * to see if it references the given assignment. 
     * 
     * @param referencedAssignmentId id of the assignment that is being removed
     * @throws Exception if this doesn't succeed 
     */
    private synchronized void removeAssignmentReferences(long referencedAssignmentId) throws Exception{
    	synchronized(this.assignmentsLock){
    		// With content in memory, the policies are removed from each cached assignment.
    		// Otherwise the matching policy rows for this class are deleted directly in the
    		// database.
    		if(this.isContentLoaded()){
	    		Iterator<Assignment> iter = this.getAssignments().iterator();
	    		while(iter.hasNext()){
	    			Assignment each = iter.next();
	    			each.deleteAdvancedPoliciesByContentId(referencedAssignmentId);	
	    		}
    		}else{
    			//content hasn't been loaded so we need to delete records
    			//from the database
    			ServiceFactory.beginTransaction();
    			try {
    				ServiceFactory.assignmentAdvancedPolicyService().deleteRecordsByAssignmentIdInClass(this.getClassDTO().getCid(), referencedAssignmentId);
					ServiceFactory.commitTransaction();
				} catch (Exception e) {
					ServiceFactory.rollbackTransaction();
					throw new Exception(e);
				}
    		}
    	}
    }
    
    /**
     * cancel any deferred grading of the same assignment 
     */
    private void stopForceGradeMonitoringFor(Assignment assignment){
    	// A grading run already in progress is interrupted. One that is only scheduled is
    	// cancelled instead.
    	ForceGradeMonitor monitor = ForceGradeMonitor.getForceGradeMonitor();
        if (monitor.isAssignmentMonitored(assignment))
        {
     	   /* if there is a thread currently grading the assignment, it must be interrupted */
     	   if (monitor.isGrading(assignment))
     		   monitor.interruptGrading(assignment);
     	   else
     		   monitor.cancelScheduledGrading(assignment);
        }
    }
        
    /**
     * Moves the given assignment to the new index.  Performs a bidirectional
     * switch of the order id for all records between moveFrom and moveTo.
     * @param moveFrom
     * @param moveTo
     * @throws AssignmentSaveException 
     */
    public synchronized void moveAssignment(int moveFrom, int moveTo) throws AssignmentSaveException
    {
    	Assignment a = null;
    	ServiceFactory.beginTransaction();
    	try{
    		// Two shifts happen before the moved record is rewritten. Up from moveFrom+1 closes
    		// the gap left by the moved assignment, and down from moveTo opens its new slot. For
    		// example, with order ids 0..4, moving 1 to 3: up from 2 gives A2=1, A3=2, A4=3. Down
    		// from 3 gives A4=4. A1 is then set to 3. The result is A0, A2, A3, A1, A4 with ids
    		// 0..4. The moved record's own id may be shifted too, but it is overwritten
    		// afterwards.
    		//load the content so the moved assignment is in the collection
    		this.getAssignments();
    		this.switchAssignmentsUp(moveFrom+1);
    		this.switchAssignmentsDown(moveTo);
    			    	
	    	//remove the assignment from collection
	    	a = removeAssignmentFromCollection(moveFrom);
	    	//change the order id
			a.updateOrderId(moveTo);
			//add back to collection at new position
			addAssignmentToCollection(a, moveTo);	    	
    	
    		ServiceFactory.commitTransaction();    	
    	}catch(Exception e){
    		ServiceFactory.rollbackTransaction();
    		
    		//restore the previous position in the collection
    		if (a != null) {
				removeAssignmentFromCollection(a);
				// Puts the assignment back at moveFrom in the in-memory list, undoing the remove and
				// add above after the database changes are rolled back.
				addAssignmentToCollection(a, moveFrom);
    		}
    		
    		throw new AssignmentSaveException(e, MessageUtils.getMessage("ClassConf.Error.MovingAssignment"));
    	}
    }
    
    /**
     * Shifts the order ids of all records within the assignmentClasses collection
     * from fromIndex to the end of the list.
     * 
     * @param fromIndex
     * @throws AssignmentSaveException
     */
    private synchronized void switchAssignmentsUp(long fromIndex) throws Exception
    {
    	ServiceFactory.beginTransaction();
    	try{
    		ServiceFactory.assignmentClassService().switchOrderIdUp(this.getClassDTO().getCid(), fromIndex);
    		
    		ServiceFactory.commitTransaction();
    	} catch (Exception e) {
    		ServiceFactory.rollbackTransaction();
    		throw new AssignmentSaveException(e, MessageUtils.getMessage("ClassConf.Error.ReorderingAssignments"));
    	}    	
    }
    
    /**
     * Shifts the order ids of all records within the assignmentClasses collection
     * from fromIndex to the end of the list.
     * 
     * @param fromIndex
     * @throws AssignmentSaveException
     */
    private synchronized void switchAssignmentsDown(long fromIndex) throws Exception
    {
    	ServiceFactory.beginTransaction();
    	try {
    		ServiceFactory.assignmentClassService().switchOrderIdDown(this.getClassDTO().getCid(), fromIndex);
    		ServiceFactory.commitTransaction();
    	} catch (Exception e) {
    		ServiceFactory.rollbackTransaction();
    		throw new AssignmentSaveException(e, MessageUtils.getMessage("ClassConf.Error.ReorderingAssignments"));
    	}
    }

    /**
	 * Add the assignment to the database tables.  If it is a new assignment it is persisted
	 * with its content.  If it is inherited then only the class relationship is persisted.
	 * 
	 * @param index position of the assignment, or a negative value to append
	 * @param assignment Assignment to add
	 * @param addToDescendents whether to clone the assignment to the child classes
	 * @throws AssignmentSaveException 
	 */
    public synchronized void addAssignment(int index, Assignment assignment, boolean addToDescendents) throws AssignmentSaveException
    {
    	ServiceFactory.beginTransaction();
    	try {
	    	// The size is taken before the new record is written, so it is also the append
	    	// position. For example, with size 4, index 2 gives order id 2, while index -1 or 7
	    	// gives order id 4.
	    	int size = getAssignmentsSize();
	    	//If an index is specified put the assignment in that slot
	    	if(index >= 0 && index < size)
	    		assignment.setOrderId(index);
	    	//Otherwise add to end of the list	    	
	    	else
	    		assignment.setOrderId(size);
	    	
	    	//move all the assignments after the new assignment's position down by one
	    	switchAssignmentsDown(assignment.getOrderId());

	    	// An inherited assignment shares content that already exists, so only its class
	    	// relationship is written. A local assignment also writes its content.
	    	if(assignment.isInherited()){
	    		assignment.makePersistent();
	    	}else{
	    		assignment.makePersistentWithContent();
	    	}

	    	if (addToDescendents)
	    	{
	    		cloneAssignmentToDescendents(assignment);
	    	}
			
			ServiceFactory.commitTransaction();    
		} catch (Exception e) {
			ServiceFactory.rollbackTransaction();
			throw new AssignmentSaveException(e, e.getMessage());
		}

    	// Runs only after the commit, so a failed add never reaches the cache. It uses the
    	// caller's index, which follows the same rule as the order id: an out-of-range index
    	// appends. When content is not loaded, nothing is cached and the next load reads the new
    	// row.
    	addAssignmentToCollection(assignment, index);
    }

	/**
	 * Add the assignment to the end of the list.
	 * 
	 * @param assignment Assignment to add
	 * @param addToDescendents whether to clone the assignment to the child classes
	 * @throws AssignmentSaveException 
	 */
    public void addAssignment(Assignment assignment, boolean addToDescendents) throws AssignmentSaveException
    {
    	addAssignment(-1, assignment, addToDescendents);
    }
    
   /**
    * Makes copies of the given Assignment in all the receivers
    * descendants.
    * @param assignment
    */
    private void cloneAssignmentToDescendents(Assignment assignment) throws AssignmentSaveException
    {
    	ServiceFactory.beginTransaction();
    	try {
	    	for (ClassConf child : this.getClassDescendents())
	    	{
	    		// Each child is given false, so this loop is the only place that creates copies
	    		// for this class's descendants.
	    		child.addAssignment(assignment.cloneAsChild(child.getClassDTO()), false);
	    	}
	    	ServiceFactory.commitTransaction();
		} catch (Exception e) {
			ServiceFactory.rollbackTransaction();
			throw new AssignmentSaveException(e, e.getMessage());
		}
    }

    
    /**
     * Updates all assignments of this class in the given child class.
     * @param child
     * @throws AssignmentSaveException 
     */
    public synchronized void updateAssignmentsInDescendent(ClassConf child) throws AssignmentSaveException
    {
    	ServiceFactory.beginTransaction();
    	try {
			List<Assignment> list = new ArrayList<Assignment>();
			for(Assignment assignment : this.getAssignments(list))
			{
				// update each assignment in the current classConf
				child.updateAssignment(assignment, false);			
			}		
			ServiceFactory.commitTransaction();
		} catch (Exception e) {
			ServiceFactory.rollbackTransaction();
			throw new AssignmentSaveException(e, e.getMessage());
		}
    }
	
    /**
     * Updates the matching assignment in this class, or adds it if it is missing.
     * @param assignmentFrom
     * @param updateDescendents
     * @throws AssignmentSaveException
     */
    public void updateAssignment(Assignment assignmentFrom, boolean updateDescendents) throws AssignmentSaveException
    {
    	//match by content id
    	Assignment assignmentTo = this.getAssignmentByContentId(assignmentFrom.getContentId());
		
    	ServiceFactory.beginTransaction();
    	try
    	{
    		if(assignmentTo == null){//if the update assignment isn't here
	    		//if the assignment is in this class then add it to index 0
	    		if( isAssignmentInClass(assignmentFrom)  ) {
	    			// The assignment belongs to this class but is missing from it, so it is added
	    			// back at position 0, shifting all others down by one.
	    			addAssignment(0, assignmentFrom, updateDescendents);
	    		} else if (assignmentFrom.getClassConf().isParentOf(this)){
	    			//if its an ancestor then clone it to this class
					addAssignment(assignmentFrom.cloneAsChild(this.getClassDTO()), updateDescendents);
	    		}
    		}else{//else if the update assignment is in this class
    			//if its not inherited then just update it here
    			if(!assignmentTo.isInherited()){
    				// A local assignment takes both properties and content from the source.
    				assignmentTo.updateWithContentFrom(assignmentFrom);
    			}else{
    				if( isAssignmentInClass(assignmentFrom)  ) {
		    			// For an inherited assignment and a source from this same class, only the
		    			// class-level properties are copied and the content stays shared.
		    			assignmentTo.updateFrom(assignmentFrom);
		    		}
		    		else {
		    			// For an inherited assignment and a source from an ancestor, the
		    			// ancestor's content object is adopted and only the relationship row is
		    			// saved.
		    			assignmentTo.setContent(assignmentFrom.getContent());
		    			assignmentTo.persistAssignmentClass();
		    		}
    			}
    			
    			// Descendants are updated only when the assignment already existed here. The add
    			// paths above handle descendants through updateDescendents.
    			updateAssignmentInDescendents(assignmentTo);
    		}
    		
    		ServiceFactory.commitTransaction();
    		
    	} catch (Exception e){
    		ServiceFactory.rollbackTransaction();
    		throw new AssignmentSaveException(e, e.getMessage());
    	}
    }
    
    /**
     * Compares the ids of the two class.
     * If they have the same id then its the same class.
     * @param assignment
     * @return true if the assignment belongs to this class
     */
    private boolean isAssignmentInClass(Assignment assignment){
    	if( this.getClassDTO().getCid() == assignment.getClassDTO().getCid() ) { return true; }
    	return false;
    }
    
    /**
     * Updates the assignment in the child classes.
     * It doesn't actually update anything at this level. 
     * @param assignmentFrom
     */
    private void updateAssignmentInDescendents(Assignment assignmentFrom) throws AssignmentSaveException
    {
       	ServiceFactory.beginTransaction();
       	try {
			for (ClassConf child : this.getClassDescendents())
			{
				// update for each descendent 
				child.updateAssignment(assignmentFrom, false);
			}
			
			ServiceFactory.commitTransaction();
		} catch (Exception e) {
			ServiceFactory.rollbackTransaction();
			String friendlyMsg = MessageUtils.getMessage("ClassConf.Error.UpdatingAssignmentInChildClasses", 
										new Object[]{ this.getClassName() } );

			throw new AssignmentSaveException(e, friendlyMsg );
		}
    }

    /**
     * Converts the prerequisites of the matching assignment into an advanced
     * policy, persists it and does the same in the child classes.
     * @param assignmentFrom
     */
    public void updateAdvancedPolicyFromPrerequ(Assignment assignmentFrom)
    {
    	Assignment assignmentTo = this.getAssignmentByContentId(assignmentFrom.getContentId());
    	if(assignmentTo != null){
    		assignmentTo.prerequToAdvancedPolicy();
    		try {
    			assignmentTo.persistAdvancedPolicy();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw new IllegalStateException(e);
    		}
    		// Descendants are updated only after the policy here was persisted.
    		updateAdvancedPolicyFromPrerequInDescendents(assignmentFrom);
    	}
    }

    /**
     * Updates the advanced policy from the prerequisites in all child classes.
     * @param assignmentFrom
     */
    public void updateAdvancedPolicyFromPrerequInDescendents(Assignment assignmentFrom)
    {
    	for (ClassConf child : this.getClassDescendents())
    	{
    		child.updateAdvancedPolicyFromPrerequ(assignmentFrom);
    	}
    }

    /**
     * Inner, not static, class, so it can only be created with a ClassConf instance. Throwable's
     * own message is never set, so readers should use getErrorMessage or getUserFriendlyMessage.
     */
    public class AssignmentSaveException extends Exception
    {
		private static final long serialVersionUID = -3654266016789512716L;
		
		private String err_message;
		
        private Throwable cause;
        
        private String userfriendly;
        
        public AssignmentSaveException(String userfriendly)
        {
            this.err_message = userfriendly;
            this.cause = null;
            this.userfriendly = userfriendly;
        }
        
        public AssignmentSaveException(AssignmentSaveException e){
        	this.err_message = e.getMessage();
            this.cause = e.getCause();
            this.userfriendly = e.userfriendly;
        }
        
        /**
         * Keeps e's message and e itself as the cause.
         */
        public AssignmentSaveException(Exception e, String userfriendly)
        {
            this.err_message = e.getMessage();
            this.cause = e;
            this.userfriendly = userfriendly;
        }
                
        public String getUserFriendlyMessage(){
        	return userfriendly;
        }
        
        public String getErrorMessage()
        {
            return err_message;
        }
        
        public Throwable getCause()
        {
            return cause;
        }
    }
    
    public File getClassConfFile() {
		return classConfFile;
	}
    
    public String getClassName() {
    	return class_dto.getName();
    }
    
    /*
     * Methods to encapsulate student class list access.
     */
    
    /**
     * Get a list of student usernames
     * @return the student usernames
     */
    public String[] getStudents(){
    	List<UserDTO> userlist = new ArrayList<UserDTO>();
		try {
			userlist = ServiceFactory.profileService().findUsersByRole( class_dto.getCid(), (short) Role.STUDENT.getRoleOrdinal() );
		} catch (ServiceProviderException e) {
			e.printStackTrace();
		}
		// If the lookup fails, userlist stays empty and an empty array is returned.
		String[] login = new String[userlist.size()];
		int i =0;
		for(UserDTO udto : userlist){
			login[i++] = udto.getUid();
		}
		return login;
    }
    
    /**
     * Get student by username
     * @param login Student username
     * @return the student or null
     */
    public Student getStudent(String login){
    	UserDTO user = null;
		try {
			user = ServiceFactory.profileService().findProfileByUid(login);
		} catch (ServiceProviderException e) {
			e.printStackTrace();
		}
		
		if(user == null) return null;
    	
    	return new Student(user, this);    	
    }
    
    public String getInstructorPassword() {
        return class_dto == null ? "" : this.getClassDTO().getInstructor().getUserPassword();
    }

    public long getInstructorId() {
    	return class_dto == null ? 0 : this.getClassDTO().getInstructorId();
    }

    public long getClassId(){
    	return this.getClassDTO().getCid();
    }
    
    /**
     * Convenience method, the course id is part of the ClassDTO.
     * @return the course id
     */
    public String getCourseId() {
      return this.getClassDTO().getCourseId();
    }
    
    /**
     * Convenience method, the course id is part of the ClassDTO.
     */
    public void setCourseId(String courseId) {
      this.getClassDTO().setCourseId(courseId);
    }
    /**
     * Retrieves the home directory for the class directory stored 
     * on the server.  If the class has no directory name yet, a unique
     * one is chosen.  If there is no existing file system structure, one will
     * be created.
     * @return home directory for class files
     */
    public File getHomeDir()
    {
        // The home directory is worked out once and cached.
        if(this.home != null){ return home; }
        
        //try to get the home directory from from the DTO
        String homedir = null;
        if( (homedir = this.class_dto.getDirName()) == null )
        {
        	//pick a unique directory name based on the class name
            this.home = FileUtilities.getUniqueFileName(this.class_dto.getName(), SystemConf.RECORDS, "");
            // A new unique directory name is written into the DTO only. Saving it is left to
            // whoever persists the DTO.
            this.class_dto.setDirName(this.home.getName());
        }
        else
        {
            this.home = new File(SystemConf.RECORDS, homedir);
        }
        
        // If any of the home, tests, public html or installed directories is missing, the whole
        // set is created. Existing directories are left as they are.
        if(!this.isFileSpecValid())
        {
            //create the file spec if it doesn't already exist
            this.createFileSpec(this.home);
        }
        
        return this.home;
    }
    
    /**
     * Currently returns an empty map.
     * @return the active students
     */
    public Map getActiveStudents()
    {
        HashMap h = new HashMap();
        return h;
    }
    

    /**
     * The local directory for the testbanks utilized by Assignments within
     * this class.
     * @return the tests directory
     */
    public File getTestsDir(){
    	File f = new File(home, LOCAL_TESTS_DIRNAME);
    	return f;
    }
    
    public File getPublicHtmlDir(){
        File pub = new File(home, PUBLIC_HTML_DIRNAME);
        return pub;
    }
    
    public URL getPublicHtmlURL()
    {
        URL base = null;
        try {
            StringBuffer buff = new StringBuffer();
            String base_dir = SystemConf.RECORDS.getCanonicalPath();
            String pub_html = getPublicHtmlDir().getCanonicalPath();
            //check if one pathname is part of the other
            if(!pub_html.startsWith(base_dir)){
                throw new MalformedURLException(MessageUtils.getMessage("ClassConf.Error.IncompatibleURI", new Object[]{base_dir, pub_html}));
            }
            
            // Builds "web/" followed by the public directory's path below RECORDS, one segment per
            // token. For example, RECORDS at /r and public at /r/Algebra/Public_Html give
            // "web/Algebra/Public_Html/". The leading separator produces no empty token.
            buff.append("web/");
            //shorten pathname for the base
            StringTokenizer stz = new StringTokenizer(pub_html.substring(base_dir.length()),File.separator);
            while(stz.hasMoreTokens()){
                buff.append(stz.nextToken() + "/");
            }
            // The relative path is resolved against the server URL by java.net.URL rules. If the
            // server URL's path does not end in "/", its last segment is replaced. Any failure,
            // including a public directory outside RECORDS, returns null.
            base = new URL(GatewayService.getServerURL(), buff.toString());
        } catch (Exception e) {
            log.error("Error finding base URL for " + getClassName() + ": " + e.getMessage());
            return null;
        }
        
        return base;
    }
    
    //testbank methods////////////////////////////////////////////////  
    
    /**
     * Get the Testbank associated with the file location given.
     * Builds a new testbank from the location if it doesn't match 
     * one in the collection.
     * @param loc
     * @return The testbank from the collection or a new testbank
     * @throws IOException 
     */
    public Testbank getTestbank(File loc) throws IOException
    {
    	List<Testbank> qbs = this.getTestbanks();
    	
    	String path; 
    	//make sure the location is relative before comparison  
		if(loc.isAbsolute()){
			// Stored testbank locations are relative to RECORDS, so an absolute location is made
			// relative before comparing.
			path = ResourceLocator.makeRelativePath(loc.getCanonicalPath(), SystemConf.RECORDS.getCanonicalPath());
		}else{
			//the loc location is already relative
			path = loc.getPath();
		}
		
		for (Testbank qb : qbs)        
    	{
            if (qb.getTestbankLocation().equals(path))
            {
                return qb;
            }
    	}
		
		// With no match, a new Testbank is built from the path as given, not the relative form,
		// and it is not added to the collection.
		return new Testbank(loc.getPath());
    }
    
    /**
     * Get the Testbank collection.
     * @return Collection of testbanks
     */
    public List<Testbank> getTestbanks()
    {
        return this.questionbanks;
    }
    
    /**
     * Get the Testbank with the given name.
     * @param name
     * @return the testbank or null
     */
    public Testbank getTestbank(String name)
    {
        for (Testbank tb : this.getTestbanks())
        {
            if (tb.getTestbankName().equals(name))
            {
                return tb;
            }
        }
        return null;
    }
    
    /**
     * Get a reference to the deleted testbank, searched by location
     * instead of name.  If there isn't an existing deleted testbank then a 
     * new testbank object is created and returned.
     * @param location
     * @return matching testbank or a new testbank with matching location
     */
    public Testbank getOldTestbank(String location){
    	Iterator iterator = this.deletedTestbanks.iterator();
    	while(iterator.hasNext()){
    		Testbank tb = (Testbank)iterator.next();
    		if (tb.getTestbankLocation().equals(location))	{
				return tb;				
            }
    	}
    	
    	return new Testbank(location);    	
    }
    
    /**
     * Saves the test to the database with this class as its owner.
     * 
     * @param name Testbank name
     * @param t    Test object
     * @param importBean
     * @throws Exception 
     */
    public void setTestbank( String name, Test t, ImportBean importBean ) throws Exception{
    	t.setOwner(this);
    	t.saveToDB( importBean );
    }
    
    //end testbank methods////////////////////////////////////////////////
    
    //deployment descriptor methods////////////////////////////////////////////////

    /**
     * Gets an array of DeploymentDescriptor objects
     * @return the deployment descriptors
     */
    public DeploymentDescriptor[] getDeploymentDescriptors() {
        int size = deploymentDescriptorsList.size();
        return (DeploymentDescriptor[]) deploymentDescriptorsList.toArray(new DeploymentDescriptor[size]);
    }
  
    /**
     * Add a deployment descriptor and save it to the file system as xml
     * @param d
     * @throws IOException
     */
    public void addDeploymentDescriptor(DeploymentDescriptor d) throws IOException {
        // save the descriptor xml 
        File installDir = new File(home, ClassConf.DEPLOYMENT_DESCRIPTORS_DIR);
        if (!installDir.exists())
            installDir.mkdir();
        
        // createTempFile picks an unused name of the form manifest….xml in the installed
        // directory, so the descriptor is found again by initialize.
        File f = File.createTempFile("manifest", ".xml", installDir);
        d.setSourceFile(f);
        d.save();
        deploymentDescriptorsList.add(d);
        
        Main.notifyClassChanged(this.getClassName());
    }

    /**
     * Remove a deployment descriptor and delete it from the file system
     * @param d
     */
    public void removeDeploymentDescriptor(DeploymentDescriptor d) {
        // delete from file system
        d.delete();
        deploymentDescriptorsList.remove(d);
        Main.notifyClassChanged(this.getClassName());
    }
    
    // end deployment descriptor methods////////////////////////////////////////////////
}//end ClassConf

/*
 * Builds one service provider per persistence area when the class is first initialized, each
 * wrapping the DAO that PersistenceStrategy.getStrategy() returns for that area, and hands those
 * same instances out through static accessors typed by interface. A static block then registers
 * most of the providers in a map keyed by DTO class name, so service(Class) can find a provider
 * from a DTO type alone. Transaction begin, commit and rollback are forwarded to the strategy on
 * each call. Field initializers and the static block run in textual order during class
 * initialization, so every provider exists before the map is filled and before any accessor
 * returns.
 */
package com.tallezo.mapleta.persistence.factory;

import com.tallezo.mapleta.gbk.persistence.service.GbkServiceProvider;
import com.tallezo.mapleta.gbk.persistence.service.IGbkServiceProvider;
import com.tallezo.mapleta.gbk.persistence.service.ISnapshotGroupExternalMapServiceProvider;
import com.tallezo.mapleta.gbk.persistence.service.SnapshotGroupExternalMapServiceProvider;
import com.tallezo.mapleta.persistence.service.answersheetitem.AnswerSheetItemServiceProvider;
import com.tallezo.mapleta.persistence.service.answersheetitem.IAnswerSheetItemServiceProvider;
import com.tallezo.mapleta.persistence.service.answersheetitemgrade.AnswerSheetItemGradeServiceProvider;
import com.tallezo.mapleta.persistence.service.answersheetitemgrade.IAnswerSheetItemGradeServiceProvider;
import com.tallezo.mapleta.persistence.service.assignment.AssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.assignment.IAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentadvancedpolicy.AssignmentAdvancedPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentadvancedpolicy.IAssignmentAdvancedPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentclass.AssignmentClassServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentclass.IAssignmentClassServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentpermission.AssignmentPermissionServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentpermission.IAssignmentPermissionServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentquestiongroup.AssignmentQuestionGroupServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentquestiongroup.IAssignmentQuestionGroupServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentquestiongroupmap.AssignmentQuestionGroupMapServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentquestiongroupmap.IAssignmentQuestionGroupMapServiceProvider;
import com.tallezo.mapleta.persistence.service.author.AuthorServiceProvider;
import com.tallezo.mapleta.persistence.service.author.IAuthorServiceProvider;
import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.classes.ClassesServiceProvider;
import com.tallezo.mapleta.persistence.service.classes.IClassesServiceProvider;
import com.tallezo.mapleta.persistence.service.converter.ConverterServiceProvider;
import com.tallezo.mapleta.persistence.service.converter.IConverterServiceProvider;
import com.tallezo.mapleta.persistence.service.externalassignment.ExternalAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.externalassignment.IExternalAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.externaltestrecord.ExternalTestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.externaltestrecord.IExternalTestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.gradebook.GradeBookServiceProvider;
import com.tallezo.mapleta.persistence.service.gradebook.IGradeBookServiceProvider;
import com.tallezo.mapleta.persistence.service.lti.ILTIFieldMappingServiceProvider;
import com.tallezo.mapleta.persistence.service.lti.ILTIKeySecretServiceProvider;
import com.tallezo.mapleta.persistence.service.lti.ILTILastClassMappingServiceProvider;
import com.tallezo.mapleta.persistence.service.lti.ILTILaunchServiceProvider;
import com.tallezo.mapleta.persistence.service.lti.ILTIMappingServiceProvider;
import com.tallezo.mapleta.persistence.service.lti.ILTIRoleMappingServiceProvider;
import com.tallezo.mapleta.persistence.service.lti.LTIFieldMappingServiceProvider;
import com.tallezo.mapleta.persistence.service.lti.LTIKeySecretServiceProvider;
import com.tallezo.mapleta.persistence.service.lti.LTILastClassMappingServiceProvider;
import com.tallezo.mapleta.persistence.service.lti.LTILaunchServiceProvider;
import com.tallezo.mapleta.persistence.service.lti.LTIMappingServiceProvider;
import com.tallezo.mapleta.persistence.service.lti.LTIRoleMappingServiceProvider;
import com.tallezo.mapleta.persistence.service.monitor.ISystemMonitorServiceProvider;
import com.tallezo.mapleta.persistence.service.monitor.SystemMonitorServiceProvider;
import com.tallezo.mapleta.persistence.service.privileges.IPrivilegesServiceProvider;
import com.tallezo.mapleta.persistence.service.privileges.PrivilegesServiceProvider;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.persistence.service.profiles.MapleTAProfileServiceProvider;
import com.tallezo.mapleta.persistence.service.question.IQuestionServiceProvider;
import com.tallezo.mapleta.persistence.service.question.QuestionServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroup.IQuestionGroupServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroup.QuestionGroupServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroupmap.IQuestionGroupMapServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroupmap.QuestionGroupMapServiceProvider;
import com.tallezo.mapleta.persistence.service.role.IRoleServiceProvider;
import com.tallezo.mapleta.persistence.service.role.RoleServiceProvider;
import com.tallezo.mapleta.persistence.service.roleprivileges.IRolePrivilegesServiceProvider;
import com.tallezo.mapleta.persistence.service.roleprivileges.RolePrivilegesServiceProvider;
import com.tallezo.mapleta.persistence.service.systemproperty.ISystemPropertyServiceProvider;
import com.tallezo.mapleta.persistence.service.systemproperty.SystemPropertyServiceProvider;
import com.tallezo.mapleta.persistence.service.testrecord.ITestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.testrecord.TestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.usage.IUsageServiceProvider;
import com.tallezo.mapleta.persistence.service.usage.UsageServiceProvider;
import com.tallezo.mapleta.persistence.service.userrolesinclasses.IUserRolesInClassesServiceProvider;
import com.tallezo.mapleta.persistence.service.userrolesinclasses.UserRolesInClassesServiceProvider;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemGradeDTO;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupDTO;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupMapDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.pm.dto.PrivilegesDTO;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupMapDTO;
import com.tallezo.mapleta.pm.dto.RoleDTO;
import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;
import com.tallezo.mapleta.pm.dto.StudentAssignmentPermissionsDTO;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UsageDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;
import com.tallezo.mapleta.pm.dto.converter.ConverterDTO;

import java.util.HashMap;

/**
 * A Factory to get all Mapleta Service Providers
 * There are two ways to access the providers of the service,
 * 1). normally use the typed accessor of the provider,
 *      e.g. <i>ServiceFactory.assignmentService()</i>.
 *      NOTE: remember to only have one static instance of each
 *      provider in the ServiceFactory.
 * 2). if you do not know the exact service provider but only the DTO type,
 *      use the following pattern
 *      <i>ServiceFactory.service(XxxDTO.class)</i>
 *      this pattern should be used sparingly, only for occasions if you
 *      do not know the exact type of service to use
 *
 */
public class ServiceFactory {

    /****************************** AnswerSheetItemGrade *****************************/
	private static AnswerSheetItemGradeServiceProvider answerSheetItemGradeService =
        new AnswerSheetItemGradeServiceProvider(PersistenceStrategy.getStrategy().getAnswerSheetItemGradeDAO());
	/**
	 * Returns the provider built once during class initialization, so every caller shares one
	 * instance, typed as the interface so the concrete class stays inside this factory. If
	 * PersistenceStrategy.getStrategy() or any DAO getter throws while these fields are
	 * initialized, class initialization fails with ExceptionInInitializerError, and later uses of
	 * ServiceFactory raise NoClassDefFoundError rather than reaching an accessor.
	 */
	public static IAnswerSheetItemGradeServiceProvider answerSheetItemGradeService(){
		// The same object is also returned by service(AnswerSheetItemGradeDTO.class), because the
		// static block stores this field under that DTO's class name.
		return answerSheetItemGradeService;
	}

    /****************************** AnswerSheetItem **********************************/
	private static AnswerSheetItemServiceProvider answerSheetItemService =
        new AnswerSheetItemServiceProvider(PersistenceStrategy.getStrategy().getAnswerSheetItemDAO());
	/**
	 * Wraps the DAO from getAnswerSheetItemDAO() and is registered under AnswerSheetItemDTO's
	 * class name, so both access paths yield this instance.
	 */
	public static IAnswerSheetItemServiceProvider answerSheetItemService(){
		return answerSheetItemService;
	}

    /****************************** Assignment ***************************************/
	private static AssignmentServiceProvider assignmentService =
        new AssignmentServiceProvider(PersistenceStrategy.getStrategy().getAssignmentDAO());
	/**
	 * Registered under AssignmentDTO. For example, service(AssignmentDTO.class) looks up
	 * "com.tallezo.mapleta.pm.dto.AssignmentDTO" and returns this same instance, but typed as
	 * IBaseServiceProvider, so a caller needing the assignment-specific methods must cast it to
	 * IAssignmentServiceProvider; this accessor avoids that cast.
	 */
	public static IAssignmentServiceProvider assignmentService(){
		return assignmentService;
	}

    /*************************** AssignmentAdvancedPolicy **************************/
    private static AssignmentAdvancedPolicyServiceProvider assignmentAdvancedPolicyService =
        new AssignmentAdvancedPolicyServiceProvider(PersistenceStrategy.getStrategy().getAssignmentAdvancedPolicyDAO());
	/**
	 * Built from getAssignmentAdvancedPolicyDAO() and registered under
	 * AssignmentAdvancedPolicyDTO.
	 */
	public static IAssignmentAdvancedPolicyServiceProvider assignmentAdvancedPolicyService(){
		return assignmentAdvancedPolicyService;
	}
    
	/*************************** AssignmentQuestionGroup **************************/
    private static AssignmentQuestionGroupServiceProvider assignmentQuestionGroupService =
        new AssignmentQuestionGroupServiceProvider(PersistenceStrategy.getStrategy().getAssignmentQuestionGroupDAO());
	/**
	 * Built from getAssignmentQuestionGroupDAO() and registered under AssignmentQuestionGroupDTO.
	 */
	public static IAssignmentQuestionGroupServiceProvider assignmentQuestionGroupService(){
		return assignmentQuestionGroupService;
	}

	/*************************** AssignmentQuestionGroupMap ******************/
    private static AssignmentQuestionGroupMapServiceProvider assignmentQuestionGroupMapService =
        new AssignmentQuestionGroupMapServiceProvider(PersistenceStrategy.getStrategy().getAssignmentQuestionGroupMapDAO());
	/**
	 * Built from getAssignmentQuestionGroupMapDAO() and registered under
	 * AssignmentQuestionGroupMapDTO.
	 */
	public static IAssignmentQuestionGroupMapServiceProvider assignmentQuestionGroupMapService(){
		return assignmentQuestionGroupMapService;
	}

	/****************************** AssignmentClass **********************************/
	private static AssignmentClassServiceProvider assignmentClassService =
        new AssignmentClassServiceProvider(PersistenceStrategy.getStrategy().getAssignmentClassDAO());
	/**
	 * Built from getAssignmentClassDAO() and registered under AssignmentClassDTO.
	 */
	public static IAssignmentClassServiceProvider assignmentClassService(){
		return assignmentClassService;
	}

	/****************************** Classes ******************************************/
	private static ClassesServiceProvider classesService =
        new ClassesServiceProvider(PersistenceStrategy.getStrategy().getClassDAO());
	/**
	 * The provider wraps getClassDAO() and is keyed in the map by ClassDTO, so a lookup by DTO
	 * type uses the singular class name, not a name matching this accessor.
	 */
	public static IClassesServiceProvider classesService(){
		return classesService;
	}

	/****************************** StudentAssignmentPermission **********************/
	private static AssignmentPermissionServiceProvider assignmentPermissionService =
        new AssignmentPermissionServiceProvider(PersistenceStrategy.getStrategy().getStudentAssignmentPermissionsDAO());
	/**
	 * Built from getStudentAssignmentPermissionsDAO() and keyed by
	 * StudentAssignmentPermissionsDTO, so service() must be called with that DTO class to reach
	 * this provider.
	 */
	public static IAssignmentPermissionServiceProvider assignmentPermissionService(){
		return assignmentPermissionService;
	}

	/****************************** ExternalAssignment *******************************/
	private static ExternalAssignmentServiceProvider externalAssignmentService =
        new ExternalAssignmentServiceProvider(PersistenceStrategy.getStrategy().getExternalAssignmentDAO());
	/**
	 * Built from getExternalAssignmentDAO() and registered under ExternalAssignmentDTO.
	 */
	public static IExternalAssignmentServiceProvider externalAssignmentService(){
		return externalAssignmentService;
	}

	/****************************** ExternalTestRecord *******************************/
	private static ExternalTestRecordServiceProvider externalTestRecordService =
        new ExternalTestRecordServiceProvider(PersistenceStrategy.getStrategy().getExternalTestRecordDAO());
	/**
	 * Built from getExternalTestRecordDAO() and registered under ExternalTestRecordDTO.
	 */
	public static IExternalTestRecordServiceProvider externalTestRecordService(){
		return externalTestRecordService;
	}

	/****************************** GradeBook *******************************/
	private static GradeBookServiceProvider gradeBookService =
        new GradeBookServiceProvider(PersistenceStrategy.getStrategy().getGradebookDAO());
	/**
	 * This provider is never put into the map, so this accessor is the only way to reach it;
	 * service() has no entry for a gradebook DTO and would return null.
	 */
	public static IGradeBookServiceProvider gradeBookService(){
		return gradeBookService;
	}	

	/****************************** Gbk *******************************/
	private static GbkServiceProvider gbkService =
        new GbkServiceProvider(PersistenceStrategy.getStrategy().getGbkDAO());
	/**
	 * Comes from the gbk persistence package and, like the gradebook provider, is absent from the
	 * map, so it is reachable only here.
	 */
	public static IGbkServiceProvider gbkService(){
		return gbkService;
	}
	
    /*************************** Author ************************/
    private static AuthorServiceProvider authorService =
        new AuthorServiceProvider(PersistenceStrategy.getStrategy().getAuthorDAO());
	/**
	 * Not registered in the map; callers must use this accessor.
	 */
	public static IAuthorServiceProvider authorService(){
		return authorService;
	}

    /*************************** Snapshot Group External Map ************************/
    private static SnapshotGroupExternalMapServiceProvider snapshotGroupExternalMapService =
        new SnapshotGroupExternalMapServiceProvider(PersistenceStrategy.getStrategy().getSnapshotGroupExternalMapDAO());
	/**
	 * Also absent from the map, so service() cannot return it.
	 */
	public static ISnapshotGroupExternalMapServiceProvider snapshotGroupExternalMapService(){
		return snapshotGroupExternalMapService;
	}

    /*************************** Role Privileges ************************/
    private static RolePrivilegesServiceProvider rolePrivilegesService = new RolePrivilegesServiceProvider(PersistenceStrategy.getStrategy().getRolePrivilegesDAO());
    /**
     * Registered under RolePrivilegesDTO, so service(RolePrivilegesDTO.class) returns this same
     * instance.
     */
    public static IRolePrivilegesServiceProvider rolePrivilegesService() {
        return rolePrivilegesService;
    }

    /*************************** Role ************************/
    private static RoleServiceProvider roleService = new RoleServiceProvider(PersistenceStrategy.getStrategy().getRoleDAO());
    /**
     * Registered under RoleDTO.
     */
    public static IRoleServiceProvider roleService() {
        return roleService;
    }

    /*************************** Privileges ************************/
    private static PrivilegesServiceProvider privilegesService = new PrivilegesServiceProvider(PersistenceStrategy.getStrategy().getPrivilegesDAO());
    /**
     * Registered under PrivilegesDTO.
     */
    public static IPrivilegesServiceProvider privilegesService() {
        return privilegesService;
    }

    /****************************** Profile ******************************************/
	private static MapleTAProfileServiceProvider profileService =
        new MapleTAProfileServiceProvider(PersistenceStrategy.getStrategy().getUserDAO());
	/**
	 * A MapleTAProfileServiceProvider built on getUserDAO(); the map stores it under UserDTO, so
	 * service(UserDTO.class) returns this profile provider.
	 */
	public static IProfileServiceProvider profileService(){
		return profileService;
	}

    /*************************** Question ************************/
    private static QuestionServiceProvider questionService =
        new QuestionServiceProvider(PersistenceStrategy.getStrategy().getQuestionDAO());
	/**
	 * Built from getQuestionDAO() and registered under QuestionDTO.
	 */
	public static IQuestionServiceProvider questionService(){
		return questionService;
	}

    /*************************** Question Group ************************/
    private static QuestionGroupServiceProvider questionGroupService =
        new QuestionGroupServiceProvider(PersistenceStrategy.getStrategy().getQuestionGroupDAO());
	/**
	 * Built from getQuestionGroupDAO() and registered under QuestionGroupDTO.
	 */
	public static IQuestionGroupServiceProvider questionGroupService(){
		return questionGroupService;
	}

    /*************************** Question Group Map ************************/
    private static QuestionGroupMapServiceProvider questionGroupMapService =
        new QuestionGroupMapServiceProvider(PersistenceStrategy.getStrategy().getQuestionGroupMapDAO());
	/**
	 * Built from getQuestionGroupMapDAO() and registered under QuestionGroupMapDTO.
	 */
	public static IQuestionGroupMapServiceProvider questionGroupMapService(){
		return questionGroupMapService;
	}

    /****************************** System Property *********************************/
    private static SystemPropertyServiceProvider systemPropertyService =
        new SystemPropertyServiceProvider(PersistenceStrategy.getStrategy().getSystemPropertyDAO());
    /**
     * Built from getSystemPropertyDAO() and registered under SystemPropertyDTO.
     */
    public static ISystemPropertyServiceProvider systemPropertyService() {
        return systemPropertyService;
    }

    /************************** TestRecord *****************************************/
    private static TestRecordServiceProvider testRecordService =
        new TestRecordServiceProvider(PersistenceStrategy.getStrategy().getTestRecordDAO());
    /**
     * Built from getTestRecordDAO() and registered under TestRecordDTO.
     */
    public static ITestRecordServiceProvider testRecordService() {
        return testRecordService;
    }

    /*************************** UsageService **************************************/
    private static UsageServiceProvider usageService =
        new UsageServiceProvider(PersistenceStrategy.getStrategy().getUsageDAO());
    /**
     * Built from getUsageDAO() and registered under UsageDTO.
     */
    public static IUsageServiceProvider usageService() {
        return usageService;
    }

    /*************************** UserRolesInClasses *******************************/
    private static UserRolesInClassesServiceProvider userRolesInClassesService =
        new UserRolesInClassesServiceProvider(PersistenceStrategy.getStrategy().getUserRolesInClassesDAO());
    /**
     * Built from getUserRolesInClassesDAO() and registered under UserRolesInClassesDTO.
     */
    public static IUserRolesInClassesServiceProvider userRolesInClassesService() {
        return userRolesInClassesService;
    }

    /****************************** Converter *********************************/
    private static ConverterServiceProvider converterService =
        new ConverterServiceProvider(PersistenceStrategy.getStrategy().getConverterDAO());
    /**
     * Built from getConverterDAO() and registered under ConverterDTO.
     */
    public static IConverterServiceProvider converterService() {
        return converterService;
    }

    /****************************** SystemMonitor *********************************/
    private static SystemMonitorServiceProvider systemMonitorGradeService =
        new SystemMonitorServiceProvider(PersistenceStrategy.getStrategy().getSystemMonitorDAO());
    /**
     * Returns the field systemMonitorGradeService, which wraps getSystemMonitorDAO(); it is not in
     * the map, so this accessor is the only route to it.
     */
    public static ISystemMonitorServiceProvider systemMonitorService() {
        return systemMonitorGradeService;
    }

    /****************************** LTILaunch *********************************/
	private static LTILaunchServiceProvider ltiLaunchService =
        new LTILaunchServiceProvider(PersistenceStrategy.getStrategy().getLTILaunchDAO());
	/**
	 * None of the LTI providers from here to the end of the accessors are registered in the map,
	 * so each is reachable only through its typed accessor.
	 */
	public static ILTILaunchServiceProvider ltiLaunchService() {
		return ltiLaunchService;
	}

    /****************************** LTIKeySecret *********************************/
	private static LTIKeySecretServiceProvider ltiKeySecretService =
        new LTIKeySecretServiceProvider(PersistenceStrategy.getStrategy().getLTIKeySecretDAO());
	/**
	 * Wraps getLTIKeySecretDAO(); like the other LTI providers, one shared instance for all
	 * callers.
	 */
	public static ILTIKeySecretServiceProvider ltiKeySecretService() {
		return ltiKeySecretService;
	}

    /****************************** LTIMapping *********************************/
	private static LTIMappingServiceProvider ltiMappingService =
        new LTIMappingServiceProvider(PersistenceStrategy.getStrategy().getLTIMappingDAO());
	/**
	 * Wraps getLTIMappingDAO() and is shared by all callers.
	 */
	public static ILTIMappingServiceProvider ltiMappingService() {
		return ltiMappingService;
	}

    /****************************** LTIRoleMapping *********************************/
	private static LTIRoleMappingServiceProvider ltiRoleMappingService =
        new LTIRoleMappingServiceProvider(PersistenceStrategy.getStrategy().getLTIRoleMappingDAO());
	/**
	 * Wraps getLTIRoleMappingDAO() and is shared by all callers.
	 */
	public static ILTIRoleMappingServiceProvider ltiRoleMappingService() {
		return ltiRoleMappingService;
	}

    /****************************** LTIFieldMapping *********************************/
	private static LTIFieldMappingServiceProvider ltiFieldMappingService =
        new LTIFieldMappingServiceProvider(PersistenceStrategy.getStrategy().getLTIFieldMappingDAO());
	/**
	 * Wraps getLTIFieldMappingDAO() and is shared by all callers.
	 */
	public static ILTIFieldMappingServiceProvider ltiFieldMappingService() {
		return ltiFieldMappingService;
	}

	/****************************** LTILastClassMapping *********************************/
	private static LTILastClassMappingServiceProvider ltiLastClassMappingService =
        new LTILastClassMappingServiceProvider(PersistenceStrategy.getStrategy().getLTILastClassMappingDAO());
	/**
	 * Wraps getLTILastClassMappingDAO() and is shared by all callers.
	 */
	public static ILTILastClassMappingServiceProvider ltiLastClassMappingService() {
		return ltiLastClassMappingService;
	}

	/**
	 * Calls PersistenceStrategy.getStrategy() on every invocation, unlike the providers, which
	 * took their DAOs from the strategy once at class initialization. A first call to any static
	 * method here, this one included, triggers class initialization and so builds every provider
	 * before the transaction begins. Nothing in this class tracks whether a transaction is open;
	 * matching each begin with one commit or rollback is left to the caller and the strategy.
	 */
	public static void beginTransaction() {
		// Forwards directly; any exception the strategy throws reaches the caller unchanged.
		PersistenceStrategy.getStrategy().beginTransaction();
	}

	/**
	 * Delegates to the strategy looked up at call time, with no check here that beginTransaction
	 * was called first.
	 */
	public static void commitTransaction() {
		PersistenceStrategy.getStrategy().commitTransaction();
	}

	/**
	 * Delegates to the strategy looked up at call time; whether it discards work done through the
	 * providers depends on the strategy.
	 */
	public static void rollbackTransaction() {
		PersistenceStrategy.getStrategy().rollbackTransaction();
	}


	/* please use ServiceFactory.service() cautiously, this should only
	 * be used for rare cases where exact type of service is not known,
	 * other times the typed accessors are preferred
	 */
	private static HashMap<String, IBaseServiceProvider> map = new HashMap<String, IBaseServiceProvider>();
	static {
		// Keys are fully qualified names from Class.getName(), and each value is the same instance
		// the matching typed accessor returns. This block reads the provider fields, so it must
		// stay after their declarations; textual order guarantees they are assigned when it runs.
		// Storing a concrete provider as an IBaseServiceProvider compiles only because each
		// registered class implements that interface. The map is written only here and read only
		// by service().
		map.put(AnswerSheetItemGradeDTO.class.getName(), answerSheetItemGradeService);
		map.put(AnswerSheetItemDTO.class.getName(), answerSheetItemService);
		map.put(AssignmentDTO.class.getName(), assignmentService);
        map.put(AssignmentAdvancedPolicyDTO.class.getName(), assignmentAdvancedPolicyService);
        map.put(AssignmentQuestionGroupDTO.class.getName(), assignmentQuestionGroupService);
        map.put(AssignmentQuestionGroupMapDTO.class.getName(), assignmentQuestionGroupMapService);
		map.put(AssignmentClassDTO.class.getName(), assignmentClassService);
		map.put(ClassDTO.class.getName(), classesService);
		map.put(StudentAssignmentPermissionsDTO.class.getName(), assignmentPermissionService);
		map.put(ExternalAssignmentDTO.class.getName(), externalAssignmentService);
		map.put(ExternalTestRecordDTO.class.getName(), externalTestRecordService);
		// UserDTO maps to the profile provider, not to a service named after users.
		map.put(UserDTO.class.getName(), profileService);
		map.put(ConverterDTO.class.getName(), converterService);
		map.put(QuestionDTO.class.getName(), questionService);
		map.put(QuestionGroupDTO.class.getName(), questionGroupService);
		map.put(QuestionGroupMapDTO.class.getName(), questionGroupMapService);
        map.put(SystemPropertyDTO.class.getName(), systemPropertyService);
        map.put(TestRecordDTO.class.getName(), testRecordService);
        map.put(UsageDTO.class.getName(), usageService);
        map.put(UserRolesInClassesDTO.class.getName(), userRolesInClassesService);
        map.put(ConverterDTO.class.getName(), converterService);
        map.put(RolePrivilegesDTO.class.getName(), rolePrivilegesService);
        map.put(RoleDTO.class.getName(), roleService);
        map.put(PrivilegesDTO.class.getName(), privilegesService);
	}

	/**
	 * Looks up clazz.getName() exactly, so only DTO classes registered above are found; an
	 * unregistered class, or a subclass of a registered one, yields null, and a null clazz throws
	 * NullPointerException from getName(). For example, service(RoleDTO.class) returns
	 * roleService, while a DTO belonging to the gradebook, Gbk, author, snapshot-map,
	 * system-monitor or LTI providers returns null, so callers must check the result before use.
	 */
	public static IBaseServiceProvider service(Class<? extends BaseDTO> clazz) {
		// The result is typed as IBaseServiceProvider; a caller wanting type-specific methods must
		// cast it to the matching provider interface.
		return map.get(clazz.getName());
	}

}

package com.tallezo.mapleta.persistence.factory;

import com.tallezo.mapleta.gbk.persistence.service.GbkServiceProvider;
import com.tallezo.mapleta.gbk.persistence.service.IGbkServiceProvider;
import com.tallezo.mapleta.gbk.persistence.service.ISnapshotGroupAssignmentMapServiceProvider;
import com.tallezo.mapleta.gbk.persistence.service.ISnapshotGroupExternalMapServiceProvider;
import com.tallezo.mapleta.gbk.persistence.service.ISnapshotGroupServiceProvider;
import com.tallezo.mapleta.gbk.persistence.service.ISnapshotServiceProvider;
import com.tallezo.mapleta.gbk.persistence.service.SnapshotGroupAssignmentMapServiceProvider;
import com.tallezo.mapleta.gbk.persistence.service.SnapshotGroupExternalMapServiceProvider;
import com.tallezo.mapleta.gbk.persistence.service.SnapshotGroupServiceProvider;
import com.tallezo.mapleta.gbk.persistence.service.SnapshotServiceProvider;
import com.tallezo.mapleta.persistence.service.adaptiveassignmentpolicy.AdaptiveAssignmentPolicyBasicServiceProvider;
import com.tallezo.mapleta.persistence.service.answersheetitem.AnswerSheetItemServiceProvider;
import com.tallezo.mapleta.persistence.service.answersheetitem.IAnswerSheetItemServiceProvider;
import com.tallezo.mapleta.persistence.service.answersheetitemgrade.AnswerSheetItemGradeServiceProvider;
import com.tallezo.mapleta.persistence.service.answersheetitemgrade.IAnswerSheetItemGradeServiceProvider;
import com.tallezo.mapleta.persistence.service.assignment.AssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.assignment.IAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentadvancedpolicy.AssignmentAdvancedPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentadvancedpolicy.IAssignmentAdvancedPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentbranch.AssignmentBranchServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentbranch.IAssignmentBranchServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentclass.AssignmentClassServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentclass.IAssignmentClassServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentgroupmap.AssignmentGroupMapServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentgroupmap.IAssignmentGroupMapServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentmasterypenalty.AssignmentMasteryPenaltyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentmasterypenalty.IAssignmentMasteryPenaltyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentmasterypolicy.AssignmentMasteryPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentmasterypolicy.IAssignmentMasteryPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentpermission.AssignmentPermissionServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentpermission.IAssignmentPermissionServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentpolicy.AssignmentPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentpolicy.IAssignmentPolicyServiceProvider;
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
import com.tallezo.mapleta.persistence.service.essaysymbol.EssaySymbolServiceProvider;
import com.tallezo.mapleta.persistence.service.essaysymbol.IEssaySymbolServiceProvider;
import com.tallezo.mapleta.persistence.service.externalassignment.ExternalAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.externalassignment.IExternalAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.externaltestrecord.ExternalTestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.externaltestrecord.IExternalTestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.gradebook.GradeBookServiceProvider;
import com.tallezo.mapleta.persistence.service.gradebook.IGradeBookServiceProvider;
import com.tallezo.mapleta.persistence.service.hint.HintServiceProvider;
import com.tallezo.mapleta.persistence.service.hint.IHintServiceProvider;
import com.tallezo.mapleta.persistence.service.hintpenalty.HintPenaltyServiceProvider;
import com.tallezo.mapleta.persistence.service.hintpenalty.IHintPenaltyServiceProvider;
import com.tallezo.mapleta.persistence.service.instance.IInstanceServiceProvider;
import com.tallezo.mapleta.persistence.service.instance.InstanceServiceProvider;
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
import com.tallezo.mapleta.persistence.service.profileimporter.IProfileImporterServiceProvider;
import com.tallezo.mapleta.persistence.service.profileimporter.LDAPProfileImporterServiceProvider;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.persistence.service.profiles.MapleTAProfileServiceProvider;
import com.tallezo.mapleta.persistence.service.question.IQuestionServiceProvider;
import com.tallezo.mapleta.persistence.service.question.QuestionServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroup.IQuestionGroupServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroup.QuestionGroupServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroupmap.IQuestionGroupMapServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroupmap.QuestionGroupMapServiceProvider;
import com.tallezo.mapleta.persistence.service.questionheader.IQuestionHeaderServiceProvider;
import com.tallezo.mapleta.persistence.service.questionheader.QuestionHeaderServiceProvider;
import com.tallezo.mapleta.persistence.service.roleprivileges.IRolePrivilegesServiceProvider;
import com.tallezo.mapleta.persistence.service.roleprivileges.RolePrivilegesServiceProvider;
import com.tallezo.mapleta.persistence.service.roster.IRosterServiceProvider;
import com.tallezo.mapleta.persistence.service.roster.MapleTALdapRosterServiceProvider;
import com.tallezo.mapleta.persistence.service.roster.MapleTARosterServiceProvider;
import com.tallezo.mapleta.persistence.service.rubric.IRubricServiceProvider;
import com.tallezo.mapleta.persistence.service.rubric.RubricServiceProvider;
import com.tallezo.mapleta.persistence.service.school.ISchoolServiceProvider;
import com.tallezo.mapleta.persistence.service.school.SchoolServiceProvider;
import com.tallezo.mapleta.persistence.service.subject.ISubjectNameServiceProvider;
import com.tallezo.mapleta.persistence.service.subject.ISubjectServiceProvider;
import com.tallezo.mapleta.persistence.service.subject.SubjectNameServiceProvider;
import com.tallezo.mapleta.persistence.service.subject.SubjectServiceProvider;
import com.tallezo.mapleta.persistence.service.systemproperty.ISystemPropertyServiceProvider;
import com.tallezo.mapleta.persistence.service.systemproperty.SystemPropertyServiceProvider;
import com.tallezo.mapleta.persistence.service.testrecord.ITestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.testrecord.TestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.usage.IUsageServiceProvider;
import com.tallezo.mapleta.persistence.service.usage.UsageServiceProvider;
import com.tallezo.mapleta.persistence.service.userfield.IUserFieldServiceProvider;
import com.tallezo.mapleta.persistence.service.userfield.IUserFieldValueServiceProvider;
import com.tallezo.mapleta.persistence.service.userfield.UserFieldServiceProvider;
import com.tallezo.mapleta.persistence.service.userfield.UserFieldValueServiceProvider;
import com.tallezo.mapleta.persistence.service.userrolesinclasses.IUserRolesInClassesServiceProvider;
import com.tallezo.mapleta.persistence.service.userrolesinclasses.UserRolesInClassesServiceProvider;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemGradeDTO;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;
import com.tallezo.mapleta.pm.dto.AssignmentBranchDTO;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.AssignmentMasteryPenaltyDTO;
import com.tallezo.mapleta.pm.dto.AssignmentMasteryPolicyDTO;
import com.tallezo.mapleta.pm.dto.AssignmentPolicyDTO;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupDTO;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupMapDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.pm.dto.HintDTO;
import com.tallezo.mapleta.pm.dto.HintPenaltyDTO;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupMapDTO;
import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;
import com.tallezo.mapleta.pm.dto.StudentAssignmentPermissionsDTO;
import com.tallezo.mapleta.pm.dto.SubjectDTO;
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
	 * Every provider below is built eagerly in a field initializer the first time ServiceFactory
	 * is touched. Each one gets its DAO from PersistenceStrategy.getStrategy() at that moment. If
	 * the strategy or any DAO getter throws, the whole class fails to initialize, and every later
	 * use of ServiceFactory fails with it, including the transaction methods. Each accessor
	 * returns that one shared instance on every call, so any state a provider keeps is shared by
	 * all callers and threads.
	 */
	public static IAnswerSheetItemGradeServiceProvider answerSheetItemGradeService(){
		return answerSheetItemGradeService;
	}

    /****************************** AnswerSheetItem **********************************/
	private static AnswerSheetItemServiceProvider answerSheetItemService =
        new AnswerSheetItemServiceProvider(PersistenceStrategy.getStrategy().getAnswerSheetItemDAO());
	public static IAnswerSheetItemServiceProvider answerSheetItemService(){
		return answerSheetItemService;
	}

    /****************************** Assignment ***************************************/
	private static AssignmentServiceProvider assignmentService =
        new AssignmentServiceProvider(PersistenceStrategy.getStrategy().getAssignmentDAO());
	public static IAssignmentServiceProvider assignmentService(){
		return assignmentService;
	}

    /*********************************AdaptiveAssignmentPolicy**************************************/
    private static AdaptiveAssignmentPolicyBasicServiceProvider adaptiveAssignmentPolicyBasicService =
            new AdaptiveAssignmentPolicyBasicServiceProvider(PersistenceStrategy.getStrategy().getAdaptiveAssignmentPolicyBasicDAO());
    /**
     * Unlike its neighbours, this accessor returns the concrete provider class rather than an
     * interface type. The provider has no entry in the DTO map below, so this accessor is the only
     * way to reach it.
     */
    public static AdaptiveAssignmentPolicyBasicServiceProvider adaptiveAssignmentPolicyBasicService(){
        return adaptiveAssignmentPolicyBasicService;
    }

    /****************************** AssignmentPolicy *********************************/
	private static AssignmentPolicyServiceProvider assignmentPolicyService =
        new AssignmentPolicyServiceProvider(PersistenceStrategy.getStrategy().getAssignmentPolicyDAO());
	public static IAssignmentPolicyServiceProvider assignmentPolicyService(){
		return assignmentPolicyService;
	}

    /*************************** AssignmentAdvancedPolicy **************************/
    private static AssignmentAdvancedPolicyServiceProvider assignmentAdvancedPolicyService =
        new AssignmentAdvancedPolicyServiceProvider(PersistenceStrategy.getStrategy().getAssignmentAdvancedPolicyDAO());
	public static IAssignmentAdvancedPolicyServiceProvider assignmentAdvancedPolicyService(){
		return assignmentAdvancedPolicyService;
	}
    
    /*************************** AssignmentMasteryPolicy **************************/
    private static AssignmentMasteryPolicyServiceProvider assignmentMasteryPolicyService =
        new AssignmentMasteryPolicyServiceProvider(PersistenceStrategy.getStrategy().getAssignmentMasteryPolicyDAO());
	public static IAssignmentMasteryPolicyServiceProvider assignmentMasteryPolicyService(){
		return assignmentMasteryPolicyService;
	}

    
    /*************************** AssignmentMasteryPenalty **************************/
    private static AssignmentMasteryPenaltyServiceProvider assignmentMasteryPenaltyService =
        new AssignmentMasteryPenaltyServiceProvider(PersistenceStrategy.getStrategy().getAssignmentMasteryPenaltyDAO());
	public static IAssignmentMasteryPenaltyServiceProvider assignmentMasteryPenaltyService(){
		return assignmentMasteryPenaltyService;
	}

	/*************************** AssignmentQuestionGroup **************************/
    private static AssignmentQuestionGroupServiceProvider assignmentQuestionGroupService =
        new AssignmentQuestionGroupServiceProvider(PersistenceStrategy.getStrategy().getAssignmentQuestionGroupDAO());
	public static IAssignmentQuestionGroupServiceProvider assignmentQuestionGroupService(){
		return assignmentQuestionGroupService;
	}

	/*************************** AssignmentQuestionGroupMap ******************/
    private static AssignmentQuestionGroupMapServiceProvider assignmentQuestionGroupMapService =
        new AssignmentQuestionGroupMapServiceProvider(PersistenceStrategy.getStrategy().getAssignmentQuestionGroupMapDAO());
	public static IAssignmentQuestionGroupMapServiceProvider assignmentQuestionGroupMapService(){
		return assignmentQuestionGroupMapService;
	}

	/****************************** AssignmentClass **********************************/
	private static AssignmentClassServiceProvider assignmentClassService =
        new AssignmentClassServiceProvider(PersistenceStrategy.getStrategy().getAssignmentClassDAO());
	public static IAssignmentClassServiceProvider assignmentClassService(){
		return assignmentClassService;
	}

	/****************************** Assignment Branch *********************************/
	private static AssignmentBranchServiceProvider assignmentBranchService =
        new AssignmentBranchServiceProvider(PersistenceStrategy.getStrategy().getAssignmentBranchDAO());
	public static IAssignmentBranchServiceProvider assignmentBranchService(){
		return assignmentBranchService;
	}

	/****************************** Classes ******************************************/
	private static ClassesServiceProvider classesService =
        new ClassesServiceProvider(PersistenceStrategy.getStrategy().getClassDAO());
	public static IClassesServiceProvider classesService(){
		return classesService;
	}

	/****************************** StudentAssignmentPermission **********************/
	private static AssignmentPermissionServiceProvider assignmentPermissionService =
        new AssignmentPermissionServiceProvider(PersistenceStrategy.getStrategy().getStudentAssignmentPermissionsDAO());
	/**
	 * This provider is built on the StudentAssignmentPermissions DAO, and the map below registers
	 * it under StudentAssignmentPermissionsDTO. service(StudentAssignmentPermissionsDTO.class)
	 * therefore returns this same instance.
	 */
	public static IAssignmentPermissionServiceProvider assignmentPermissionService(){
		return assignmentPermissionService;
	}

	/****************************** ExternalAssignment *******************************/
	private static ExternalAssignmentServiceProvider externalAssignmentService =
        new ExternalAssignmentServiceProvider(PersistenceStrategy.getStrategy().getExternalAssignmentDAO());
	public static IExternalAssignmentServiceProvider externalAssignmentService(){
		return externalAssignmentService;
	}

	/****************************** Rubric *******************************************/
	private static RubricServiceProvider rubricService =
        new RubricServiceProvider(PersistenceStrategy.getStrategy().getRubricDAO());
	public static IRubricServiceProvider rubricService(){
		return rubricService;
	}

	/****************************** ExternalTestRecord *******************************/
	private static ExternalTestRecordServiceProvider externalTestRecordService =
        new ExternalTestRecordServiceProvider(PersistenceStrategy.getStrategy().getExternalTestRecordDAO());
	public static IExternalTestRecordServiceProvider externalTestRecordService(){
		return externalTestRecordService;
	}

	/****************************** GradeBook *******************************/
	private static GradeBookServiceProvider gradeBookService =
        new GradeBookServiceProvider(PersistenceStrategy.getStrategy().getGradebookDAO());
	/**
	 * gradeBookService and gbkService are separate providers over separate DAOs, and neither is
	 * registered in the DTO map, so they are reached only through their typed accessors.
	 */
	public static IGradeBookServiceProvider gradeBookService(){
		return gradeBookService;
	}	

	/****************************** Gbk *******************************/
	private static GbkServiceProvider gbkService =
        new GbkServiceProvider(PersistenceStrategy.getStrategy().getGbkDAO());
	public static IGbkServiceProvider gbkService(){
		return gbkService;
	}
	
	/****************************** HintPenalty *******************************/
	private static HintPenaltyServiceProvider hintPenaltyService =
        new HintPenaltyServiceProvider(PersistenceStrategy.getStrategy().getHintPenaltyDAO());
	public static IHintPenaltyServiceProvider hintPenaltyService(){
		return hintPenaltyService;
	}

	/****************************** EssaySymbol *******************************/
	private static EssaySymbolServiceProvider essaySymbolService =
        new EssaySymbolServiceProvider(PersistenceStrategy.getStrategy().getEssaySymbolDAO());
	public static IEssaySymbolServiceProvider essaySymbolService(){
		return essaySymbolService;
	}

	/*************************** Subject ************************/
    private static SubjectServiceProvider subjectService =
        new SubjectServiceProvider(PersistenceStrategy.getStrategy().getSubjectDAO());
	public static ISubjectServiceProvider subjectService(){
		return subjectService;
	}

    /*************************** SubjectName ************************/
    private static SubjectNameServiceProvider subjectNameService =
    	new SubjectNameServiceProvider(PersistenceStrategy.getStrategy().getSubjectNameDAO());
	public static ISubjectNameServiceProvider subjectNameService(){
		return subjectNameService;
	}

    /*************************** UserField ************************/
    private static UserFieldServiceProvider userFieldService =
        new UserFieldServiceProvider(PersistenceStrategy.getStrategy().getUserFieldDAO());
	public static IUserFieldServiceProvider userFieldService(){
		return userFieldService;
	}

    /************************* UserFieldValue ********************/
    private static UserFieldValueServiceProvider userFieldValueService =
        new UserFieldValueServiceProvider(PersistenceStrategy.getStrategy().getUserFieldValueDAO());
	public static IUserFieldValueServiceProvider userFieldValueService(){
		return userFieldValueService;
	}

    /*************************** Instance ************************/
    private static InstanceServiceProvider instanceService =
        new InstanceServiceProvider(PersistenceStrategy.getStrategy().getInstanceDAO());
	public static IInstanceServiceProvider instanceService(){
		return instanceService;
	}

    /*************************** School ************************/
    private static SchoolServiceProvider schoolService =
        new SchoolServiceProvider(PersistenceStrategy.getStrategy().getSchoolDAO());
	public static ISchoolServiceProvider schoolService(){
		return schoolService;
	}

    /*************************** Author ************************/
    private static AuthorServiceProvider authorService =
        new AuthorServiceProvider(PersistenceStrategy.getStrategy().getAuthorDAO());
	public static IAuthorServiceProvider authorService(){
		return authorService;
	}

    /*************************** Hint ************************/
    private static HintServiceProvider hintService =
        new HintServiceProvider(PersistenceStrategy.getStrategy().getHintDAO());
	public static IHintServiceProvider hintService(){
		return hintService;
	}
    /*************************** Snapshot ************************/
    private static SnapshotServiceProvider snapshotService =
        new SnapshotServiceProvider(PersistenceStrategy.getStrategy().getSnapshotDAO());
	public static ISnapshotServiceProvider snapshotService(){
		return snapshotService;
	}

    /*************************** Snapshot Group ************************/
    private static SnapshotGroupServiceProvider snapshotGroupService =
        new SnapshotGroupServiceProvider(PersistenceStrategy.getStrategy().getSnapshotGroupDAO());
	public static ISnapshotGroupServiceProvider snapshotGroupService(){
		return snapshotGroupService;
	}

    /*************************** Snapshot Group Assignment Map ************************/
    private static SnapshotGroupAssignmentMapServiceProvider snapshotGroupAssignmentMapService =
        new SnapshotGroupAssignmentMapServiceProvider(PersistenceStrategy.getStrategy().getSnapshotGroupAssignmentMapDAO());
	public static ISnapshotGroupAssignmentMapServiceProvider snapshotGroupAssignmentMapService(){
		return snapshotGroupAssignmentMapService;
	}

    /*************************** Snapshot Group External Map ************************/
    private static SnapshotGroupExternalMapServiceProvider snapshotGroupExternalMapService =
        new SnapshotGroupExternalMapServiceProvider(PersistenceStrategy.getStrategy().getSnapshotGroupExternalMapDAO());
	public static ISnapshotGroupExternalMapServiceProvider snapshotGroupExternalMapService(){
		return snapshotGroupExternalMapService;
	}

    /*************************** LDAP Profile Importer ************************/
    private static LDAPProfileImporterServiceProvider profileImporterService = new LDAPProfileImporterServiceProvider();
    /**
     * This provider is built without a DAO, so it does not depend on PersistenceStrategy. The
     * field is typed to the LDAP class, but callers see only the importer interface.
     */
    public static IProfileImporterServiceProvider profileImporterService(){
        return profileImporterService;
    }

    /*************************** Role Privileges ************************/
    private static RolePrivilegesServiceProvider rolePrivilegesService = new RolePrivilegesServiceProvider(PersistenceStrategy.getStrategy().getRolePrivilegesDAO());
    public static IRolePrivilegesServiceProvider rolePrivilegesService() {
        return rolePrivilegesService;
    }

    /****************************** Profile ******************************************/
	private static MapleTAProfileServiceProvider profileService =
        new MapleTAProfileServiceProvider(PersistenceStrategy.getStrategy().getUserDAO());
	/**
	 * This provider is backed by the user DAO, and the map below registers it under UserDTO.
	 * service(UserDTO.class) returns this instance even though the names do not match.
	 */
	public static IProfileServiceProvider profileService(){
		return profileService;
	}

    /*************************** Question ************************/
    private static QuestionServiceProvider questionService =
        new QuestionServiceProvider(PersistenceStrategy.getStrategy().getQuestionDAO());
	public static IQuestionServiceProvider questionService(){
		return questionService;
	}

	/*************************** Question Header ************************/
    private static QuestionHeaderServiceProvider questionHeaderService =
        new QuestionHeaderServiceProvider(PersistenceStrategy.getStrategy().getQuestionHeaderDAO());
	public static IQuestionHeaderServiceProvider questionHeaderService(){
		return questionHeaderService;
	}

    /*************************** Question Group ************************/
    private static QuestionGroupServiceProvider questionGroupService =
        new QuestionGroupServiceProvider(PersistenceStrategy.getStrategy().getQuestionGroupDAO());
	public static IQuestionGroupServiceProvider questionGroupService(){
		return questionGroupService;
	}

    /*************************** Question Group Map ************************/
    private static QuestionGroupMapServiceProvider questionGroupMapService =
        new QuestionGroupMapServiceProvider(PersistenceStrategy.getStrategy().getQuestionGroupMapDAO());
	public static IQuestionGroupMapServiceProvider questionGroupMapService(){
		return questionGroupMapService;
	}

	/****************************** Assignment Group Map *********************************/
	private static AssignmentGroupMapServiceProvider assignmentGroupMapService =
        new AssignmentGroupMapServiceProvider(PersistenceStrategy.getStrategy().getAssignmentGroupMapDAO());
	public static IAssignmentGroupMapServiceProvider assignmentGroupMapService(){
		return assignmentGroupMapService;
	}

    /****************************** System Property *********************************/
    private static SystemPropertyServiceProvider systemPropertyService =
        new SystemPropertyServiceProvider(PersistenceStrategy.getStrategy().getSystemPropertyDAO());
    public static ISystemPropertyServiceProvider systemPropertyService() {
        return systemPropertyService;
    }

    /************************** TestRecord *****************************************/
    private static TestRecordServiceProvider testRecordService =
        new TestRecordServiceProvider(PersistenceStrategy.getStrategy().getTestRecordDAO());
    public static ITestRecordServiceProvider testRecordService() {
        return testRecordService;
    }

    /*************************** UsageService **************************************/
    private static UsageServiceProvider usageService =
        new UsageServiceProvider(PersistenceStrategy.getStrategy().getUsageDAO());
    public static IUsageServiceProvider usageService() {
        return usageService;
    }

    /*************************** UserRolesInClasses *******************************/
    private static UserRolesInClassesServiceProvider userRolesInClassesService =
        new UserRolesInClassesServiceProvider(PersistenceStrategy.getStrategy().getUserRolesInClassesDAO());
    public static IUserRolesInClassesServiceProvider userRolesInClassesService() {
        return userRolesInClassesService;
    }

    /*************************** StudentRosterService **************************/
    private static MapleTARosterServiceProvider dbRosterService = new MapleTARosterServiceProvider();
    /**
     * Both roster accessors return the same interface type, and neither provider is given a DAO.
     * Callers pick the database or the LDAP variant by which accessor they call; nothing here
     * chooses between them.
     */
    public static IRosterServiceProvider dbRosterService() {
        return dbRosterService;
    }

    /*************************** LDAP StudentRosterService **************************/
    private static MapleTALdapRosterServiceProvider ldapRosterService = new MapleTALdapRosterServiceProvider();
    /**
     * This provider is separate from dbRosterService even though both share the
     * IRosterServiceProvider type. Neither roster provider has an entry in the DTO map.
     */
    public static IRosterServiceProvider ldapRosterService() {
        return ldapRosterService;
    }

    /****************************** Converter *********************************/
    private static ConverterServiceProvider converterService =
        new ConverterServiceProvider(PersistenceStrategy.getStrategy().getConverterDAO());
    public static IConverterServiceProvider converterService() {
        return converterService;
    }

    /****************************** SystemMonitor *********************************/
    private static SystemMonitorServiceProvider systemMonitorGradeService =
        new SystemMonitorServiceProvider(PersistenceStrategy.getStrategy().getSystemMonitorDAO());
    /**
     * The accessor and the field it returns have different names, so a rename must touch both.
     * There is no map entry for this provider.
     */
    public static ISystemMonitorServiceProvider systemMonitorService() {
        return systemMonitorGradeService;
    }

    /****************************** LTILaunch *********************************/
	private static LTILaunchServiceProvider ltiLaunchService =
        new LTILaunchServiceProvider(PersistenceStrategy.getStrategy().getLTILaunchDAO());
	/**
	 * None of the LTI providers have an entry in the DTO map, so service() cannot reach them.
	 */
	public static ILTILaunchServiceProvider ltiLaunchService() {
		return ltiLaunchService;
	}

    /****************************** LTIKeySecret *********************************/
	private static LTIKeySecretServiceProvider ltiKeySecretService =
        new LTIKeySecretServiceProvider(PersistenceStrategy.getStrategy().getLTIKeySecretDAO());
	public static ILTIKeySecretServiceProvider ltiKeySecretService() {
		return ltiKeySecretService;
	}

    /****************************** LTIMapping *********************************/
	private static LTIMappingServiceProvider ltiMappingService =
        new LTIMappingServiceProvider(PersistenceStrategy.getStrategy().getLTIMappingDAO());
	public static ILTIMappingServiceProvider ltiMappingService() {
		return ltiMappingService;
	}

    /****************************** LTIRoleMapping *********************************/
	private static LTIRoleMappingServiceProvider ltiRoleMappingService =
        new LTIRoleMappingServiceProvider(PersistenceStrategy.getStrategy().getLTIRoleMappingDAO());
	public static ILTIRoleMappingServiceProvider ltiRoleMappingService() {
		return ltiRoleMappingService;
	}

    /****************************** LTIFieldMapping *********************************/
	private static LTIFieldMappingServiceProvider ltiFieldMappingService =
        new LTIFieldMappingServiceProvider(PersistenceStrategy.getStrategy().getLTIFieldMappingDAO());
	public static ILTIFieldMappingServiceProvider ltiFieldMappingService() {
		return ltiFieldMappingService;
	}

	/****************************** LTILastClassMapping *********************************/
	private static LTILastClassMappingServiceProvider ltiLastClassMappingService =
        new LTILastClassMappingServiceProvider(PersistenceStrategy.getStrategy().getLTILastClassMappingDAO());
	public static ILTILastClassMappingServiceProvider ltiLastClassMappingService() {
		return ltiLastClassMappingService;
	}

	/**
	 * The transaction methods fetch the strategy anew on each call, while the providers hold DAOs
	 * fetched once at class initialization. If getStrategy() ever returns a different strategy
	 * later, these calls act on that one, not on the one whose DAOs the providers hold. The first
	 * call also triggers construction of every provider above if the class is not yet initialized.
	 */
	public static void beginTransaction() {
		PersistenceStrategy.getStrategy().beginTransaction();
	}

	/**
	 * This delegates to the strategy current at call time. Nothing here checks that
	 * beginTransaction was called first.
	 */
	public static void commitTransaction() {
		PersistenceStrategy.getStrategy().commitTransaction();
	}

	/**
	 * Nothing here records whether a transaction is open. Matching each beginTransaction with
	 * exactly one commit or rollback is left to the caller.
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
		// Field initializers and this static block run in textual order. That means every provider
		// field declared above is already assigned when these puts run, and so is the map field
		// declared just before the block. A provider field moved below this block would still be
		// null here, and the map would store null for its DTO. Keys come from getName(), which
		// gives fully qualified class names, so each entry matches only that exact DTO class.
		map.put(AnswerSheetItemGradeDTO.class.getName(), answerSheetItemGradeService);
		map.put(AnswerSheetItemDTO.class.getName(), answerSheetItemService);
		map.put(AssignmentDTO.class.getName(), assignmentService);
		map.put(AssignmentBranchDTO.class.getName(), assignmentBranchService);
		map.put(AssignmentPolicyDTO.class.getName(), assignmentPolicyService);
        map.put(AssignmentAdvancedPolicyDTO.class.getName(), assignmentAdvancedPolicyService);
        map.put(AssignmentMasteryPolicyDTO.class.getName(), assignmentMasteryPolicyService);
        map.put(AssignmentMasteryPenaltyDTO.class.getName(), assignmentMasteryPenaltyService);
        map.put(AssignmentQuestionGroupDTO.class.getName(), assignmentQuestionGroupService);
        map.put(AssignmentQuestionGroupMapDTO.class.getName(), assignmentQuestionGroupMapService);
		map.put(AssignmentClassDTO.class.getName(), assignmentClassService);
		map.put(ClassDTO.class.getName(), classesService);
		map.put(StudentAssignmentPermissionsDTO.class.getName(), assignmentPermissionService);
		map.put(ExternalAssignmentDTO.class.getName(), externalAssignmentService);
		map.put(ExternalTestRecordDTO.class.getName(), externalTestRecordService);
		map.put(UserDTO.class.getName(), profileService);
		map.put(SubjectDTO.class.getName(), subjectService);
        map.put(HintDTO.class.getName(), hintService);
		map.put(HintPenaltyDTO.class.getName(), hintPenaltyService);
		map.put(ConverterDTO.class.getName(), converterService);
		map.put(QuestionDTO.class.getName(), questionService);
		map.put(QuestionGroupDTO.class.getName(), questionGroupService);
		map.put(QuestionGroupMapDTO.class.getName(), questionGroupMapService);
        map.put(SystemPropertyDTO.class.getName(), systemPropertyService);
        map.put(TestRecordDTO.class.getName(), testRecordService);
        map.put(UsageDTO.class.getName(), usageService);
        map.put(UserRolesInClassesDTO.class.getName(), userRolesInClassesService);
        map.put(ConverterDTO.class.getName(), converterService);
        // Every value put here must be an IBaseServiceProvider, or the put will not compile. A
        // provider reached only through its typed accessor has no entry, so service() returns null
        // for its DTO.
        map.put(RolePrivilegesDTO.class.getName(), rolePrivilegesService);
	}

	/**
	 * Lookup is by exact class name. A subclass of a registered DTO, or any DTO without an entry
	 * above, gets null rather than an exception, so callers must check the result. A null clazz
	 * throws NullPointerException from getName(). The map is written only during class
	 * initialization and only read afterwards. The provider returned is the same instance the
	 * matching typed accessor returns.
	 */
	public static IBaseServiceProvider service(Class<? extends BaseDTO> clazz) {
		return map.get(clazz.getName());
	}

}

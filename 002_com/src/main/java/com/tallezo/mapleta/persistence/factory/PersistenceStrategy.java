/*
 * Declares the data access objects and transaction controls that a persistence back end must
 * supply, and holds the one back end in use. Each protected getter hands out one DAO type, from
 * users, classes and assignments through gradebook and question data to the LTI launch, key,
 * mapping and role stores, while the six lifecycle methods govern the unit of work those DAOs run
 * in. Callers reach an instance only through getStrategy, which always returns the single
 * JdbcPersistenceStrategy built when this class is initialized, so every caller shares that one
 * object and any state it keeps.
 */
package com.tallezo.mapleta.persistence.factory;

import com.tallezo.mapleta.gbk.persistence.dao.GbkDAO;
import com.tallezo.mapleta.gbk.persistence.dao.SnapshotGroupExternalMapDAO;
import com.tallezo.mapleta.persistence.dao.AnswerSheetItemDAO;
import com.tallezo.mapleta.persistence.dao.AnswerSheetItemGradeDAO;
import com.tallezo.mapleta.persistence.dao.AssignmentAdvancedPolicyDAO;
import com.tallezo.mapleta.persistence.dao.AssignmentClassDAO;
import com.tallezo.mapleta.persistence.dao.AssignmentDAO;
import com.tallezo.mapleta.persistence.dao.AssignmentQuestionGroupDAO;
import com.tallezo.mapleta.persistence.dao.AssignmentQuestionGroupMapDAO;
import com.tallezo.mapleta.persistence.dao.AuthorDAO;
import com.tallezo.mapleta.persistence.dao.ClassDAO;
import com.tallezo.mapleta.persistence.dao.ConverterDAO;
import com.tallezo.mapleta.persistence.dao.ExternalAssignmentDAO;
import com.tallezo.mapleta.persistence.dao.ExternalTestRecordDAO;
import com.tallezo.mapleta.persistence.dao.GradebookDAO;
import com.tallezo.mapleta.persistence.dao.PrivilegesDAO;
import com.tallezo.mapleta.persistence.dao.QuestionDAO;
import com.tallezo.mapleta.persistence.dao.QuestionGroupDAO;
import com.tallezo.mapleta.persistence.dao.QuestionGroupMapDAO;
import com.tallezo.mapleta.persistence.dao.QuestionGroupUserDAO;
import com.tallezo.mapleta.persistence.dao.RoleDAO;
import com.tallezo.mapleta.persistence.dao.RolePrivilegesDAO;
import com.tallezo.mapleta.persistence.dao.StudentAssignmentPermissionsDAO;
import com.tallezo.mapleta.persistence.dao.SystemMonitorDAO;
import com.tallezo.mapleta.persistence.dao.SystemPropertyDAO;
import com.tallezo.mapleta.persistence.dao.TestRecordDAO;
import com.tallezo.mapleta.persistence.dao.UsageDAO;
import com.tallezo.mapleta.persistence.dao.UserDAO;
import com.tallezo.mapleta.persistence.dao.UserRolesInClassesDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIFieldMappingDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIKeySecretDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTILastClassMappingDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTILaunchDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIMappingDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIRoleMappingDAO;
import com.tallezo.mapleta.persistence.factory.jdbc.JdbcPersistenceStrategy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class PersistenceStrategy {

    /**
     * Declared before JDBC on purpose: static fields initialize in textual order, so the logger is
     * already set while the JdbcPersistenceStrategy constructor runs during this class's
     * initialization; moving it below would leave it null at that point.
     */
    protected static Log logger = LogFactory.getLog(PersistenceStrategy.class);

    /**
     * Each abstract getter returns the DAO for one kind of record; this class never calls them
     * itself, so whether a getter hands back a shared instance or a new one per call is left to
     * the subclass.
     */
    protected abstract UserDAO getUserDAO();

    protected abstract ClassDAO getClassDAO();

    protected abstract SystemPropertyDAO getSystemPropertyDAO();

    protected abstract UserRolesInClassesDAO getUserRolesInClassesDAO();

    protected abstract AssignmentDAO getAssignmentDAO();

    protected abstract ExternalAssignmentDAO getExternalAssignmentDAO();

    protected abstract TestRecordDAO getTestRecordDAO();

    protected abstract ExternalTestRecordDAO getExternalTestRecordDAO();

    protected abstract StudentAssignmentPermissionsDAO getStudentAssignmentPermissionsDAO();

    protected abstract GradebookDAO getGradebookDAO();

    protected abstract AnswerSheetItemDAO getAnswerSheetItemDAO();

    protected abstract AnswerSheetItemGradeDAO getAnswerSheetItemGradeDAO();

    protected abstract AssignmentAdvancedPolicyDAO getAssignmentAdvancedPolicyDAO();

    protected abstract AssignmentClassDAO getAssignmentClassDAO();

    protected abstract AssignmentQuestionGroupDAO getAssignmentQuestionGroupDAO();

    protected abstract AssignmentQuestionGroupMapDAO getAssignmentQuestionGroupMapDAO();

    protected abstract RolePrivilegesDAO getRolePrivilegesDAO();

    protected abstract PrivilegesDAO getPrivilegesDAO();

    protected abstract RoleDAO getRoleDAO();

    /**
     * These two DAO types come from the gbk persistence package rather than persistence.dao, so
     * any subclass depends on both packages.
     */
    protected abstract GbkDAO getGbkDAO();

    protected abstract SnapshotGroupExternalMapDAO getSnapshotGroupExternalMapDAO();

    protected abstract QuestionDAO getQuestionDAO();

    protected abstract QuestionGroupDAO getQuestionGroupDAO();

    protected abstract QuestionGroupUserDAO getQuestionGroupUserDAO();

    protected abstract QuestionGroupMapDAO getQuestionGroupMapDAO();

    protected abstract AuthorDAO getAuthorDAO();

    protected abstract UsageDAO getUsageDAO();

    protected abstract ConverterDAO getConverterDAO();

    protected abstract SystemMonitorDAO getSystemMonitorDAO();

    /**
     * The six LTI getters expose the interfaces from persistence.dao.lti; of those, only
     * LTIFieldMappingDAO adds no methods beyond GenericDAO.
     */
    protected abstract LTILaunchDAO getLTILaunchDAO();

    protected abstract LTILastClassMappingDAO getLTILastClassMappingDAO();

    protected abstract LTIKeySecretDAO getLTIKeySecretDAO();

    protected abstract LTIMappingDAO getLTIMappingDAO();

    protected abstract LTIRoleMappingDAO getLTIRoleMappingDAO();

    protected abstract LTIFieldMappingDAO getLTIFieldMappingDAO();

    /**
     * Nothing in this class checks the order of the begin, flush, commit, rollback and release
     * calls, so any required sequence is up to the subclass.
     */
    protected abstract void beginTransaction();

    protected abstract void flush();

    protected abstract void commitTransaction();

    protected abstract void rollbackTransaction();

    protected abstract void release();

    protected abstract boolean isActive();


    /**
     * Created eagerly and only once, inside this class's static initialization; being final, it is
     * the sole strategy getStrategy can ever hand out.
     */
    private static final PersistenceStrategy JDBC = new JdbcPersistenceStrategy();

    /**
     * Protected and static, so only code in this package or a subclass can obtain the strategy;
     * there is no lazy creation or locking, because class initialization already publishes JDBC
     * safely to every thread.
     */
    protected static final PersistenceStrategy getStrategy() {
        return JDBC;
    }
}

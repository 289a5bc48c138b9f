/*
 * Supplies JDBC-backed objects to the persistence layer by overriding the hooks of
 * PersistenceStrategy: each DAO getter builds a fresh JDBC DAO object on every call, and this
 * class keeps no copy of it. Transaction control goes to the session returned by
 * JdbcSessionFactory.currentSession(). Begin, commit, rollback and the active check each fetch
 * that session again instead of holding a reference. Checked failures from the session are printed
 * and rethrown as unchecked RuntimeException, so callers of these protected hooks need no throws
 * clause but must be ready for runtime failures. The class declares no fields, so the order of
 * begin, commit and rollback is left entirely to the session object.
 */
package com.tallezo.mapleta.persistence.factory.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.gbk.persistence.dao.GbkDAO;
import com.tallezo.mapleta.gbk.persistence.dao.SnapshotGroupExternalMapDAO;
import com.tallezo.mapleta.gbk.persistence.dao.jdbc.GbkDAOJdbc;
import com.tallezo.mapleta.gbk.persistence.dao.jdbc.SnapshotGroupExternalMapDAOJdbc;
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
import com.tallezo.mapleta.persistence.dao.jdbc.AnswerSheetItemDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AnswerSheetItemGradeDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AssignmentAdvancedPolicyDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AssignmentClassDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AssignmentDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AssignmentQuestionGroupDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AssignmentQuestionGroupMapDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AuthorDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.ClassDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.ConverterDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.ExternalAssignmentDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.ExternalTestRecordDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.GradebookDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.PrivilegesDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.QuestionDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.QuestionGroupDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.QuestionGroupMapDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.QuestionGroupUserDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.RoleDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.RolePrivilegesDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.StudentAssignmentPermissionsDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.SystemMonitorDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.SystemPropertyDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.TestRecordDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.UsageDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.UserDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.UserRolesInClassesDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.lti.LTIFieldMappingDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.lti.LTIKeySecretDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.lti.LTILastClassMappingDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.lti.LTILaunchDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.lti.LTIMappingDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.lti.LTIRoleMappingDAOJdbc;
import com.tallezo.mapleta.persistence.dao.lti.LTIFieldMappingDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIKeySecretDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTILastClassMappingDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTILaunchDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIMappingDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIRoleMappingDAO;
import com.tallezo.mapleta.persistence.factory.PersistenceStrategy;

import java.sql.SQLException;

/**
 * Has no fields and no constructor, so every instance behaves the same; the overrides below are
 * its only code.
 */
public class JdbcPersistenceStrategy extends PersistenceStrategy {

    @Override
    protected AnswerSheetItemDAO getAnswerSheetItemDAO()
    {
        // Each call returns a new AnswerSheetItemDAOJdbc. Two calls give two distinct objects, so
        // state set on one is not seen through the next call. All other getters here follow the
        // same pattern.
        return new AnswerSheetItemDAOJdbc();
    }

    @Override
    protected AssignmentAdvancedPolicyDAO getAssignmentAdvancedPolicyDAO()
    {
        return new AssignmentAdvancedPolicyDAOJdbc();
    }

    @Override
    protected AssignmentClassDAO getAssignmentClassDAO()
    {
        return new AssignmentClassDAOJdbc();
    }

    @Override
    protected AssignmentDAO getAssignmentDAO()
    {
        return new AssignmentDAOJdbc();
    }

    @Override
    protected AssignmentQuestionGroupDAO getAssignmentQuestionGroupDAO()
    {
        return new AssignmentQuestionGroupDAOJdbc();
    }

    @Override
    protected AssignmentQuestionGroupMapDAO getAssignmentQuestionGroupMapDAO()
    {
        return new AssignmentQuestionGroupMapDAOJdbc();
    }

    @Override
    protected ClassDAO getClassDAO()
    {
        return new ClassDAOJdbc();
    }

    @Override
    protected ExternalAssignmentDAO getExternalAssignmentDAO()
    {
        return new ExternalAssignmentDAOJdbc();
    }

    @Override
    protected ExternalTestRecordDAO getExternalTestRecordDAO()
    {
        return new ExternalTestRecordDAOJdbc();
    }

    @Override
    protected GradebookDAO getGradebookDAO()
    {
        return new GradebookDAOJdbc();
    }

    @Override
    protected GbkDAO getGbkDAO()
    {
        // Comes from the gbk persistence package rather than the main dao package, but it is built
        // the same way, with a no-argument constructor on each call.
        return new GbkDAOJdbc();
    }

    @Override
    protected SnapshotGroupExternalMapDAO getSnapshotGroupExternalMapDAO()
    {
        // Like the gbk DAO above, this implementation lives in the gbk jdbc package; nothing here
        // links it to the gradebook DAO instance returned earlier.
        return new SnapshotGroupExternalMapDAOJdbc();
    }

    @Override
    protected StudentAssignmentPermissionsDAO getStudentAssignmentPermissionsDAO()
    {
        return new StudentAssignmentPermissionsDAOJdbc();
    }

    @Override
    protected SystemPropertyDAO getSystemPropertyDAO()
    {
        return new SystemPropertyDAOJdbc();
    }

    @Override
    protected TestRecordDAO getTestRecordDAO()
    {
        return new TestRecordDAOJdbc();
    }

    @Override
    protected UserDAO getUserDAO()
    {
        return new UserDAOJdbc();
    }

    @Override
    protected UserRolesInClassesDAO getUserRolesInClassesDAO()
    {
        return new UserRolesInClassesDAOJdbc();
    }

    @Override
    protected void beginTransaction()
    {
        try {
            // The session is looked up on each call rather than stored. A begin and a later commit
            // or rollback therefore reach the same transaction only if both calls get the same
            // session from currentSession().
            JdbcSessionFactory.currentSession().beginTransaction();
        } catch (DAOException e) {
            // The trace is printed before wrapping, so a failure can appear twice if the caller
            // also logs the RuntimeException. The original DAOException stays reachable as its
            // cause.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void commitTransaction()
    {
        try {
            // Commits on the session current at the moment of the call. A DAOException here is
            // treated the same way as in beginTransaction: it is printed and then wrapped.
            JdbcSessionFactory.currentSession().commit();
        } catch (DAOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void rollbackTransaction()
    {
        try {
            // Rollback failures are not swallowed: they propagate as RuntimeException. A caller
            // that runs rollback inside a catch block will see this exception replace the one it
            // was handling unless it guards the call.
            JdbcSessionFactory.currentSession().rollback();
        } catch (DAOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Does no work. Calling it leaves the current session untouched and cannot throw from this
     * class.
     */
    @Override
    protected void flush()
    {
    }

    @Override
    protected boolean isActive()
    {
        try {
            // Unlike the other three transaction hooks, this one catches SQLException, because
            // that is the checked exception the session's isActive() can throw. The boolean is
            // returned unchanged from the session.
            return JdbcSessionFactory.currentSession().isActive();
        } catch (SQLException e) {
            // Same handling as the other hooks: print, then wrap, so an active check that fails
            // never returns false but throws instead.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Does nothing: no session is closed or returned here. Repeated calls have no effect.
     */
    @Override
    protected void release()
    {
    }

    @Override
    protected AnswerSheetItemGradeDAO getAnswerSheetItemGradeDAO()
    {
        // Returns a new grade DAO per call, just like the answer sheet item getter. Callers that
        // want one object for several operations must keep the reference themselves.
        return new AnswerSheetItemGradeDAOJdbc();
    }

    @Override
    protected RolePrivilegesDAO getRolePrivilegesDAO()
    {
        // Role-privilege, privilege and role DAOs are separate objects. Each getter call creates
        // its own instance even when the three are used together.
        return new RolePrivilegesDAOJdbc();
    }

    @Override
    protected PrivilegesDAO getPrivilegesDAO()
    {
        return new PrivilegesDAOJdbc();
    }

    @Override
    protected RoleDAO getRoleDAO()
    {
        return new RoleDAOJdbc();
    }

    @Override
    protected QuestionDAO getQuestionDAO()
    {
        return new QuestionDAOJdbc();
    }

    @Override
    protected QuestionGroupUserDAO getQuestionGroupUserDAO()
    {
        return new QuestionGroupUserDAOJdbc();
    }

    @Override
    protected QuestionGroupDAO getQuestionGroupDAO()
    {
        return new QuestionGroupDAOJdbc();
    }

    @Override
    protected QuestionGroupMapDAO getQuestionGroupMapDAO()
    {
        return new QuestionGroupMapDAOJdbc();
    }

    @Override
    protected UsageDAO getUsageDAO()
    {
        return new UsageDAOJdbc();
    }

    @Override
    protected ConverterDAO getConverterDAO()
    {
        return new ConverterDAOJdbc();
    }

    @Override
    protected SystemMonitorDAO getSystemMonitorDAO()
    {
        return new SystemMonitorDAOJdbc();
    }

    @Override
    protected AuthorDAO getAuthorDAO()
    {
        return new AuthorDAOJdbc();
    }

    @Override
    protected LTILaunchDAO getLTILaunchDAO()
    {
        // The LTI getters take their interfaces from the dao.lti package and their implementations
        // from dao.jdbc.lti. Each returns a new instance per call.
        return new LTILaunchDAOJdbc();
    }

    @Override
    protected LTIKeySecretDAO getLTIKeySecretDAO()
    {
        return new LTIKeySecretDAOJdbc();
    }

    @Override
    protected LTIMappingDAO getLTIMappingDAO()
    {
        return new LTIMappingDAOJdbc();
    }

    @Override
    protected LTIRoleMappingDAO getLTIRoleMappingDAO()
    {
        return new LTIRoleMappingDAOJdbc();
    }

    @Override
    protected LTILastClassMappingDAO getLTILastClassMappingDAO()
    {
        return new LTILastClassMappingDAOJdbc();
    }

    @Override
    protected LTIFieldMappingDAO getLTIFieldMappingDAO()
    {
        return new LTIFieldMappingDAOJdbc();
    }
}

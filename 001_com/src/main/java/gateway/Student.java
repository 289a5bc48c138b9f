package gateway;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A user taking assignments in a class, with the test in progress (the active test record) and
 * the records of finished tests. The active record of a student in a class, and the record last
 * finished, are kept in memory across requests and otherwise read from the database.
 */
public class Student {

    private static final Log log = LogFactory.getLog(Student.class);

    /**
     * Tests in progress by key (see key()).
     */
    private static final Map<String, ActiveTestRecord> ACTIVE = new HashMap<String, ActiveTestRecord>();

    /**
     * The record each student last finished, by key.
     */
    private static final Map<String, TestRecord> LAST = new HashMap<String, TestRecord>();

    /**
     * What a proctor last allowed each student, by key.
     */
    private static final Map<String, Authorization> ALLOWED = new HashMap<String, Authorization>();

    /**
     * A proctor's permission: what it allows, for which assignment (its assignment class id, 0
     * for any) and the proctor's id (0 for none).
     */
    private static class Authorization {
        final StudentGateway.AUTHORIZATION_TYPE type;
        final long assignmentClassId;
        final long proctorId;

        Authorization(StudentGateway.AUTHORIZATION_TYPE type, long assignmentClassId, long proctorId) {
            this.type = type;
            this.assignmentClassId = assignmentClassId;
            this.proctorId = proctorId;
        }
    }

    private UserDTO user;
    private ClassConf classConf;

    public Student(UserDTO user, ClassConf classConf) {
        this.user = user;
        this.classConf = classConf;
    }

    private String key() {
        return user.getId() + ":" + classConf.getClassId();
    }

    /**
     * One test record of the student: a stored testrecord row with its answer sheet.
     */
    public class TestRecord {
        protected TestRecordDTO dto;
        private AnswerSheet sheet;

        public TestRecord(TestRecordDTO dto) {
            this.dto = dto;
        }

        public long getId() {
            return dto.getId();
        }

        public String getLogin() {
            return Student.this.getLogin();
        }

        /**
         * The class the record was taken in.
         */
        private ClassConf getClassConf() {
            ClassConf cc = SystemConf.getClassConf(Long.valueOf(dto.getClassId()));
            return (cc == null) ? classConf : cc;
        }

        public Assignment getAssignment() {
            return getClassConf().getAssignmentByContentId(dto.getAssignmentId());
        }

        /**
         * The sheet, restored from the record's grade properties the first time.
         */
        public AnswerSheet getAnswerSheet() {
            if (sheet == null) {
                sheet = new AnswerSheet(getAssignment(), Student.this, dto.getGradeProperties());
            }
            return sheet;
        }

        public Grade getGrade() {
            return Grade.getGrade(getAnswerSheet());
        }

        public long getAssignmentContentId() {
            return dto.getAssignmentId();
        }

        public String getAssignmentContentName() {
            Assignment a = getAssignment();
            return (a == null) ? null : a.getContent().getName();
        }

        public long getAssignmentClassId() {
            Assignment a = getAssignment();
            return (a == null) ? 0 : a.getAssignmentClassId();
        }

        public String getAssignmentClassName() {
            Assignment a = getAssignment();
            return (a == null) ? null : a.getName();
        }

        public boolean isActive() {
            return dto.isActive();
        }

        public boolean isFullyGraded() {
            return dto.isFullyGraded();
        }

        public Date getStart() {
            return dto.getStart();
        }

        public Date getLastAction() {
            return dto.getLastAction();
        }

        public Long getDuration() {
            return Long.valueOf(dto.getDuration());
        }

        public Double getScore() {
            return Double.valueOf(dto.getScore());
        }

        public String getExternalData() {
            return dto.getExternalData();
        }
    }

    /**
     * The test the student is taking.
     */
    public class ActiveTestRecord extends TestRecord {

        public ActiveTestRecord(TestRecordDTO dto) {
            super(dto);
        }

        public Assignment.Mode getMode() {
            return Assignment.Mode.getByModeOrdinal(dto.getMode());
        }

        /**
         * The position of the question with this id on the sheet, or -1.
         */
        public int getQuestionIndex(long questionId) {
            return getAnswerSheet().getQuestionIndex(questionId);
        }

        /**
         * Grades the sheet and takes its score.
         */
        public void grade() {
            getAnswerSheet().grade();
            dto.setScore(getGrade().score().doubleValue());
            dto.setFullyGraded(true);
        }

        /**
         * Stores the finished test: the record stops being active and keeps the sheet, its
         * score and the time taken, and each question is stored as an item of the record for the
         * gradebooks. It then becomes the student's last test record.
         * @return the record's id, or 0 when it could not be stored
         */
        public long record() {
            Date now = new Date();
            dto.setActive(false);
            dto.setLastAction(now);
            if (dto.getStart() != null) {
                dto.setDuration(now.getTime() - dto.getStart().getTime());
            }
            Assignment a = getAnswerSheet().getAssignment();
            if (a != null) {
                dto.setPassingScore(a.getPassingScore());
                dto.setPassFail(a.isPassFail());
            }
            ServiceFactory.beginTransaction();
            try {
                dto.setGradeProperties(getAnswerSheet().getGradeProperties());
                ServiceFactory.testRecordService().save(dto);
                getAnswerSheet().saveItems(dto.getId());
                ServiceFactory.commitTransaction();
            } catch (Exception e) {
                ServiceFactory.rollbackTransaction();
                log.error("Could not record the test of " + getLogin() + ": " + e.getMessage());
                return 0;
            }
            synchronized (ACTIVE) {
                ACTIVE.remove(key());
                LAST.put(key(), this);
            }
            return dto.getId();
        }

        /**
         * Keeps the test in progress in the database: the sheet with its responses so far, the
         * time of the last action and the question last worked on.
         * @return false when it could not be stored
         */
        public boolean save(int lastQuestionWorked) {
            dto.setLastAction(new Date());
            dto.setLastQuestionWorked(lastQuestionWorked);
            ServiceFactory.beginTransaction();
            try {
                dto.setGradeProperties(getAnswerSheet().getGradeProperties());
                ServiceFactory.testRecordService().save(dto);
                ServiceFactory.commitTransaction();
                return true;
            } catch (Exception e) {
                ServiceFactory.rollbackTransaction();
                log.error("Could not save the test of " + getLogin() + ": " + e.getMessage());
                return false;
            }
        }

        /**
         * The question last worked on, counted from 0.
         */
        public int getLastQuestionWorked() {
            return dto.getLastQuestionWorked();
        }

        /**
         * Keeps what the launching system needs to take the grade back (an LTI launch's ids).
         */
        public void setExternalData(String externalData) {
            dto.setExternalData(externalData);
        }
    }

    /**
     * Starts a test of the assignment: a new active record with a new answer sheet, stored at
     * once so the questions picked stay the same when the test is resumed. A proctor who allowed
     * the new test is kept as the record's proctor.
     * @return the new test in progress, or null when it could not be stored
     */
    public ActiveTestRecord startTest(Assignment assignment, String remoteAddress) {
        Date now = new Date();
        TestRecordDTO dto = new TestRecordDTO();
        dto.setAssignmentId(assignment.getAssignmentContentId());
        dto.setUserId(user.getId());
        dto.setClassId(classConf.getClassId());
        dto.setActive(true);
        dto.setStart(now);
        dto.setLastAction(now);
        dto.setMode(assignment.getModeOrdinal());
        dto.setRemoteAddress(remoteAddress);
        dto.setPassingScore(assignment.getPassingScore());
        dto.setPassFail(assignment.isPassFail());
        Authorization auth = getAuthorization();
        if (auth != null && auth.type == StudentGateway.AUTHORIZATION_TYPE.ALLOW_NEW_TEST) {
            dto.setProctorId(auth.proctorId);
        }
        ActiveTestRecord active = new ActiveTestRecord(dto);
        AnswerSheet sheet = new AnswerSheet(assignment, this, null);
        ((TestRecord) active).sheet = sheet;
        ServiceFactory.beginTransaction();
        try {
            dto.setGradeProperties(sheet.getGradeProperties());
            ServiceFactory.testRecordService().save(dto);
            ServiceFactory.commitTransaction();
        } catch (Exception e) {
            ServiceFactory.rollbackTransaction();
            log.error("Could not start a test of " + assignment.getName() + " for " + getLogin() + ": " + e.getMessage());
            return null;
        }
        synchronized (ACTIVE) {
            ACTIVE.put(key(), active);
        }
        return active;
    }

    private Authorization getAuthorization() {
        synchronized (ALLOWED) {
            return ALLOWED.get(key());
        }
    }

    /**
     * Whether a proctor has allowed this: a new test of the assignment the permission was given
     * for, or grading of the test in progress when it is of that assignment.
     */
    public boolean isAllowed(StudentGateway.AUTHORIZATION_TYPE type) {
        Authorization auth = getAuthorization();
        if (auth == null || auth.type != type) {
            return false;
        }
        if (type == StudentGateway.AUTHORIZATION_TYPE.ALLOW_GRADING && auth.assignmentClassId != 0) {
            ActiveTestRecord active = getActive();
            return active != null && active.getAssignmentClassId() == auth.assignmentClassId;
        }
        return true;
    }

    /**
     * Whether a proctor has allowed a new test of this assignment.
     */
    public boolean isAllowed(StudentGateway.AUTHORIZATION_TYPE type, Assignment assignment) {
        Authorization auth = getAuthorization();
        return auth != null && auth.type == type
            && (auth.assignmentClassId == 0 || assignment == null || auth.assignmentClassId == assignment.getAssignmentClassId());
    }

    /**
     * Sets what the student is allowed; ALLOW_NOTHING takes a permission back.
     * @param assignment the assignment it is for, or null for any
     * @param proctor the proctor who allows it, or null
     */
    public void setAllow(StudentGateway.AUTHORIZATION_TYPE type, Assignment assignment, UserDTO proctor) {
        synchronized (ALLOWED) {
            if (type == StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING) {
                ALLOWED.remove(key());
                return;
            }
            long proctorId = (proctor == null) ? 0 : proctor.getId();
            ALLOWED.put(key(), new Authorization(type, (assignment == null) ? 0 : assignment.getAssignmentClassId(), proctorId));
        }
        if (type == StudentGateway.AUTHORIZATION_TYPE.ALLOW_GRADING && proctor != null) {
            ActiveTestRecord active = getActive();
            if (active != null) {
                active.dto.setProctorId(proctor.getId());
            }
        }
    }

    /**
     * The test in progress in this class, or null.
     */
    public ActiveTestRecord getActive() {
        synchronized (ACTIVE) {
            ActiveTestRecord active = ACTIVE.get(key());
            if (active == null) {
                TestRecordDTO dto = findLatest(true);
                if (dto != null) {
                    active = new ActiveTestRecord(dto);
                    ACTIVE.put(key(), active);
                }
            }
            return active;
        }
    }

    /**
     * The record of the test last finished in this class, or null.
     */
    public TestRecord getTestRecord() {
        synchronized (ACTIVE) {
            TestRecord tr = LAST.get(key());
            if (tr == null) {
                TestRecordDTO dto = findLatest(false);
                if (dto != null) {
                    tr = new TestRecord(dto);
                }
            }
            return tr;
        }
    }

    /**
     * The student's record with this id, or null when there is none or it is someone else's.
     */
    public TestRecord getTestRecordById(long id) {
        try {
            TestRecordDTO dto = ServiceFactory.testRecordService().findByTheId(id);
            if (dto == null || dto.getUserId() != user.getId()) {
                return null;
            }
            return dto.isActive() ? new ActiveTestRecord(dto) : new TestRecord(dto);
        } catch (ServiceProviderException e) {
            log.error("Could not read test record " + id + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The stored record of this class with the latest last action that is (or is not) active.
     */
    private TestRecordDTO findLatest(boolean active) {
        try {
            List<TestRecordDTO> list = ServiceFactory.testRecordService().findByUserAndClass(user.getId(), classConf.getClassId());
            TestRecordDTO latest = null;
            for (TestRecordDTO dto : list) {
                if (dto.isActive() != active) {
                    continue;
                }
                if (latest == null || later(dto, latest)) {
                    latest = dto;
                }
            }
            return latest;
        } catch (ServiceProviderException e) {
            log.error("Could not read the test records of " + getLogin() + ": " + e.getMessage());
            return null;
        }
    }

    private static boolean later(TestRecordDTO a, TestRecordDTO b) {
        Date da = (a.getLastAction() != null) ? a.getLastAction() : a.getStart();
        Date db = (b.getLastAction() != null) ? b.getLastAction() : b.getStart();
        if (da == null || db == null) {
            return a.getId() > b.getId();
        }
        return da.after(db);
    }

    /**
     * The class the student is working in.
     */
    public ClassConf getActiveClass() {
        return classConf;
    }

    public long getId() {
        return user.getId();
    }

    public String getLogin() {
        return user.getUid();
    }

    public String getSID() {
        return user.getStudentID();
    }

    /**
     * Given name and surname.
     */
    public String getFullName() {
        String given = user.getGivenName();
        String sn = user.getSn();
        if (given == null || given.length() == 0) {
            return (sn == null || sn.length() == 0) ? user.getUid() : sn;
        }
        return (sn == null || sn.length() == 0) ? given : given + " " + sn;
    }
}

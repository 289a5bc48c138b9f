package gateway;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.utils.TestRecordFilter;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;

import configureTest.CreateModule;
import configureTest.ManageModules;
import configureTest.criterion.Criterion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An assignment as it is placed in one class: the shared AssignmentContent (the assignment record
 * with its question groups), the class's assignment_class record (name, position, points,
 * weighting, parent), the class's advanced policy, and the class-level settings (mode, dates,
 * time limit, passing score, feedback policy, visibility and the like).
 * <p>
 * The settings use the keys of the module Properties format (see loadFrom and saveTo). The
 * database has no columns for them, so they are kept as a Properties file named after the
 * assignment class id in the "assignments" folder of the class home.
 */
public class Assignment {

    private static final Log log = LogFactory.getLog(Assignment.class);

    /*
     * Keys of the module Properties format. The question group keys are written by
     * AssignmentContent.saveTo.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_MODE = "mode";
    private static final String KEY_START = "start";
    private static final String KEY_END = "end";
    private static final String KEY_TIME_LIMIT = "timeLimit";
    private static final String KEY_PASSING_SCORE = "passingScore";
    private static final String KEY_TOTAL = "total";
    private static final String KEY_WEIGHTING = "weighting";
    private static final String KEY_QU_PER_PAGE = "questionsPerPage";
    private static final String KEY_VISIBLE = "visible";
    private static final String KEY_REWORKABLE = "reworkable";
    private static final String KEY_START_AUTHORIZATION = "startAuthorization";
    private static final String KEY_SHOW_HINTS = "showHints";
    private static final String KEY_EMAIL_NOTIFY = "emailNotify";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_EXIT_TEXT = "exitText";
    private static final String KEY_ADAPTIVE = "adaptive";
    private static final String KEY_FB_ANSWER = "feedback.answer";
    private static final String KEY_FB_COMMENT = "feedback.comment";
    private static final String KEY_FB_GRADE = "feedback.grade";
    private static final String KEY_FB_DELAYED = "feedback.delayed";
    private static final String KEY_FB_DATE = "feedback.date";
    private static final String KEY_PREREQUISITE = "prerequisite.";

    /**
     * The kinds of assignment. The ordinal is the value stored in a test record's mode column.
     */
    public enum Mode {
        UNSET(0, "Unset"),
        PROCTORED(1, "Proctored Exam"),
        UNPROCTORED(2, "Unproctored Test"),
        PRACTICE(3, "Practice"),
        MASTERY(4, "Mastery Assignment"),
        TUTORIAL(5, "Tutorial");

        private final int modeOrdinal;
        private final String modeDescription;

        private Mode(int modeOrdinal, String modeDescription) {
            this.modeOrdinal = modeOrdinal;
            this.modeDescription = modeDescription;
        }

        public int getModeOrdinal() {
            return modeOrdinal;
        }

        public String getModeDescription() {
            return modeDescription;
        }

        /**
         * An unknown ordinal gives UNSET.
         */
        public static Mode getByModeOrdinal(int ordinal) {
            for (Mode m : values()) {
                if (m.modeOrdinal == ordinal) {
                    return m;
                }
            }
            return UNSET;
        }

        /**
         * Reads a mode written by name ("PROCTORED") or by ordinal ("1"); anything else gives
         * UNSET.
         */
        static Mode parse(String s) {
            if (s == null) {
                return UNSET;
            }
            try {
                return valueOf(s.trim());
            } catch (IllegalArgumentException e) {
                try {
                    return getByModeOrdinal(Integer.parseInt(s.trim()));
                } catch (NumberFormatException nfe) {
                    return UNSET;
                }
            }
        }
    }

    /**
     * What a student is shown after grading. The answer and comment policies take the codes 0
     * (always), 1 (when the response is correct), 2 (when it is incorrect) and 3 (never). With
     * delayed feedback the details stay hidden until the assignment's effective restrict-feedback
     * date.
     */
    public static class FeedbackPolicy {
        private int answerPolicy = 0;
        private int commentPolicy = 0;
        private boolean gradeReported = true;
        private boolean delayedFeedback = false;

        public FeedbackPolicy() {
        }

        public int getAnswerPolicy() {
            return answerPolicy;
        }

        public int getCommentPolicy() {
            return commentPolicy;
        }

        public boolean isGradeReported() {
            return gradeReported;
        }

        public boolean isDelayedFeedback() {
            return delayedFeedback;
        }

        public void setAnswerPolicy(int answerPolicy) {
            this.answerPolicy = answerPolicy;
        }

        public void setCommentPolicy(int commentPolicy) {
            this.commentPolicy = commentPolicy;
        }

        public void setGradeReported(boolean gradeReported) {
            this.gradeReported = gradeReported;
        }

        public void setDelayedFeedback(boolean delayedFeedback) {
            this.delayedFeedback = delayedFeedback;
        }

        private FeedbackPolicy copy() {
            FeedbackPolicy p = new FeedbackPolicy();
            p.answerPolicy = answerPolicy;
            p.commentPolicy = commentPolicy;
            p.gradeReported = gradeReported;
            p.delayedFeedback = delayedFeedback;
            return p;
        }
    }

    /**
     * The class this assignment is placed in.
     */
    private ClassDTO classDTO;

    /**
     * The content, shared with the same assignment in the parent and child classes.
     */
    private AssignmentContent content;

    /**
     * This class's record of the assignment; an id of 0 means it is not stored yet.
     */
    private AssignmentClassDTO assignmentClass = new AssignmentClassDTO();

    private List<AssignmentAdvancedPolicyDTO> advancedPolicy = new ArrayList<AssignmentAdvancedPolicyDTO>();

    /**
     * Names of assignments that must be passed first, as a module or an older class file lists
     * them; prerequToAdvancedPolicy turns them into advanced policy rows.
     */
    private List<String> prerequisites = new ArrayList<String>();

    private Mode mode = Mode.UNSET;
    private Date start;
    private Date end;
    private int timeLimit = -1;
    private int passingScore = 0;
    private int quPerPage = 0;
    private boolean visible = true;
    private boolean reworkable = false;
    private boolean startAuthorizationRequired = false;
    private boolean hintsShown = false;
    private boolean emailNotified = false;
    private boolean adaptive = false;
    private String address;
    private String exitText;
    private FeedbackPolicy feedbackPolicy = new FeedbackPolicy();
    private Date restrictFeedbackDate;

    /**
     * Set by lock() and cleared by unlock().
     */
    private boolean locked = false;

    /**
     * Creates the assignment of a class around the given content.
     * @param classDTO the class the assignment is placed in
     * @param content the content, possibly shared with other classes
     */
    public Assignment(ClassDTO classDTO, AssignmentContent content) {
        this.classDTO = classDTO;
        this.content = (content == null) ? new AssignmentContent() : content;
        assignmentClass.setClassId(classDTO.getCid());
    }

    /**
     * A new, empty assignment of a class whose content belongs to contentClassDTO.
     */
    public static Assignment getAssignment(ClassDTO classDTO, ClassDTO contentClassDTO) {
        AssignmentContent ac = new AssignmentContent();
        ac.getAssignmentDTO().setClassDTO(contentClassDTO);
        return new Assignment(classDTO, ac);
    }

    /**
     * Builds an assignment of the class from the module Properties format: the name, the settings
     * and the question groups, whose questions are found through questionMap by bank name. The
     * content reuses the stored assignment with the same uid in this class, if there is one.
     * @param classDTO the class the assignment goes into
     * @param assignmentDTO the record to fill, or null for a new one
     * @param p the properties
     * @param questionMap the question ids of the installed banks by bank name
     * @return the new assignment
     */
    public static Assignment loadFrom(ClassDTO classDTO, AssignmentDTO assignmentDTO, Properties p,
                                      Map<String, ManageModules.BankDef> questionMap) {
        ClassConf cc = ClassConf.getClassConf(classDTO);
        AssignmentContent ac = new AssignmentContent(assignmentDTO, p, cc, questionMap);
        Assignment a = new Assignment(classDTO, ac);
        a.setName(ac.getName());
        a.readSettings(p);
        return a;
    }

    /**
     * Writes the assignment in the module Properties format; questionMap gives each question's
     * bank, topic and position.
     */
    public void saveTo(Properties p, Map<Long, CreateModule.QuestionMapEntry> questionMap)
            throws ClassConf.AssignmentSaveException {
        putIfNotNull(p, KEY_NAME, getName());
        writeSettings(p);
        if (getTotalValue() > 0) {
            p.put(KEY_TOTAL, String.valueOf(getTotalValue()));
        }
        p.put(KEY_WEIGHTING, String.valueOf(getWeighting()));
        content.saveTo(p, questionMap);
    }

    /**
     * Puts the value under the key unless it is null.
     */
    public static void putIfNotNull(Properties p, String key, String value) {
        if (value != null) {
            p.put(key, value);
        }
    }

    // ------------------------------------------------------------ settings

    private void readSettings(Properties p) {
        mode = Mode.parse(p.getProperty(KEY_MODE));
        start = readDate(p, KEY_START);
        end = readDate(p, KEY_END);
        timeLimit = readInt(p, KEY_TIME_LIMIT, -1);
        passingScore = readInt(p, KEY_PASSING_SCORE, 0);
        quPerPage = readInt(p, KEY_QU_PER_PAGE, 0);
        visible = readBoolean(p, KEY_VISIBLE, true);
        reworkable = readBoolean(p, KEY_REWORKABLE, false);
        startAuthorizationRequired = readBoolean(p, KEY_START_AUTHORIZATION, false);
        hintsShown = readBoolean(p, KEY_SHOW_HINTS, false);
        emailNotified = readBoolean(p, KEY_EMAIL_NOTIFY, false);
        adaptive = readBoolean(p, KEY_ADAPTIVE, false);
        address = p.getProperty(KEY_ADDRESS);
        exitText = p.getProperty(KEY_EXIT_TEXT);
        feedbackPolicy = new FeedbackPolicy();
        feedbackPolicy.answerPolicy = readInt(p, KEY_FB_ANSWER, 0);
        feedbackPolicy.commentPolicy = readInt(p, KEY_FB_COMMENT, 0);
        feedbackPolicy.gradeReported = readBoolean(p, KEY_FB_GRADE, true);
        feedbackPolicy.delayedFeedback = readBoolean(p, KEY_FB_DELAYED, false);
        restrictFeedbackDate = readDate(p, KEY_FB_DATE);
        prerequisites.clear();
        String s;
        // Prerequisites are read from index 0 up to the first missing one.
        for (int i = 0; (s = p.getProperty(KEY_PREREQUISITE + i)) != null; i++) {
            prerequisites.add(s);
        }
        String total = p.getProperty(KEY_TOTAL);
        if (total != null) {
            try {
                setTotal(Double.valueOf(total));
            } catch (NumberFormatException e) {
                setTotal(null);
            }
        }
        String weighting = p.getProperty(KEY_WEIGHTING);
        if (weighting != null) {
            try {
                setWeighting(Double.parseDouble(weighting));
            } catch (NumberFormatException e) {
            }
        }
    }

    private void writeSettings(Properties p) {
        p.put(KEY_MODE, mode.name());
        putIfNotNull(p, KEY_START, start == null ? null : String.valueOf(start.getTime()));
        putIfNotNull(p, KEY_END, end == null ? null : String.valueOf(end.getTime()));
        p.put(KEY_TIME_LIMIT, String.valueOf(timeLimit));
        p.put(KEY_PASSING_SCORE, String.valueOf(passingScore));
        p.put(KEY_QU_PER_PAGE, String.valueOf(quPerPage));
        p.put(KEY_VISIBLE, String.valueOf(visible));
        p.put(KEY_REWORKABLE, String.valueOf(reworkable));
        p.put(KEY_START_AUTHORIZATION, String.valueOf(startAuthorizationRequired));
        p.put(KEY_SHOW_HINTS, String.valueOf(hintsShown));
        p.put(KEY_EMAIL_NOTIFY, String.valueOf(emailNotified));
        p.put(KEY_ADAPTIVE, String.valueOf(adaptive));
        putIfNotNull(p, KEY_ADDRESS, address);
        putIfNotNull(p, KEY_EXIT_TEXT, exitText);
        p.put(KEY_FB_ANSWER, String.valueOf(feedbackPolicy.answerPolicy));
        p.put(KEY_FB_COMMENT, String.valueOf(feedbackPolicy.commentPolicy));
        p.put(KEY_FB_GRADE, String.valueOf(feedbackPolicy.gradeReported));
        p.put(KEY_FB_DELAYED, String.valueOf(feedbackPolicy.delayedFeedback));
        putIfNotNull(p, KEY_FB_DATE, restrictFeedbackDate == null ? null : String.valueOf(restrictFeedbackDate.getTime()));
        for (int i = 0; i < prerequisites.size(); i++) {
            p.put(KEY_PREREQUISITE + i, prerequisites.get(i));
        }
    }

    /**
     * Dates are stored as milliseconds since the epoch; a missing or bad value gives null.
     */
    private static Date readDate(Properties p, String key) {
        String s = p.getProperty(key);
        if (s == null || s.trim().length() == 0) {
            return null;
        }
        try {
            return new Date(Long.parseLong(s.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int readInt(Properties p, String key, int deflt) {
        try {
            return Integer.parseInt(p.getProperty(key).trim());
        } catch (Exception e) {
            return deflt;
        }
    }

    private static boolean readBoolean(Properties p, String key, boolean deflt) {
        String s = p.getProperty(key);
        return (s == null) ? deflt : "true".equalsIgnoreCase(s.trim());
    }

    private void copySettingsFrom(Assignment from) {
        mode = from.mode;
        start = from.start;
        end = from.end;
        timeLimit = from.timeLimit;
        passingScore = from.passingScore;
        quPerPage = from.quPerPage;
        visible = from.visible;
        reworkable = from.reworkable;
        startAuthorizationRequired = from.startAuthorizationRequired;
        hintsShown = from.hintsShown;
        emailNotified = from.emailNotified;
        adaptive = from.adaptive;
        address = from.address;
        exitText = from.exitText;
        feedbackPolicy = from.feedbackPolicy.copy();
        restrictFeedbackDate = from.restrictFeedbackDate;
        prerequisites = new ArrayList<String>(from.prerequisites);
    }

    /**
     * The settings file of this class's record: assignments/&lt;assignment class id&gt;.properties
     * in the class home.
     */
    private File getSettingsFile() {
        ClassConf cc = getClassConf();
        File home = (cc != null) ? cc.getHomeDir()
                : new File(SystemConf.RECORDS, classDTO.getDirName() != null ? classDTO.getDirName() : String.valueOf(classDTO.getCid()));
        return new File(new File(home, ClassConf.ASSIGNMENT_LIST_NAME), getAssignmentClassId() + ".properties");
    }

    /**
     * Missing settings leave the defaults.
     */
    private void loadSettings() {
        File f = getSettingsFile();
        if (!f.isFile()) {
            return;
        }
        Properties p = new Properties();
        try {
            InputStream in = new FileInputStream(f);
            try {
                p.load(in);
            } finally {
                in.close();
            }
            readSettings(p);
        } catch (IOException e) {
            log.error("Could not read the settings of assignment " + getAssignmentClassId() + ": " + e.getMessage());
        }
    }

    private void storeSettings() throws IOException {
        File f = getSettingsFile();
        f.getParentFile().mkdirs();
        Properties p = new Properties();
        writeSettings(p);
        OutputStream out = new FileOutputStream(f);
        try {
            p.store(out, null);
        } finally {
            out.close();
        }
    }

    private void deleteSettings() {
        getSettingsFile().delete();
    }

    // ------------------------------------------------------------ database

    /**
     * Takes the class's record of the assignment, then loads the settings and the advanced policy
     * stored for it.
     * @return this assignment
     */
    public Assignment loadFromDb(AssignmentClassDTO dto) throws ServiceProviderException {
        this.assignmentClass = dto;
        loadSettings();
        advancedPolicy = new ArrayList<AssignmentAdvancedPolicyDTO>(
                ServiceFactory.assignmentAdvancedPolicyService().findByAssignmentClassId(dto.getId()));
        return this;
    }

    /**
     * Stores the class's record, its settings and its advanced policy, but not the content.
     */
    public void makePersistent() throws Exception {
        ServiceFactory.beginTransaction();
        try {
            persistAssignmentClass();
            persistAdvancedPolicy();
        } catch (Exception e) {
            ServiceFactory.rollbackTransaction();
            throw new Exception(e);
        }
        ServiceFactory.commitTransaction();
    }

    /**
     * Stores the content first, then the class's record, settings and advanced policy.
     */
    public void makePersistentWithContent() throws Exception {
        ServiceFactory.beginTransaction();
        try {
            if (content.getAssignmentDTO().getClassId() == 0) {
                content.getAssignmentDTO().setClassDTO(classDTO);
            }
            content.makePersistent();
            makePersistent();
        } catch (Exception e) {
            ServiceFactory.rollbackTransaction();
            throw new Exception(e);
        }
        ServiceFactory.commitTransaction();
    }

    /**
     * Stores the class's record of the assignment and its settings.
     */
    public void persistAssignmentClass() throws Exception {
        assignmentClass.setClassId(classDTO.getCid());
        assignmentClass.setAssignmentId(content.getId());
        if (assignmentClass.getName() == null) {
            assignmentClass.setName(content.getName());
        }
        assignmentClass.setLastModified(new Date());
        ServiceFactory.assignmentClassService().save(assignmentClass);
        storeSettings();
    }

    /**
     * Replaces the stored advanced policy of the class's record with the one held here.
     */
    public void persistAdvancedPolicy() throws Exception {
        for (AssignmentAdvancedPolicyDTO dto : advancedPolicy) {
            dto.setAssignmentClassId(getAssignmentClassId());
        }
        ServiceFactory.assignmentAdvancedPolicyService().replaceRecords(getAssignmentClassId(), advancedPolicy);
    }

    /**
     * Removes this class's record of the assignment with its advanced policy and settings; the
     * content stays. With deleteTestRecords the class's test records of the assignment go too.
     */
    public void delete(boolean deleteTestRecords) throws Exception {
        ServiceFactory.beginTransaction();
        try {
            if (deleteTestRecords) {
                deleteTestRecords(classDTO);
            }
            ServiceFactory.assignmentAdvancedPolicyService().deleteRecordsByAssignmentClassId(getAssignmentClassId());
            ServiceFactory.assignmentClassService().delete(assignmentClass);
            deleteSettings();
        } catch (Exception e) {
            ServiceFactory.rollbackTransaction();
            throw new Exception(e);
        }
        ServiceFactory.commitTransaction();
    }

    /**
     * Removes this class's record, every test record of the content, and the content itself.
     */
    public void deleteWithContent() throws Exception {
        ServiceFactory.beginTransaction();
        try {
            delete(true);
            deleteTestRecords(null);
            content.delete();
        } catch (Exception e) {
            ServiceFactory.rollbackTransaction();
            throw new Exception(e);
        }
        ServiceFactory.commitTransaction();
    }

    /**
     * Deletes the test records of the content in the given class, or in every class for null.
     */
    private void deleteTestRecords(ClassDTO cdto) throws ServiceProviderException {
        if (content.getId() <= 0) {
            return;
        }
        if (cdto == null) {
            ServiceFactory.answerSheetItemGradeService().deleteByAssignment(content.getId());
        } else {
            ServiceFactory.answerSheetItemGradeService().deleteByAssignmentInClass(cdto.getCid(), content.getId());
        }
        TestRecordFilter filter = new TestRecordFilter();
        if (cdto != null) {
            filter.add(cdto);
        }
        filter.add(content.getAssignmentDTO());
        List<TestRecordDTO> records = ServiceFactory.testRecordService().getTestRecords(filter, null);
        ServiceFactory.testRecordService().delete(records);
    }

    /**
     * Drops the advanced policy rows that refer to the given assignment content, here and in the
     * database.
     */
    public void deleteAdvancedPoliciesByContentId(long contentId) throws Exception {
        List<AssignmentAdvancedPolicyDTO> kept = new ArrayList<AssignmentAdvancedPolicyDTO>();
        for (AssignmentAdvancedPolicyDTO dto : advancedPolicy) {
            if (dto.getAssignmentId() != contentId) {
                kept.add(dto);
            }
        }
        advancedPolicy = kept;
        if (getAssignmentClassId() > 0) {
            ServiceFactory.assignmentAdvancedPolicyService().deleteRecordsByAssignmentIdInAssignmentClass(getAssignmentClassId(), contentId);
        }
    }

    public void updateOrderId(int orderId) throws ServiceProviderException {
        ServiceFactory.assignmentClassService().updateOrderId(getAssignmentClassId(), (long) orderId);
        setOrderId(orderId);
    }

    public void updateParentId(Long parentId) throws ServiceProviderException {
        ServiceFactory.assignmentClassService().updateParentId(getAssignmentClassId(), parentId);
        setParent(parentId);
    }

    public void updateVisibility(boolean visible) throws IOException {
        this.visible = visible;
        storeSettings();
    }

    /**
     * Copies the class-level properties of another assignment (name, points, weighting, settings
     * and advanced policy) and stores them; the content is left alone.
     */
    public void updateFrom(Assignment from) throws Exception {
        copyClassPropertiesFrom(from);
        ServiceFactory.beginTransaction();
        try {
            persistAssignmentClass();
            persistAdvancedPolicy();
        } catch (Exception e) {
            ServiceFactory.rollbackTransaction();
            throw new Exception(e);
        }
        ServiceFactory.commitTransaction();
    }

    /**
     * Like updateFrom, and also takes over the other assignment's content (name and question
     * groups) and stores it under this assignment's content record.
     */
    public void updateWithContentFrom(Assignment from) throws Exception {
        ServiceFactory.beginTransaction();
        try {
            long id = content.getId();
            ClassDTO owner = content.getAssignmentDTO().getClassDTO();
            String uid = content.getUid();
            if (from.content != content) {
                from.content.cloneTo(content, false);
            }
            content.getAssignmentDTO().setId(id);
            content.getAssignmentDTO().setClassDTO(owner);
            if (from.content.getUid() != null) {
                uid = from.content.getUid();
            }
            content.setUid(uid);
            content.makePersistent();
            updateFrom(from);
        } catch (Exception e) {
            ServiceFactory.rollbackTransaction();
            throw new Exception(e);
        }
        ServiceFactory.commitTransaction();
    }

    private void copyClassPropertiesFrom(Assignment from) {
        assignmentClass.setName(from.getName());
        assignmentClass.setTotalpoints(from.assignmentClass.getTotalpoints());
        assignmentClass.setWeighting(from.assignmentClass.getWeighting());
        copySettingsFrom(from);
        advancedPolicy = copyPolicy(from.advancedPolicy);
    }

    private static List<AssignmentAdvancedPolicyDTO> copyPolicy(List<AssignmentAdvancedPolicyDTO> list) {
        List<AssignmentAdvancedPolicyDTO> copy = new ArrayList<AssignmentAdvancedPolicyDTO>();
        for (AssignmentAdvancedPolicyDTO p : list) {
            copy.add(new AssignmentAdvancedPolicyDTO(p.getAssignmentClassId(), p.getAndId(), p.getOrId(),
                                                     p.has(), p.getKeyword(), p.getAssignmentId()));
        }
        return copy;
    }

    /**
     * Reloads the content's question groups from the database, each at its latest revision.
     */
    public void refreshContent() {
        content.getAssignmentDTO().getAssignmentQuestionGroups(true);
        AssignmentContent reloaded = new AssignmentContent(content.getAssignmentDTO());
        reloaded.refresh();
        content.getQuestions().clear();
        for (QuestionGroup group : reloaded.getQuestions()) {
            content.addQuestionGroup(group);
        }
    }

    // ------------------------------------------------------------ cloning

    /**
     * A copy for the assignment editor: the class record, settings, policy and content are
     * copied with their ids, so saving the copy through ClassConf.updateAssignment updates this
     * assignment.
     */
    public Assignment cloneForEdit(ClassDTO classDTO) {
        Assignment a = new Assignment(classDTO, content.clone(false));
        a.content.getAssignmentDTO().setClassDTO(content.getAssignmentDTO().getClassDTO());
        a.content.setUid(content.getUid());
        a.copyRecordFrom(this, true);
        return a;
    }

    /**
     * A new, unsaved assignment of the class with a copy of the content and of the class-level
     * properties.
     */
    public Assignment cloneForCopy(ClassDTO classDTO) {
        Assignment a = new Assignment(classDTO, content.clone(true));
        a.content.getAssignmentDTO().setClassDTO(classDTO);
        a.copyRecordFrom(this, false);
        return a;
    }

    /**
     * A new, unsaved assignment of a child class that shares this assignment's content and has
     * this class's record as its parent.
     */
    public Assignment cloneAsChild(ClassDTO childClassDTO) {
        Assignment a = new Assignment(childClassDTO, content);
        a.copyRecordFrom(this, false);
        a.setParent(getAssignmentClassId());
        return a;
    }

    private void copyRecordFrom(Assignment from, boolean keepIds) {
        AssignmentClassDTO dto = new AssignmentClassDTO();
        dto.setClassId(classDTO.getCid());
        dto.setName(from.getName());
        dto.setTotalpoints(from.assignmentClass.getTotalpoints());
        dto.setWeighting(from.assignmentClass.getWeighting());
        dto.setLastModified(from.assignmentClass.getLastModified());
        if (keepIds) {
            dto.setId(from.assignmentClass.getId());
            dto.setAssignmentId(from.assignmentClass.getAssignmentId());
            dto.setOrderId(from.assignmentClass.getOrderId());
            dto.setParentId(from.assignmentClass.getParentId());
        }
        assignmentClass = dto;
        copySettingsFrom(from);
        advancedPolicy = copyPolicy(from.advancedPolicy);
        if (!keepIds) {
            for (AssignmentAdvancedPolicyDTO p : advancedPolicy) {
                p.setAssignmentClassId(0);
            }
        }
    }

    // ------------------------------------------------------------ advanced policy

    public List<AssignmentAdvancedPolicyDTO> getAdvancedPolicy() {
        return advancedPolicy;
    }

    public void setAdvancedPolicy(List<AssignmentAdvancedPolicyDTO> advancedPolicy) {
        this.advancedPolicy = (advancedPolicy == null) ? new ArrayList<AssignmentAdvancedPolicyDTO>() : advancedPolicy;
    }

    /**
     * Adds one "has passed" condition per prerequisite whose assignment is found by name in the
     * class; each condition is an AND group of its own. The prerequisites are then cleared.
     */
    public void prerequToAdvancedPolicy() {
        ClassConf cc = getClassConf();
        if (cc == null || prerequisites.isEmpty()) {
            return;
        }
        long andId = 0;
        for (AssignmentAdvancedPolicyDTO p : advancedPolicy) {
            andId = Math.max(andId, p.getAndId() + 1);
        }
        for (String name : prerequisites) {
            Assignment required = cc.getAssignmentByName(name);
            if (required != null) {
                advancedPolicy.add(new AssignmentAdvancedPolicyDTO(getAssignmentClassId(), andId++, 0, true, 0,
                                                                   required.getContentId()));
            }
        }
        prerequisites.clear();
    }

    /**
     * Appends a plain description of the restrictions: the advanced policy, one line per AND
     * group with its OR alternatives, then the time limit.
     */
    public void getRestrictionString(StringBuffer sb) {
        sb.append(getRestrictionStringForWS());
    }

    /**
     * The restrictions as plain text, empty when there are none.
     */
    public String getRestrictionStringForWS() {
        StringBuilder sb = new StringBuilder();
        ClassConf cc = getClassConf();
        long currentAnd = -1;
        for (AssignmentAdvancedPolicyDTO p : advancedPolicy) {
            if (p.getAndId() != currentAnd) {
                if (currentAnd != -1) {
                    sb.append("\n");
                }
                currentAnd = p.getAndId();
            } else {
                sb.append(" ").append(MessageUtils.getMessage("Assignment.Restriction.Or")).append(" ");
            }
            Assignment other = (cc == null) ? null : cc.getAssignmentByContentId(p.getAssignmentId());
            String keyword = (p.getKeyword() >= 0 && p.getKeyword() < Criterion.KEYWORDS.length)
                    ? Criterion.KEYWORDS[p.getKeyword()] : String.valueOf(p.getKeyword());
            sb.append(p.has() ? Criterion.HAS : Criterion.HAS_NOT).append(" ").append(keyword).append(" \"")
              .append(other == null ? String.valueOf(p.getAssignmentId()) : other.getName()).append("\"");
        }
        if (isTimeLimited()) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(MessageUtils.getMessage("Assignment.Restriction.TimeLimit", new Object[] {timeLimit}));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------ lock and counters

    /**
     * Takes the edit lock of the assignment.
     * @return false when it is held already
     */
    public synchronized boolean lock() {
        if (locked) {
            return false;
        }
        locked = true;
        return true;
    }

    public synchronized void unlock() {
        locked = false;
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    /**
     * The number of tests of this assignment in progress in this class and its child classes.
     */
    public Integer getActiveCounter() {
        int count = getActiveCounterInClass();
        ClassConf cc = getClassConf();
        if (cc != null) {
            for (ClassConf child : cc.getClassDescendents()) {
                count += countActive(child.getClassId());
            }
        }
        return count;
    }

    /**
     * The number of tests of this assignment in progress in this class.
     */
    public int getActiveCounterInClass() {
        return countActive(classDTO.getCid());
    }

    private int countActive(long classId) {
        if (content.getId() <= 0) {
            return 0;
        }
        try {
            return ServiceFactory.testRecordService().getActiveCountByAssignment(content.getId(), classId);
        } catch (ServiceProviderException e) {
            log.error("Could not count the active tests of " + getName() + ": " + e.getMessage());
            return 0;
        }
    }

    public boolean isInClassGradebook() {
        return content.isInClassGradebook(classDTO.getCid());
    }

    public boolean isInClassGradebook(Long classId) {
        return content.isInClassGradebook(classId);
    }

    // ------------------------------------------------------------ accessors

    public AssignmentContent getContent() {
        return content;
    }

    public void setContent(AssignmentContent content) {
        this.content = content;
    }

    public ClassConf getClassConf() {
        return ClassConf.getClassConf(classDTO);
    }

    public ClassDTO getClassDTO() {
        return classDTO;
    }

    public String getClassName() {
        return classDTO.getName();
    }

    public AssignmentClassDTO getAssignmentClass() {
        return assignmentClass;
    }

    public AssignmentDTO getAssignmentDTO() {
        return content.getAssignmentDTO();
    }

    public long getAssignmentClassId() {
        return assignmentClass.getId();
    }

    public long getAssignmentContentId() {
        return content.getId();
    }

    public long getContentId() {
        return content.getId();
    }

    /**
     * The content belongs to another class (an ancestor) when this class inherits it.
     */
    public boolean isInherited() {
        long owner = content.getAssignmentDTO().getClassId();
        return owner != 0 && owner != classDTO.getCid();
    }

    /**
     * The name in this class, or the content's name when the class has none.
     */
    public String getName() {
        String name = assignmentClass.getName();
        return (name == null) ? content.getName() : name;
    }

    public void setName(String name) {
        assignmentClass.setName(name);
    }

    public void setContentName(String name) {
        content.setName(name);
    }

    /**
     * The assignment class id of the parent class's record this one was cloned from, or null.
     */
    public Long getParent() {
        return assignmentClass.getParentId();
    }

    public void setParent(Long parentId) {
        assignmentClass.setParentId(parentId);
    }

    public long getOrderId() {
        return assignmentClass.getOrderId();
    }

    public void setOrderId(int orderId) {
        assignmentClass.setOrderId(orderId);
    }

    public Date getLastModified() {
        return content.getLastModified();
    }

    public void setLastModified(Date date) {
        assignmentClass.setLastModified(date);
    }

    public double getWeighting() {
        return assignmentClass.getWeighting();
    }

    public void setWeighting(double weighting) {
        assignmentClass.setWeighting(weighting);
    }

    /**
     * The points the assignment is out of: the total set for the class, or the raw total of the
     * question groups when none is set.
     */
    public Double getTotal() {
        double total = getTotalValue();
        return (total > 0) ? Double.valueOf(total) : getRawTotal();
    }

    private double getTotalValue() {
        return assignmentClass.getTotalpoints();
    }

    /**
     * Null leaves the total to the question groups.
     */
    public void setTotal(Double total) {
        assignmentClass.setTotalpoints(total == null ? 0 : total.doubleValue());
    }

    /**
     * The sum over the question groups of questions picked times their weighting.
     */
    public Double getRawTotal() {
        double total = 0;
        for (QuestionGroup group : content.getQuestions()) {
            total += group.getSelect() * group.getWeighting();
        }
        return Double.valueOf(total);
    }

    public int size() {
        return content.size();
    }

    public QuestionGroup getQuestionGroup(int i) {
        return content.getQuestionGroup(i);
    }

    public Mode getMode() {
        return mode;
    }

    public String getModeDescription() {
        return mode.getModeDescription();
    }

    public int getModeOrdinal() {
        return mode.getModeOrdinal();
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    /**
     * In minutes; -1 when the assignment is not timed.
     */
    public int getTimeLimit() {
        return timeLimit;
    }

    public boolean isTimeLimited() {
        return timeLimit > 0;
    }

    public int getPassingScore() {
        return passingScore;
    }

    /**
     * An assignment with a passing score is graded pass or fail.
     */
    public boolean isPassFail() {
        return passingScore > 0;
    }

    public int getQuPerPage() {
        return quPerPage;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isReworkable() {
        return reworkable;
    }

    public boolean isStartAuthorizationRequired() {
        return startAuthorizationRequired;
    }

    public boolean isHintsShown() {
        return hintsShown;
    }

    public boolean isEmailNotified() {
        return emailNotified;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    /**
     * Where grade notices are mailed: the address set for the assignment, or the instructor's.
     */
    public String getAddress() {
        if (address != null && address.trim().length() > 0) {
            return address;
        }
        try {
            return classDTO.getInstructor().getEmail();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text shown on the results page.
     */
    public String getExitText() {
        return (exitText == null) ? "" : exitText;
    }

    public FeedbackPolicy getFeedbackPolicy() {
        return feedbackPolicy;
    }

    public boolean isDelayedFeedback() {
        return feedbackPolicy.isDelayedFeedback();
    }

    /**
     * The date until which delayed feedback is held back: the restrict-feedback date, or the end
     * of the assignment when none is set.
     */
    public Date getEffectiveRestrictFeedbackDate() {
        return (restrictFeedbackDate != null) ? restrictFeedbackDate : end;
    }

    public boolean hasEffectiveRestrictFeedbackDate() {
        return getEffectiveRestrictFeedbackDate() != null;
    }

    // ------------------------------------------------------------ settings the editor changes

    public void setMode(Mode mode) {
        this.mode = (mode == null) ? Mode.UNSET : mode;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * @param timeLimit in minutes; -1 for an assignment that is not timed
     */
    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setPassingScore(int passingScore) {
        this.passingScore = passingScore;
    }

    public void setQuPerPage(int quPerPage) {
        this.quPerPage = quPerPage;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setReworkable(boolean reworkable) {
        this.reworkable = reworkable;
    }

    public void setStartAuthorizationRequired(boolean startAuthorizationRequired) {
        this.startAuthorizationRequired = startAuthorizationRequired;
    }

    public void setHintsShown(boolean hintsShown) {
        this.hintsShown = hintsShown;
    }

    public void setEmailNotified(boolean emailNotified) {
        this.emailNotified = emailNotified;
    }

    /**
     * The address set for the assignment alone, without the instructor's as a fallback.
     */
    public String getAddressSetting() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setExitText(String exitText) {
        this.exitText = exitText;
    }

    /**
     * The restrict-feedback date as set, or null.
     */
    public Date getRestrictFeedbackDate() {
        return restrictFeedbackDate;
    }

    public void setRestrictFeedbackDate(Date restrictFeedbackDate) {
        this.restrictFeedbackDate = restrictFeedbackDate;
    }
}

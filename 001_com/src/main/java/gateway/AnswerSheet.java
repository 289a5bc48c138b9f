package gateway;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;
import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;
import com.tallezo.mapleta.pm.usertype.GradeProperties;

import gateway.question.Question;
import gateway.question.Version;
import gateway.response.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The questions one attempt at an assignment poses, in order, each with its version, the
 * student's response, its grade (0 to 1), its weighting and a comment. A new sheet picks, for each
 * question group, as many of the group's questions as the group selects, at random. A sheet's
 * state is kept in its test record's grade properties (see getGradeProperties).
 */
public class AnswerSheet {

    private static final Log log = LogFactory.getLog(AnswerSheet.class);

    /**
     * One question of the sheet.
     */
    private static class Item implements Serializable {
        private static final long serialVersionUID = 1L;

        long questionId;
        int group;
        int weighting;
        Version version;
        Response response;
        double grade;
        double passingScore = 1.0;
        String comment;
        transient Question question;
    }

    private Assignment assignment;
    private Student student;
    private List<Item> items = new ArrayList<Item>();

    /**
     * @param assignment the assignment the sheet is for
     * @param student the student taking it, or null (as for printing)
     * @param stored the state of an earlier sheet to restore, or null for a new sheet
     */
    public AnswerSheet(Assignment assignment, Student student, GradeProperties stored) {
        this.assignment = assignment;
        this.student = student;
        if (stored != null && stored.getBytes() != null && stored.getBytes().length > 0) {
            restore(stored.getBytes());
        } else {
            pickQuestions();
        }
    }

    private void pickQuestions() {
        for (int g = 0; g < assignment.size(); g++) {
            QuestionGroup group = assignment.getQuestionGroup(g);
            List<QuestionRef> refs = new ArrayList<QuestionRef>(group.getQuestions());
            Collections.shuffle(refs);
            int count = Math.min(group.getSelect(), refs.size());
            for (int i = 0; i < count; i++) {
                Item item = new Item();
                item.questionId = refs.get(i).getQuestionNumber();
                item.group = g;
                item.weighting = group.getWeighting();
                item.question = refs.get(i).getQuestion();
                item.version = item.question.getVersion();
                items.add(item);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void restore(byte[] bytes) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                items = (List<Item>) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            log.error("Could not read a stored answer sheet of " + assignment.getName() + ": " + e.getMessage());
            items = new ArrayList<Item>();
        }
    }

    /**
     * The sheet's state (questions, versions, responses, grades and comments) as stored in its
     * test record.
     */
    GradeProperties getGradeProperties() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new ArrayList<Item>(items));
        out.close();
        return new GradeProperties(bytes.toByteArray());
    }

    /**
     * Grades every question that has a response; a question without one gets 0.
     */
    void grade() {
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            item.grade = (item.response == null) ? 0.0 : getQuestion(i).grade(item.response, item.version);
        }
    }

    /**
     * Stores a row per question (answersheetitem) for the record with this id, as the gradebooks
     * read them: the question, its group and its position in the group, its position on the
     * sheet, grade, weighting, type, response and comment.
     */
    void saveItems(long testRecordId) throws ServiceProviderException {
        List<AnswerSheetItemDTO> dtos = new ArrayList<AnswerSheetItemDTO>();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            AnswerSheetItemDTO dto = new AnswerSheetItemDTO();
            dto.setTestRecordId(testRecordId);
            dto.setQuestionId(item.questionId);
            dto.setQuestionGroup(item.group);
            dto.setQuestionRef(getQuestionRef(item));
            dto.setQuestionIndex(i);
            dto.setGrade(item.grade);
            dto.setWeighting(item.weighting);
            dto.setQuestionType(Question.getModeDescription(getQuestion(i).getMode()));
            dto.setSearchableResponseString(item.response == null ? "" : item.response.toString());
            dto.setComment(item.comment);
            dtos.add(dto);
        }
        ServiceFactory.answerSheetItemService().save(dtos);
    }

    /**
     * The item's question's position in its group, from 0; 0 when the group no longer has it.
     */
    private int getQuestionRef(Item item) {
        if (item.group < assignment.size()) {
            List<QuestionRef> refs = assignment.getQuestionGroup(item.group).getQuestions();
            for (int r = 0; r < refs.size(); r++) {
                if (refs.get(r).getQuestionNumber() == item.questionId) {
                    return r;
                }
            }
        }
        return 0;
    }

    public Assignment getAssignment() {
        return assignment;
    }

    Student getStudent() {
        return student;
    }

    public int getSize() {
        return items.size();
    }

    /**
     * The position of the question with this id on the sheet, or -1.
     */
    int getQuestionIndex(long questionId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).questionId == questionId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The question at position i, loaded on first use.
     */
    public Question getQuestion(int i) {
        Item item = items.get(i);
        if (item.question == null) {
            item.question = new QuestionRef(item.questionId).getQuestion();
        }
        return item.question;
    }

    public Response getResponse(int i) {
        return items.get(i).response;
    }

    /**
     * Keeps the student's response to question i; it is graded when the sheet is.
     */
    public void setResponse(int i, Response response) {
        items.get(i).response = response;
    }

    /**
     * The version of question i the student was given.
     */
    public Version getVersion(int i) {
        return items.get(i).version;
    }

    public double getGrade(int i) {
        return items.get(i).grade;
    }

    public double getWeighting(int i) {
        return items.get(i).weighting;
    }

    public String getComment(int i) {
        return items.get(i).comment;
    }

    /**
     * The grade from 0 to 1 at which question i counts as passed.
     */
    public double getPassingScore(int i) {
        return items.get(i).passingScore;
    }

    /**
     * The item's record. The sheet keeps no ids of stored items (see saveItems), so its id is the
     * item's position counted from 1.
     */
    public AnswerSheetItemDTO getAnswerSheetItemDTO(int i) {
        AnswerSheetItemDTO dto = new AnswerSheetItemDTO();
        dto.setId(i + 1);
        return dto;
    }

    /**
     * Question i as HTML for the test page: the question posed with its input fields, under the
     * id i + 1 (its fields are named "ans.&lt;i + 1&gt;..."), showing the response kept so far.
     */
    public String getQuestionInHTML(int i, HttpServletRequest request) {
        Item item = items.get(i);
        return getQuestion(i).poseInHtml(String.valueOf(i + 1), item.response, item.version, request);
    }

    /**
     * Question i as HTML for a record's details: the question, then the response with its
     * feedback. Students see the feedback the assignment's policy allows; other roles, and no
     * role, see all of it.
     */
    public String getQuestionInHTML(int i, RolePrivilegesDTO role) {
        Item item = items.get(i);
        Question q = getQuestion(i);
        Assignment.FeedbackPolicy policy = (role != null && role.isStudentRole()) ? assignment.getFeedbackPolicy() : null;
        StringBuilder sb = new StringBuilder();
        sb.append(q.poseInStaticHtml(item.version));
        sb.append("<br>\n");
        sb.append(q.commentOnResponseInHtml(item.response, item.grade, item.version, policy));
        if (item.comment != null) {
            sb.append("<p>").append(item.comment).append("</p>\n");
        }
        return sb.toString();
    }
}

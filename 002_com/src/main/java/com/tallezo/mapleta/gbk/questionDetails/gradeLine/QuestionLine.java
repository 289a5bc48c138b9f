package com.tallezo.mapleta.gbk.questionDetails.gradeLine;

import com.tallezo.mapleta.gbk.view.gradeline.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a question table: a user, the class, and the answered questions, one detail each.
 * A line for a user without answers holds a single EmptyQuestionDetail.
 */
public class QuestionLine {
    private UserData user;
    private String className;
    private List<QuestionDetail> questionDetails = new ArrayList<QuestionDetail>();

    public QuestionLine(UserData user, QuestionDetail detail, String className) {
        this.user = user;
        this.className = className;
        addQuestionDetail(detail);
    }

    /**
     * Adds a detail; an empty detail only stands in while the line has no other. A detail without
     * a class name gets the line's.
     */
    public void addQuestionDetail(QuestionDetail detail) {
        if (detail.getClassName() == null) {
            detail.setClassName(className);
        }
        if (questionDetails.size() == 1 && questionDetails.get(0).isEmptyQuestionDetail()) {
            questionDetails.clear();
        } else if (detail.isEmptyQuestionDetail() && !questionDetails.isEmpty()) {
            return;
        }
        questionDetails.add(detail);
    }

    public UserData getUser() {
        return user;
    }

    public String getClassName() {
        return className;
    }

    public List<QuestionDetail> getQuestionDetails() {
        return questionDetails;
    }

    /**
     * The number of answered questions on the line, 0 when it only holds an empty detail.
     */
    public int getNumAttempts() {
        int num = 0;
        for (QuestionDetail detail : questionDetails) {
            if (!detail.isEmptyQuestionDetail()) {
                num++;
            }
        }
        return num;
    }
}

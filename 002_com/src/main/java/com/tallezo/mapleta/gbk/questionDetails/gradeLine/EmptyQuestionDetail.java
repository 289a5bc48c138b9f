package com.tallezo.mapleta.gbk.questionDetails.gradeLine;

import com.tallezo.mapleta.gbk.view.grade.EmptyGrade;

/**
 * Stands for a question a user did not answer: no response, and an empty weighted grade.
 */
public class EmptyQuestionDetail extends QuestionDetail {

    public EmptyQuestionDetail() {
        setWeightedGrade(EmptyGrade.getEmptyGrade());
        setSearchableResponse("");
    }

    @Override
    public boolean isEmptyQuestionDetail() {
        return true;
    }
}

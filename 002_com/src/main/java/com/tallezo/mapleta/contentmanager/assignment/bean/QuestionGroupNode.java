package com.tallezo.mapleta.contentmanager.assignment.bean;

import com.tallezo.mapleta.contentmanager.assignment.bean.base.ExpandableNode;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A question group as a tree node: its id and name. The groups under it are found by its id.
 * Once expanded, it holds the questions of the group that are shown.
 */
public class QuestionGroupNode extends ExpandableNode {

	private List<QuestionDTO> questions = new ArrayList<QuestionDTO>();

	public List<QuestionDTO> getQuestions() {
		return questions;
	}

	public void setQuestions(List<QuestionDTO> questions) {
		this.questions = questions;
	}
}

package com.tallezo.mapleta.contentmanager.assignment.bean;

import com.tallezo.mapleta.contentmanager.assignment.bean.base.ExpandableNode;

/**
 * A question group as a tree node: its id and name. The groups under it are found by its id.
 */
public class QuestionGroupNode extends ExpandableNode {
}

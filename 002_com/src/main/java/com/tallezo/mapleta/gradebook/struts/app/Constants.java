package com.tallezo.mapleta.gradebook.struts.app;

import gateway.Assignment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants of the classic gradebook.
 */
public class Constants {

    /**
     * The assignment modes whose grades the gradebook shows and weights: proctored, unproctored
     * and mastery assignments. Practice and tutorial assignments (and unset ones) keep no grades
     * that count.
     */
    public static final List<Assignment.Mode> GRADEBOOK_MODE_LIST = Collections.unmodifiableList(Arrays.asList(
            Assignment.Mode.PROCTORED, Assignment.Mode.UNPROCTORED, Assignment.Mode.MASTERY));
}

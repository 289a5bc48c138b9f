package com.tallezo.mapleta.gbk;

import gateway.Assignment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants of the gradebook.
 */
public final class Constants {

    /**
     * The assignment modes whose grades the gradebook shows: the graded ones. Practice and
     * tutorial assignments keep no grades worth listing.
     */
    public static final List<Assignment.Mode> GRADEBOOK_MODE_LIST = Collections.unmodifiableList(Arrays.asList(
            Assignment.Mode.PROCTORED, Assignment.Mode.UNPROCTORED, Assignment.Mode.MASTERY));

    private Constants() {
    }
}

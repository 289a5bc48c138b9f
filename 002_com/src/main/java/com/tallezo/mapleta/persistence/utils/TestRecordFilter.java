package com.tallezo.mapleta.persistence.utils;

import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.utilities.users.UserFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Conditions a test record search must meet, gathered by the add methods: the class, the
 * assignments, the user, a user filter, a start date range and the record states. A condition
 * never added does not narrow the search; adding a class, user, user filter or date range again
 * replaces the earlier one, while assignments and states accumulate.
 */
public class TestRecordFilter {

    /**
     * Each state names the records of one kind; a filter with several states takes the records of
     * any of them.
     */
    public final static State ACTIVE = new State("ACTIVE");
    public final static State INACTIVE = new State("INACTIVE");
    public final static State REVIEW = new State("REVIEW");

    public static class State {

        private String name;

        /**
         * The constructor is private, so only the constants above can be used as states.
         */
        private State(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private ClassDTO classDTO;
    private List<AssignmentDTO> assignments = new ArrayList<AssignmentDTO>();
    private UserDTO user;
    private UserFilter userFilter;
    private Date startDate;
    private Date endDate;
    private List<State> states = new ArrayList<State>();

    public void add(ClassDTO classDTO) {
        this.classDTO = classDTO;
    }

    public void add(AssignmentDTO assignment) {
        if (assignment != null) {
            assignments.add(assignment);
        }
    }

    public void add(AssignmentDTO[] assignments) {
        if (assignments != null) {
            this.assignments.addAll(Arrays.asList(assignments));
        }
    }

    public void add(UserDTO user) {
        this.user = user;
    }

    public void add(UserFilter userFilter) {
        this.userFilter = userFilter;
    }

    /**
     * Limits the records to those started from startDate on and before endDate; a null bound
     * leaves that end of the range open.
     */
    public void add(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void add(State state) {
        if (state != null && !states.contains(state)) {
            states.add(state);
        }
    }

    public ClassDTO getClassDTO() {
        return classDTO;
    }

    public List<AssignmentDTO> getAssignments() {
        return assignments;
    }

    public UserDTO getUser() {
        return user;
    }

    public UserFilter getUserFilter() {
        return userFilter;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<State> getStates() {
        return states;
    }
}

package com.tallezo.mapleta.gateway.monitor;

import gateway.Assignment;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * Keeps track of deferred grading of assignments (the grading of the tests still open when an
 * assignment ends): the runs that are scheduled and the threads grading now, by assignment class
 * id, so that a deleted assignment's grading can be called off.
 */
public class ForceGradeMonitor {

    private static final ForceGradeMonitor INSTANCE = new ForceGradeMonitor();

    private final Map<Long, TimerTask> scheduled = new HashMap<Long, TimerTask>();

    private final Map<Long, Thread> grading = new HashMap<Long, Thread>();

    private ForceGradeMonitor() {
    }

    public static ForceGradeMonitor getForceGradeMonitor() {
        return INSTANCE;
    }

    /**
     * True when grading of the assignment is scheduled or running.
     */
    public synchronized boolean isAssignmentMonitored(Assignment assignment) {
        Long id = assignment.getAssignmentClassId();
        return scheduled.containsKey(id) || grading.containsKey(id);
    }

    public synchronized boolean isGrading(Assignment assignment) {
        return grading.containsKey(assignment.getAssignmentClassId());
    }

    /**
     * Interrupts the thread grading the assignment and forgets it.
     */
    public synchronized void interruptGrading(Assignment assignment) {
        Thread t = grading.remove(assignment.getAssignmentClassId());
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * Cancels the scheduled grading run of the assignment and forgets it.
     */
    public synchronized void cancelScheduledGrading(Assignment assignment) {
        TimerTask task = scheduled.remove(assignment.getAssignmentClassId());
        if (task != null) {
            task.cancel();
        }
    }
}

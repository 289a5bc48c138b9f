package com.tallezo.mapleta.ws.outbound.bean;

/**
 * Names the class and assignment a web services partner launched; kept in the session under
 * WSProperties.WS_ASSIGNMENT_LAUNCHER_BEAN until WsUtils.getAndDropAssignmentLauncherBean takes it.
 * A new bean names none (both ids 0).
 */
public class AssignmentLauncherBean {

    private Long classId = Long.valueOf(0);
    private Long assignmentId = Long.valueOf(0);

    public Long getClassId() {
        return classId;
    }

    public void setClassId(Long classId) {
        this.classId = classId;
    }

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }
}

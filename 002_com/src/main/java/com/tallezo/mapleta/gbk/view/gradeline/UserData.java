package com.tallezo.mapleta.gbk.view.gradeline;

import com.tallezo.mapleta.gbk.tiles.IGradesWrapper;

/**
 * The user a grade line belongs to.
 */
public class UserData {
    private Integer userId;
    private String givenName;
    private String mi;
    private String sn;
    private String uid;
    private String email;
    private String studentID;

    public UserData(Integer userId, String givenName, String mi, String sn, String uid, String email,
            String studentID) {
        this.userId = userId;
        this.givenName = givenName;
        this.mi = mi;
        this.sn = sn;
        this.uid = uid;
        this.email = email;
        this.studentID = studentID;
    }

    /**
     * Reads a user row as the gradebook queries give it: id, given name, middle initial, surname,
     * login, email and student id in its first seven elements.
     */
    public UserData(Object[] user) {
        this((Integer) user[0], (String) user[1], (String) user[2], (String) user[3], (String) user[4],
                (String) user[5], (String) user[6]);
    }

    public UserData(IGradesWrapper wrapper) {
        this(wrapper.getUserId(), wrapper.getGivenName(), wrapper.getMi(), wrapper.getSn(), wrapper.getUid(),
                wrapper.getEmail(), wrapper.getStudentID());
    }

    /**
     * The user id as a Long, the type the tables key their users by.
     */
    public Long getId() {
        return userId == null ? null : Long.valueOf(userId.longValue());
    }

    public Integer getUserId() {
        return userId;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getMi() {
        return mi;
    }

    public String getSn() {
        return sn;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getStudentID() {
        return studentID;
    }
}

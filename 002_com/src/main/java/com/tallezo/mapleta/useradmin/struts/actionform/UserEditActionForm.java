/*
 * Carries the fields of one user edit page to the action as the request set them, with no checks
 * or conversion: each getter returns what its setter last stored, the strings start as null and
 * the id as 0.
 */
package com.tallezo.mapleta.useradmin.struts.actionform;

import org.apache.struts.action.ActionForm;

/**
 * A profile as entered on a user edit page. Its properties carry the names of the UserDTO
 * properties they fill; role is the name of a Role, e.g. "STUDENT".
 */
public class UserEditActionForm extends ActionForm {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive, so when the request gives no id it stays 0 rather than null.
     */
    private long id;
    private String uid;
    private String givenName;
    private String mi;
    private String sn;
    private String cn;
    private String email;
    private String studentID;
    /**
     * Held as the plain text entered; nothing in this form encrypts or checks it.
     */
    private String userPassword;
    /**
     * Free text, so a value that names no Role is not rejected here.
     */
    private String role;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getMi() {
        return mi;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStudentID() {
        return studentID;
    }

    public void setStudentID(String studentID) {
        this.studentID = studentID;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}

package com.webct.platform.sdk.context.gen;

/**
 * Stand-in for the WebCT Vista SDK (outside code that cannot be had): a person of a section, as
 * stubs.webct.VistaStore keeps it. The WebCT ID is the person's login.
 */
public class SubjectVO {

    private String webctID;
    private String firstName;
    private String lastName;
    private String personID;
    private String remoteUserID;

    public String getWebctID() {
        return webctID;
    }

    public void setWebctID(String webctID) {
        this.webctID = webctID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPersonID() {
        return personID;
    }

    public void setPersonID(String personID) {
        this.personID = personID;
    }

    public String getRemoteUserID() {
        return remoteUserID;
    }

    public void setRemoteUserID(String remoteUserID) {
        this.remoteUserID = remoteUserID;
    }
}

/*
 * Struts form bean that holds a roster upload: the uploaded file, a file-format strategy, option
 * flags, and integer or string choices. Struts fills each of these through its getter and setter
 * from request parameters, and reset restores the defaults before each fill.
 */
package com.tallezo.mapleta.rosteradmin.struts.actionform;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class RosterUploadActionForm extends ActionForm {
    /**
     * Values for strategy; reset selects CSV_FILE.
     */
    public static final int CSV_FILE = 0;
    public static final int TAB_DELIMITED_FILE = 1;

    /**
     * Candidate values for deleteOrSuspend, which reset leaves untouched, so a reused form bean
     * keeps its previous value.
     */
    public static final String PEMRANENT_DELETE = "permanently_delete";
    public static final String MARK_AS_DELETE = "mark_as_delete";
    
    /**
     * Values for existingExternal; reset selects OVERRIDE_EXISTING_EXTERNAL.
     */
    public static final int OVERRIDE_EXISTING_EXTERNAL = 0;
    public static final int IGNORE_EXISTING_EXTERNAL = 1;

    private FormFile file;
    private boolean notifyUsers = false;
    private boolean validate = false;
    private int strategy;
    private String deleteOrSuspend;
    private int existingExternal;
    private int uniqueIdentifier;
    
    public FormFile getFile() {
        return file;
    }

    public void setFile(FormFile file) {
        this.file = file;
    }

    public boolean isNotifyUsers() {
        return notifyUsers;
    }

    public void setNotifyUsers(boolean notifyUsers) {
        this.notifyUsers = notifyUsers;
    }

    /**
     * @param validate False by default. 
     */
    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public boolean isValidate() {
        return validate;
    }
    
    /**
     * Struts calls this before copying request parameters in. Setting the booleans to false means
     * an unchecked checkbox, which sends no parameter, reads as false instead of keeping an
     * earlier true.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        setStrategy(CSV_FILE);
        setFile(null);
        setNotifyUsers(false);
        setValidate(false);
        setExistingExternal(OVERRIDE_EXISTING_EXTERNAL);
        // Set to 0 directly, since no named values for uniqueIdentifier are declared here.
        setUniqueIdentifier(0);
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

	public String getDeleteOrSuspend() {
		return deleteOrSuspend;
	}
	
	public void setDeleteOrSuspend(String deleteOrSuspend) {
		this.deleteOrSuspend = deleteOrSuspend;
	}

	public int getExistingExternal() {
		return existingExternal;
	}

	public void setExistingExternal(int existingExternal) {
		this.existingExternal = existingExternal;
	}

	public int getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(int uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}
}

package com.tallezo.mapleta.classadmin.struts.actionform;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form for the class lists of the delete and restore screens: the mode ("delete" lists the
 * classes in use, "restore" the deleted ones), an optional part of a class name to look for, and
 * the ids of the classes checked.
 */
public class ClassSearchForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private String mode;
	private String name;
	private String[] selectedItems;

	/**
	 * Unchecked boxes are not sent, so the selection is cleared before each request fills the
	 * form.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		super.reset(mapping, request);
		this.setMode("delete");
		this.setName("");
		this.setSelectedItems(null);

	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getSelectedItems() {
		return selectedItems;
	}

	public void setSelectedItems(String[] selectedItems) {
		this.selectedItems = selectedItems;
	}

}

package com.tallezo.mapleta.qbeditor.struts.action;

import dbEdit.ValidationMode;

/**
 * The progress of checking the questions of a question bank, kept in the session as
 * "QBValidateActionForm" while the validation page polls it, with what is done with the bank
 * once it passes.
 */
public class QBValidateActionForm extends QBProgressActionForm {

	private static final long serialVersionUID = 1L;

	private ValidationMode mode = ValidationMode.REPLACE;

	public ValidationMode getMode() {
		return mode;
	}

	public void setMode(ValidationMode mode) {
		this.mode = mode;
	}
}

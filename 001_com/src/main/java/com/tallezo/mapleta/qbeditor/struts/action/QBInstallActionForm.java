package com.tallezo.mapleta.qbeditor.struts.action;

/**
 * The progress of installing a question bank into the database, kept in the session as
 * "QBInstallActionForm" while QBInstallAction's page polls it.
 */
public class QBInstallActionForm extends QBProgressActionForm {

	private static final long serialVersionUID = 1L;
}

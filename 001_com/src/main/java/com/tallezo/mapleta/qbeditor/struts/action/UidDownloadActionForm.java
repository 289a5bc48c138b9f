/*
 * Empty form bean that carries no fields for the download action.
 */
package com.tallezo.mapleta.qbeditor.struts.action;

import org.apache.struts.action.ActionForm;

public class UidDownloadActionForm extends ActionForm  {

	private static final long serialVersionUID = 1L;

}

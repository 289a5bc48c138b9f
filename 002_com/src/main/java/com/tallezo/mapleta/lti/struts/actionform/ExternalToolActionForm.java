package com.tallezo.mapleta.lti.struts.actionform;

import org.apache.struts.action.ActionForm;

/**
 * Form for OAuth sign
 */
public class ExternalToolActionForm extends ActionForm {
}

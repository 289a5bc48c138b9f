/*
 * Requests item statistics for the current class and the form's selected assignments, limited to
 * the student role. It turns the form's result type into the service's sort constant, calls the
 * gradebook service and forwards to "success".
 */
package com.tallezo.mapleta.gradebook.struts.action;

import com.tallezo.mapleta.gradebook.logic.ItemStatisticsUtil;
import com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ItemResponseAnalysisAction extends Action
{

    public ItemResponseAnalysisAction()
    {
        super();
    }

    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform,
            HttpServletRequest request, HttpServletResponse httpservletresponse)
    {
        final ViewSearchForm vsf = (ViewSearchForm) actionform;
        
        final Context ctx = Context.getContext(request.getSession(false));    
        final ClassDTO c = (ClassDTO) ctx.getClassDTO();
        
        // Result type 2 orders by start; every other value orders by score.
        final String sort;
        switch (vsf.getResultType())
        {
            case 2:
                sort = ItemStatisticsUtil.ITEM_STATS_QUERY_ORDER_START;
                break;
            default:
                sort = ItemStatisticsUtil.ITEM_STATS_QUERY_ORDER_SCORE;
                break;
        }
        
        try {
			
        	// The student role ordinal is narrowed to short for this call.
        	ServiceFactory.gradeBookService().getItemStatistics (c.getCid(), vsf.getAssignmentSelection(), 
                            sort, (short)Role.STUDENT.getRoleOrdinal());
		} catch (ServiceProviderException e) {
			
			// TODO: Complete error handling implementation
			e.printStackTrace();
			// The stack trace is printed and the failure rethrown unchecked, so no forward is
			// returned.
			throw new RuntimeException(e);
		}
        
        return actionmapping.findForward("success");
    }
}

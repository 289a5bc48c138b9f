/*
 * Shows and processes the form where weightings and total points are set for a class's gradebook
 * assignments and its external assignments. Both lists are built first, and without the
 * "edit_weightings_form_ok" parameter the form is simply shown with them. On submit, each
 * gradebook assignment gets its total and weight parsed in the request's locale and saved, then
 * each external assignment gets its weight, all inside one transaction. The transaction commits
 * only if the weights add up to 0 or 100. A malformed weight or any other sum rolls back, unloads
 * the class's cached content and returns the form with both lists.
 */
package com.tallezo.mapleta.gradebook.struts.action;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gradebook.struts.app.Constants;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.assignmentclass.IAssignmentClassServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.externalassignment.IExternalAssignmentServiceProvider;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.session.Context;

import gateway.Assignment;
import gateway.ClassConf;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditWeightingsAction extends Action {
    private static Log log = LogFactory.getLog(EditWeightingsAction.class);

    /**
     * Business logic for displaying and handling the edit weightings
     * form.
     * 
     * @param mapping Used to select next form (if needed)
     * @param form Parameters from the incoming form
     * @param request The servlet's request
     * @param response The servlet's response
     * @return Directions for next form to display.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        ViewSearchForm vsf = (ViewSearchForm)form;
        // getSession(false) does not create a session, so the request must already belong to one
        // holding the class context.
        Context cxt = Context.getContext(request.getSession(false));
        ClassDTO classDTO = cxt.getClassDTO();

        //get current assignments
        ClassConf c = SystemConf.getClassConf(classDTO);
        List<Assignment> asgnList1 = new ArrayList<Assignment>();
        c.getAssignments(asgnList1);
        List<Assignment> asgnList = new ArrayList<Assignment>();
        //filter out assignments not suitable for gradebook/weighting
        for (Assignment asgn : asgnList1) {
            // Only assignments whose mode is in GRADEBOOK_MODE_LIST take part, both when the form
            // is shown and when it is saved.
            if (Constants.GRADEBOOK_MODE_LIST.contains(asgn.getMode())) {
                asgnList.add(asgn);
            }
        }

        //get external assignments
        List<ExternalAssignmentDTO> externalList = new ArrayList<ExternalAssignmentDTO>();
        // If the lookup throws, the stack trace is printed and the page goes on with an empty
        // external list, so only internal weights are read and summed.
        try {
            externalList = ServiceFactory.externalAssignmentService().findByClass(classDTO.getCid());
        } catch (ServiceProviderException e1) {
            e1.printStackTrace();
        }

        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder("Edit Weightings for class ").append(classDTO.getName()).toString());
        }
        if (request.getParameter("edit_weightings_form_ok") != null) {
            //save user's submission
            IAssignmentClassServiceProvider assignmentClassService = ServiceFactory.assignmentClassService();
            IExternalAssignmentServiceProvider extAssignmentService = ServiceFactory.externalAssignmentService();
            BigDecimal totalWeight = BigDecimal.ZERO;
            // Every save below joins this transaction, and each return path inside this branch
            // ends it with either a commit or a rollback.
            ServiceFactory.beginTransaction();
            for (Assignment asgn : asgnList) {
                //grab parameters
                AssignmentDTO asgnDTO = asgn.getAssignmentDTO();
                long id = asgnDTO.getId();
                // Form fields are named by assignment id, so assignment 42 is read from
                // "weighting-42" and "total-42"; externals use an "E" prefix, as in
                // "weighting-E42", keeping the two id sets apart.
                String weighting = request.getParameter(new StringBuilder("weighting-").append(id).toString());
                String total = request.getParameter(new StringBuilder("total-").append(id).toString());
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder("Updating weighting and total points for assignment: ").append(asgn.getName()).toString());
                }
                try {
                    //set total
                    NumberFormat fmt = NumberFormat.getInstance(request.getLocale());
                    // Parsing follows the request locale, so "12,5" from a German locale yields
                    // 12.5; a missing or unparsable total drops to the catch and clears the total
                    // instead of failing the submission.
                    asgn.setTotal(fmt.parse(total).doubleValue());
                    asgnDTO.setLastModified(new Date());
                } catch (Exception e) {
                    //unlimited
                    asgn.setTotal(null);
                }
                try {
                    //try to add weight, rollback if it fails
                    NumberFormat fmt = NumberFormat.getInstance(request.getLocale());
                    double weight = fmt.parse(weighting).doubleValue();
                    // BigDecimal.valueOf goes through the double's shortest decimal string, so
                    // 33.3 adds as exactly 33.3; weights 33.3, 33.3 and 33.4 sum to 100.0, which
                    // compareTo treats as equal to 100 whatever the scale.
                    totalWeight = totalWeight.add(BigDecimal.valueOf(weight));
                    asgn.setWeighting(weight);
                    asgn.setLastModified(new Date());
                    assignmentClassService.save(asgn.getAssignmentClass());
                } catch (Exception e) {
                    // A null or unparsable weight ends the whole submission: saves already made
                    // for earlier assignments in this loop are rolled back too, not only this one.
                    ServiceFactory.rollbackTransaction();
                    // The in-memory Assignment objects already hold new totals and weights, so the
                    // class's cached content is dropped to keep them from outliving the rollback.
                    c.unloadContent();
                    if(log.isWarnEnabled()){
                    	log.warn(new StringBuilder("Malformed weighting value: ").append(weighting).toString());
                    }                    
                    //failed to set weight
                    request.setAttribute("asgnList", asgnList);
                    request.setAttribute("externalList", externalList);
                    return mapping.findForward("form");
                }
            }
            // Externals are reached only after every internal assignment saved, and their weights
            // add to the same running total.
            for (ExternalAssignmentDTO asgnDTO : externalList) {
                long id = asgnDTO.getId();
                String weighting = request.getParameter(new StringBuilder("weighting-E").append(id).toString());
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder("Updating weighting for external assignment: ").append(asgnDTO.getName()).toString());
                }
                try {
                    //try to add weight, rollback if it fails
                    NumberFormat fmt = NumberFormat.getInstance(request.getLocale());
                    double weight = fmt.parse(weighting).doubleValue();
                    totalWeight = totalWeight.add(BigDecimal.valueOf(weight));
                    asgnDTO.setWeighting(weight);
                    extAssignmentService.save(asgnDTO);
                } catch (Exception e) {
                    ServiceFactory.rollbackTransaction();
                    c.unloadContent();
                    request.setAttribute("asgnList", asgnList);
                    request.setAttribute("externalList", externalList);
                    //failed to set weight
                    if(log.isWarnEnabled()){
                    	log.warn(new StringBuilder("Malformed weighting value: ").append(weighting).toString());
                    }
                    return mapping.findForward("form");
                }
            }
            // The sum is kept in decimal, so fractional weights that add up to 100 are accepted.
            if (totalWeight.signum() == 0 || totalWeight.compareTo(BigDecimal.valueOf(100)) == 0) {
                // A sum of exactly zero is accepted too, so clearing every weight commits just
                // like a set of weights totalling 100.
                ServiceFactory.commitTransaction();
                vsf.setActionID(0);
                return mapping.findForward("success");
            } else {
                request.setAttribute("asgnList", asgnList);
                request.setAttribute("externalList", externalList);
                // All saves are undone; the Assignment and DTO objects handed back to the form
                // still hold the values set above, so the class's cached assignments are dropped.
                ServiceFactory.rollbackTransaction();
                c.unloadContent();
                return mapping.findForward("form");
            }
        } else {
            //display form
            request.setAttribute("hideViewSearchPanel", Boolean.valueOf(true));
        }
        // Reached only when the form is first displayed, since every submit path has already
        // returned.
        request.setAttribute("externalList",externalList);
        request.setAttribute("asgnList",asgnList);
        return mapping.findForward("form");
    }
}

/*
 * Edits an assignment's advanced policy, a flat list of DTOs where each entry carries an and-group
 * index and an or-index within that group. prepare reads the policy from the session's assignment,
 * regroups it into AndCriterionBean/OrCriterionBean rows and puts them, with the choice lists, on
 * the request for the page. process rebuilds the flat list from the submitted "has/crit/test"
 * parameters, applies at most one add or delete step picked by the form's action ID, and stores
 * the list back on the session's assignment. Both methods expect an "assignment" session attribute
 * to be present.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.logic;

import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.base.AEProcessor;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import configureTest.criterion.AndCriterionBean;
import configureTest.criterion.Criterion;
import configureTest.criterion.OrCriterionBean;
import configureTest.criterion.ParsingException;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.LabelValueBean;
import org.apache.struts.util.MessageResources;

/**
 *
 * This class will handle the Advanced Policy tab of the Assignment Editor.
 *
 */
public class AdvancedPolicyEditor implements AEProcessor
{
    private ActionMessages msgs = new ActionMessages();

    public void prepare(HttpServletRequest request,
			AssignmentEditForm theForm,
			 MessageResources resources)
    {
    	Assignment assigment =
    		(Assignment) ActionUtils.getSession(request).getAttribute("assignment");
    	ClassConf classConf = ActionUtils.getClassConf(request);
    	getDesignerPanel(request, classConf, assigment, theForm);
    }

    public void process(HttpServletRequest request,
			 AssignmentEditForm theForm,
			 MessageResources resources)
    {
    	Assignment assigment =
    		(Assignment) ActionUtils.getSession(request).getAttribute("assignment");
		// The list is rebuilt from the submitted form, so edits made on screen are kept together
		// with any structural change below.
		List<AssignmentAdvancedPolicyDTO> policyList = getPolicyFromScreen(request);

    	try {
    		if ("DeleteCriterion".equals(theForm.getActionID()))
    		{
    			lessCrit(policyList);
				}
    		else if ("AddCriterion".equals(theForm.getActionID()))
    		{
	    		moreCrit(policyList, assigment);
    		}
    		else if ("DeleteElement".equals(theForm.getActionID())
    					&& theForm.getElement() >= 0)
    		{
				  lessElemFromCrit(policyList, theForm.getElement());
    		}
    		else if ("AddElement".equals(theForm.getActionID())
    					&& theForm.getElement() >= 0)
    		{
				  moreElemToCrit(policyList, theForm.getElement(), assigment);
    		}

				// This runs even when no action matched, so plain edits are saved as well; if
				// lessCrit throws ParsingException the list is not stored.
				assigment.setAdvancedPolicy(policyList);
    	} catch (ParsingException pe){

    	}
    }

    /**
     * Reads the policy from the request parameters "has.&lt;and&gt;.&lt;or&gt;",
     * "crit.&lt;and&gt;.&lt;or&gt;" and "test.&lt;and&gt;.&lt;or&gt;".
     */
    private List<AssignmentAdvancedPolicyDTO> getPolicyFromScreen(
    							HttpServletRequest request)
    {
    	List<AssignmentAdvancedPolicyDTO> policyList =
    	            new ArrayList<AssignmentAdvancedPolicyDTO>();

    	int andCnt = 0;
    	Map<String, String[]> parameters = request.getParameterMap();
    	// Groups must be numbered from 0 without gaps: the outer loop stops at the first and-index
    	// with no "has.N.0". For has.0.0, has.0.1 and has.1.0, with matching crit and test
    	// parameters, this yields two groups.
    	while (parameters.containsKey("has." + andCnt + "." + 0))
    	{
    		int orCnt = 0;
    		// An entry is read only when all three of its parameters are present; the first
    		// missing one ends the group.
    		while (parameters.containsKey("has." + andCnt + "." + orCnt)
    						&& parameters.containsKey("crit." + andCnt + "." + orCnt)
    						&& parameters.containsKey("test." + andCnt + "." + orCnt))
    		{
          // The value "0" means "has", matching position 0 (Criterion.HAS) in getHasList and
          // hasIndex 0 in getRestrictionsFromPolicy.
          boolean has = "0".equals(parameters.get("has." + andCnt + "." + orCnt)[0]);
          int keyword = Integer.parseInt(parameters.get("crit." + andCnt + "." + orCnt)[0]);
          long assignmentID = Long.parseLong(parameters.get("test." + andCnt + "." + orCnt)[0]);
          policyList.add(new AssignmentAdvancedPolicyDTO(0L, andCnt, orCnt, has, keyword, assignmentID));
    			orCnt++;
    		}
    		andCnt++;
    	}
    	return policyList;
    }

    private void getDesignerPanel(HttpServletRequest request, ClassConf cc, Assignment assigment, AssignmentEditForm theForm)
    {
	    ArrayList<AndCriterionBean> policyRestrictions = new ArrayList<AndCriterionBean>();
	    ArrayList<String> hasList = getHasList();
	    ArrayList<String> keywordList = getKeywordsList();
	    ArrayList<LabelValueBean> tests = getAssignmentList(cc, assigment);
	    List<AssignmentAdvancedPolicyDTO> policyList = assigment.getAdvancedPolicy();

	    // With an empty policy the page gets an empty restriction list rather than null.
	    if (!policyList.isEmpty())
	    {
	    	policyRestrictions = getRestrictionsFromPolicy(policyList);
	    }

	    request.setAttribute("policyRestrictions", policyRestrictions);
	    request.setAttribute("hasList", hasList);
	    request.setAttribute("keywordList", keywordList);
	    request.setAttribute("assignmentList", tests);
    }

    private ArrayList<String> getKeywordsList()
    {
    	ArrayList<String> list = new ArrayList<String>();

    	for (int i = 0; i < Criterion.KEYWORDS.length; i++)
    	{
    		list.add(Criterion.KEYWORDS[i]);
    	}

    	return list;
    }

    private ArrayList<String> getHasList()
    {
    	ArrayList<String> list = new ArrayList<String>();

    	list.add(Criterion.HAS);
    	list.add(Criterion.HAS_NOT);

    	return list;
    }

    private ArrayList<AndCriterionBean> getRestrictionsFromPolicy(
    							List<AssignmentAdvancedPolicyDTO> policyList)
    {
    	// -1 never equals a group index of 0 or more, so the first entry always opens a group.
    	// Grouping only joins neighbouring entries: a later reappearance of an and-id starts a new
    	// row.
    	long currentAndId = -1;
    	AndCriterionBean current = new AndCriterionBean();
    	ArrayList<AndCriterionBean> list = new ArrayList<AndCriterionBean>();

    	for (AssignmentAdvancedPolicyDTO policy: policyList)
    	{
    		if (currentAndId != policy.getAndId())
    		{
    			currentAndId = policy.getAndId();
    			current = new AndCriterionBean();
    			list.add(current);
    		}

      	OrCriterionBean ocb = new OrCriterionBean();
      	// "has" maps to index 0 and "has not" to index 1, mirroring getHasList.
      	ocb.setHasIndex(policy.has()? 0 : 1);
      	ocb.setKeywordIndex(policy.getKeyword());
      	ocb.setAssignmentId(policy.getAssignmentId());
      	current.getList().add(ocb);
    	}
    	return list;
    }

    private ArrayList<LabelValueBean> getAssignmentList(ClassConf cc, Assignment assigment)
    {
    	List<Assignment> list = new ArrayList<Assignment>();
    	cc.getAssignments(list);
    	ArrayList<LabelValueBean> tests = new ArrayList<LabelValueBean>();
    	// The edited assignment is listed first when the class configuration has no entry for its
    	// class id and its name is not empty, so a policy can refer to it. Option values are
    	// content ids as strings, the same ids stored as assignmentID in the policy.
    	if (cc.getAssignmentIndexByAssignmentClassId(Long.valueOf(assigment.getAssignmentClassId())) == -1
    				&& !"".equals(assigment.getName()))
    	{
    		tests.add(new LabelValueBean(assigment.getName(), new Long(assigment.getContentId()).toString()));
    	}
    	for (Assignment item: list)
    	{
    		tests.add(new LabelValueBean(item.getName(), String.valueOf(item.getContentId()).toString()));
    	}

    	return tests;
    }

    /**
     * Adds a default entry (has, keyword 0, the edited assignment's content id) to and-group
     * index. If the last entry is in that group, it is appended with the next or-id; otherwise it
     * is inserted after the group's last entry. For entries 0.0, 0.1, 1.0 and index 0, a new 0.2
     * is inserted at position 2. If no entry has that group, nothing is added. On an empty list it
     * adds index.0 whatever the index is.
     */
    private void moreElemToCrit(List<AssignmentAdvancedPolicyDTO> policyList, int index,
    	  Assignment assigment)
    {
    	long newAndId = index;
    	long newOrId = 0;

    	if (policyList.isEmpty())
    	{
				policyList.add(new AssignmentAdvancedPolicyDTO(0L, newAndId, newOrId, true, 0, assigment.getContentId()));
    	}
    	else
    	{
    		AssignmentAdvancedPolicyDTO policy = policyList.get(policyList.size() - 1);
    	  if (policy.getAndId() != newAndId)
    	  {
    	  	for (int i = policyList.size() - 1; i >= 0; i--)
    	  	{
    				AssignmentAdvancedPolicyDTO tacPolicy = policyList.get(i);
    	  		if (tacPolicy.getAndId() == newAndId)
    	  		{
    	  			newOrId = tacPolicy.getOrId() + 1;
    		        policyList.add(i + 1, new AssignmentAdvancedPolicyDTO(0L, newAndId, newOrId, true, 0, assigment.getContentId()));
    	  			break;
    	  		}
    	  	}
    	  }
    	  else
    	  {
    	  	newOrId = policy.getOrId() + 1;
    	  	policyList.add( new AssignmentAdvancedPolicyDTO(0L, newAndId, newOrId, true, 0, assigment.getContentId()));
    	  }
			}
    }

    /**
     * Removes the last entry of group index. If that entry had or-id 0, the group is taken to be
     * empty and the later groups are moved down by one. For 0.0, 1.0, 2.0, 2.1 and index 1, 1.0 is
     * removed, then 2.1 and 2.0 become 1.1 and 1.0. When no entry matches, newOrId stays -1 and
     * nothing is renumbered.
     */
    private void lessElemFromCrit(List<AssignmentAdvancedPolicyDTO> policyList, int index)
    {
    	long delAndId = index;
    	long newOrId = -1;

    	for (int i = policyList.size() - 1; i >= 0; i--)
    	{
				AssignmentAdvancedPolicyDTO policy = policyList.get(i);
    		if (policy.getAndId() == delAndId)
    		{
    			newOrId = policy.getOrId();
    			policyList.remove(i);
    			break;
    		}
    	}
    	for (int i = policyList.size() - 1; newOrId == 0 && i >= 0; i--)
    	{
				AssignmentAdvancedPolicyDTO policy = policyList.get(i);
				long tmpId = policy.getAndId();
				// The walk runs from the end and stops at the first entry at or below the deleted
				// group, so it relies on the list being sorted by and-id.
				if (tmpId <= delAndId) break;

				policy.setAndId(tmpId - 1);
    	}
    }

    private void moreCrit(List<AssignmentAdvancedPolicyDTO> policyList, Assignment assigment)
    {
    	long newAndId = 0;
    	if (!policyList.isEmpty())
    	{
    		// The new group's index is the last entry's and-id plus one, which relies on the last
    		// entry holding the highest and-id.
    		newAndId = policyList.get(policyList.size() - 1).getAndId() + 1;
    	}
			policyList.add(new AssignmentAdvancedPolicyDTO(0L, newAndId, 0L, true, 0, assigment.getContentId()));
    }

    /**
     * Removes every entry whose and-id equals that of the last entry, which drops the last group;
     * an empty list is left unchanged.
     */
    private void lessCrit(List<AssignmentAdvancedPolicyDTO> policyList)
    		throws ParsingException
    {
    	if (!policyList.isEmpty())
    	{
    		AssignmentAdvancedPolicyDTO lastDTO = policyList.get(policyList.size() - 1);
    		// The iterator's remove is used because removing through the list while looping over
    		// it would make the iterator fail.
    		Iterator<AssignmentAdvancedPolicyDTO> iterator = policyList.iterator();

    		while(iterator.hasNext())
    		{
    		    AssignmentAdvancedPolicyDTO curr = iterator.next();
    		    if (curr.getAndId() == lastDTO.getAndId()) iterator.remove();
    		}
    	}
    }

    public ActionMessages getActionMessages()
    {
        return msgs;
    }
}

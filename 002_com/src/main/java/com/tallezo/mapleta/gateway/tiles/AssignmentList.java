/*
 * Turns the class's assignments into a list of plain maps that a tile view renders, and stores
 * that list in the tile context under "assignments". The class comes from the tile attribute
 * "classDTO", and its configuration is loaded through SystemConf. Each visible assignment becomes
 * one map with its id, names, time limit, total and mode text. The map also holds a readable
 * availability window and flags telling the view whether the assignment can be started now and
 * whether policies are shown.
 */
package com.tallezo.mapleta.gateway.tiles;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

import server.cgi.CGI;

public class AssignmentList extends ControllerSupport {
    public void execute(ComponentContext tileContext,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        ServletContext servletContext)
                    throws Exception {
        ClassDTO classDTO = (ClassDTO)tileContext.getAttribute("classDTO");
        ClassConf cc = SystemConf.getClassConf(classDTO);
        List<Map<String,Object>> assignmentMapList = new ArrayList<Map<String,Object>>();
        List<Assignment> assignmentList = new ArrayList<Assignment>();
        cc.getAssignments(assignmentList);
        for (Assignment asgn: assignmentList){
            Map<String,Object> assignment = new HashMap<String,Object>();
            Date start = asgn.getStart();
            Date end = asgn.getEnd();
            // now is taken for each assignment, and both bounds are strict, so an assignment whose
            // start equals now is not yet current and one whose end equals now is no longer
            // current.
            Date now = new Date();
            assignment.put("testId",String.valueOf(asgn.getAssignmentClassId()));
            assignment.put("name",asgn.getName());
            assignment.put("qeName",CGI.quoteEscape(asgn.getName()));
            assignment.put("timed",asgn.isTimeLimited());
            // The map is partly filled before this test, but a hidden assignment's map is never
            // added to the list.
            if(!asgn.isVisible()){
                //student can't see this assignment - skip it
                continue;
            }
            // A null bound is open on that side: start null and end tomorrow counts as current,
            // while start tomorrow is not current whatever end is.
            if((start == null || start.before(now))&&(end == null || end.after(now))){
                //assignment is current - provide user with way to start assignment
                assignment.put("current",Boolean.TRUE);
                // These unique names are generated only for current assignments, so the view finds
                // these keys only when "current" is TRUE.
                assignment.put("randomAssignmentVar", CGI.getUniqueVarName());
                assignment.put("randomAssignmentIdVar", CGI.getUniqueVarName());
            }else{
                assignment.put("current",Boolean.FALSE);
            }
            assignment.put("total",asgn.getTotal());
            assignment.put("modeDescription",asgn.getModeDescription());
            // Examples: start null with end set gives "Before " plus end's date and time, and both
            // set gives "start - end"; each bound is written as date then time, formatted by
            // SystemConf.
            if(start == null && end == null){
                assignment.put("availability","Unlimited");
            }else if(start == null){
                StringBuffer sb = new StringBuffer();
                sb.append("Before ").append(SystemConf.getDate(end)).append(" ").append(SystemConf.getTime(end));
                assignment.put("availability",sb.toString());
            }else if(end == null){
                StringBuffer sb = new StringBuffer();
                sb.append("After ").append(SystemConf.getDate(start)).append(" ").append(SystemConf.getTime(start));
                assignment.put("availability",sb.toString());
            }else{
                StringBuffer sb = new StringBuffer();
                sb.append(SystemConf.getDate(start)).append(" ").append(SystemConf.getTime(start));
                sb.append(" - ");
                sb.append(SystemConf.getDate(end)).append(" ").append(SystemConf.getTime(end));
                assignment.put("availability",sb.toString());
            }
            // Policies are hidden only when the assignment has no advanced policy and no time
            // limit; either one alone turns them on and adds its own pair of unique names.
            if(asgn.getAdvancedPolicy().isEmpty() && !asgn.isTimeLimited()){
                assignment.put("showPolicies",Boolean.FALSE);
            }else{
                assignment.put("randomPolicyVar", CGI.getUniqueVarName());
                assignment.put("randomPolicyIdVar", CGI.getUniqueVarName());
                assignment.put("showPolicies",Boolean.TRUE);
            }
            assignmentMapList.add(assignment);
        }
        tileContext.putAttribute("assignments",assignmentMapList);
    }
}

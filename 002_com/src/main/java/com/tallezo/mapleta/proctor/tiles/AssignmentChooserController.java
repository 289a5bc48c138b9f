/*
 * Tile controller that hands the proctor assignment chooser the session class's assignments, minus
 * the practice and tutorial ones, as the tile attribute assignmentList.
 */
package com.tallezo.mapleta.proctor.tiles;

import com.tallezo.mapleta.session.Context;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

public class AssignmentChooserController extends ControllerSupport {

    public void execute(ComponentContext tileContext, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws Exception {

        Context ctx = Context.getContext(request.getSession());
        ClassConf cc = ctx.getClassConf();
		ArrayList<Assignment> asgn_list = new ArrayList<Assignment>();
		ArrayList<Assignment> assignmentList = new ArrayList<Assignment>();
		// The empty list is passed in and read back afterwards, so the assignments arrive through
		// this argument.
		cc.getAssignments(assignmentList);
		Iterator<Assignment> iter = assignmentList.iterator();

		// practice and tutorial assignments are not offered for proctoring
		while (iter.hasNext()) {
			Assignment asgn = (Assignment) iter.next();

			// Only these two modes are excluded; any other mode, including a null one, keeps the
			// assignment.
			if (asgn.getMode() != Assignment.Mode.PRACTICE
				&& asgn.getMode() != Assignment.Mode.TUTORIAL) {
				asgn_list.add(asgn);
			}
		}
		tileContext.putAttribute("assignmentList", asgn_list);
    }

}

/*
 * Supplies a Tiles view with the session's current class and the descendant classes the user may
 * switch to, read from the session Context and stored as the "currentClass" and "classes" tile
 * attributes. An administrator gets every descendant; anyone else must be at least proctor in the
 * current class and in each descendant.
 */
package com.tallezo.mapleta.gbk.tiles.panel;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

public class ClassChooser extends ControllerSupport {

    public void execute(ComponentContext tileContext, HttpServletRequest request, HttpServletResponse response,
            ServletContext servletContext) throws Exception {
        Context ctx = Context.getContext(request.getSession());
        ClassDTO currentClass = ctx.getClassDTO();
        List<ClassDTO> descendants;
        List<ClassDTO> classes = new ArrayList<ClassDTO>();

        
        // When this check fails, classes stays empty but is still stored, so the view gets an
        // empty list rather than no attribute.
        if (ctx.getDefaultRole().equals(Role.ADMINISTRATOR)
                || ctx.getRoleInClass(ctx.getCid()).atLeast(Role.PROCTOR)) {
            descendants = SystemConf.getClassDescendants(currentClass);

            for (ClassDTO classDTO : descendants) {
                // Each descendant is checked again because a role in the current class does not
                // grant a role in its descendants.
                if (ctx.getDefaultRole().equals(Role.ADMINISTRATOR)
                        || ctx.getRoleInClass(classDTO.getCid()).atLeast(Role.PROCTOR)) {
                    classes.add(classDTO);
                }
            }
        }
        tileContext.putAttribute("currentClass", currentClass);
        tileContext.putAttribute("classes", classes);
    }
}

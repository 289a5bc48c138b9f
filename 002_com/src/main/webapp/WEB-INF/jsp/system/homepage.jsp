<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>System homepage</title></head>
<body>
<h1>System homepage</h1>
<html:errors/>
<%@ page import="com.tallezo.mapleta.session.Context, com.tallezo.mapleta.persistence.factory.ServiceFactory" %>
<%
    // the classes of the user: every active class for an administrator, the classes taught otherwise
    Context ctx = Context.getContext(session);
    if (ctx != null) {
        pageContext.setAttribute("user", ctx.getUser());
        pageContext.setAttribute("classes", ctx.isSystemAdmin()
            ? ServiceFactory.classesService().findActive()
            : ServiceFactory.classesService().findActiveByInstructorId(ctx.getUser().getId()));
    }
%>
<logic:present name="user"><p>Logged in as <bean:write name="user" property="cn"/> (<bean:write name="user" property="uid"/>)</p></logic:present>
<h2>Classes</h2>
<ul>
<logic:present name="classes"><logic:iterate id="c" name="classes">
<li><a href="<%= request.getContextPath() %>/modules/ClassHomepage.do?cid=<bean:write name="c" property="id"/>"><bean:write name="c" property="name"/></a></li>
</logic:iterate></logic:present>
</ul>
<form method="get" action="<%= request.getContextPath() %>/modules/ClassHomepage.do">
<p><label>Class id <input type="text" name="cid"></label> <button type="submit">Open</button></p>
</form>
<p><a href="<%= request.getContextPath() %>/logout.do">Log out</a></p>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

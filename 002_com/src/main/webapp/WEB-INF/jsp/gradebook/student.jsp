<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Grades</title></head>
<body>
<h1>Grades</h1>
<html:errors/>
<%-- the tiles show the user in the request's "user": the one named by uid, else the one logged in --%>
<%
if (request.getAttribute("user") == null) {
    com.tallezo.mapleta.session.Context cxt = com.tallezo.mapleta.session.Context.getContext(session);
    String uid = request.getParameter("uid");
    request.setAttribute("user", uid == null ? cxt.getUser()
        : com.tallezo.mapleta.persistence.factory.ServiceFactory.profileService().findProfileByUid(uid));
}
%>
<tiles:insert definition="gradebook.userInfo" flush="false"></tiles:insert>
<tiles:insert definition="gradebook.assignmentHeaderInfo" flush="false"></tiles:insert>
<tiles:insert definition="gradebook.assignmentStatsInfo" flush="false"></tiles:insert>
<tiles:insert definition="gradebook.assignmentChooserList" flush="false"></tiles:insert>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Assignment grades</title></head>
<body>
<h1>Assignment grades</h1>
<html:errors/>
<tiles:insert definition="gradebook.assignmentInfo" flush="false"></tiles:insert>
<tiles:insert definition="gradebook.assignmentTable" flush="false"><tiles:put name="role" value="<%= com.tallezo.mapleta.session.Context.getContext(session).getRoleName() %>"/></tiles:insert>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

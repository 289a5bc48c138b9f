<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Assignment summary</title></head>
<body>
<h1>Assignment summary</h1>
<html:errors/>
<logic:present name="assignmentSummary" scope="request">
<table border="1"><logic:iterate id="row" name="assignmentSummary" scope="request"><tr><th><bean:write name="row" property="label"/></th><td><bean:write name="row" property="value"/></td></tr></logic:iterate></table>
</logic:present>
<p><a href="<%= request.getContextPath() %>/contentmanager/AssignmentList.do">Assignments</a></p>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

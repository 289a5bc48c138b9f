<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Checking the question bank</title>
<meta http-equiv="refresh" content="2;url=<%= request.getContextPath() %>/qbeditor/QBValidateAction.do"></head>
<body>
<h1>Checking the question bank</h1>
<logic:present name="QBValidateActionForm" scope="session">
<p><bean:write name="QBValidateActionForm" scope="session" property="percentDone"/>% done</p>
</logic:present>
<p><a href="<%= request.getContextPath() %>/qbeditor/QBValidateAction.do">Refresh</a></p>
</body>
</html>

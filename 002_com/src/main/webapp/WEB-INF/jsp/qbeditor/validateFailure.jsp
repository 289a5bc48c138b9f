<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>The question bank has errors</title></head>
<body>
<h1>The question bank has errors</h1>
<ul>
<logic:iterate id="error" name="validationErrors" scope="request"><li><bean:write name="error"/></li></logic:iterate>
</ul>
<p><a href="<%= request.getContextPath() %>/modules/dbEdit.Upload?actionID=import_qb">Import another question bank</a></p>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

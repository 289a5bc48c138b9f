<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Convert the classes to the database</title></head>
<body>
<h1>Convert the classes to the database</h1>
<html:errors/>
<form method="post" action="<%= request.getContextPath() %>/contentmanager/Importer.do">
<button type="submit" name="actionID" value="start">Start</button>
</form>
<form method="post" action="<%= request.getContextPath() %>/contentmanager/Importer.do">
<input type="hidden" name="fixRun" value="true">
<button type="submit" name="actionID" value="start">Convert question banks and results again</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

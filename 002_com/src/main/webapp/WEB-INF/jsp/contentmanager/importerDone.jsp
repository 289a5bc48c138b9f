<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Conversion ended</title></head>
<body>
<h1>Conversion ended</h1>
<html:errors/>
<logic:present name="importerFailed" scope="request"><p>Failed: <bean:write name="importerFailed" scope="request" ignore="true"/></p></logic:present>
<logic:present name="importerStatusMessages" scope="session">
<h2>Status</h2>
<table border="1"><tr><th>Status</th></tr>
<logic:iterate id="item" name="importerStatusMessages" scope="session"><tr><td><bean:write name="item" filter="false"/></td></tr></logic:iterate>
</table>
</logic:present>
<logic:present name="importerErrorMessages" scope="session">
<h2>Errors</h2>
<table border="1"><tr><th>Errors</th></tr>
<logic:iterate id="item" name="importerErrorMessages" scope="session"><tr><td><bean:write name="item"/></td></tr></logic:iterate>
</table>
</logic:present>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

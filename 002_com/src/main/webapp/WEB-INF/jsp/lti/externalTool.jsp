<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>External tool</title></head>
<body>
<h1>External tool</h1>
<html:errors/>
<logic:present name="ToolRole" scope="request"><p>Role: <bean:write name="ToolRole" scope="request" ignore="true"/></p></logic:present>
<logic:present name="it" scope="request"><p>Launch: <bean:write name="it" scope="request" ignore="true"/></p></logic:present>
<logic:present name="errorMessage" scope="request"><p>Message: <bean:write name="errorMessage" scope="request" ignore="true"/></p></logic:present>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>External tool</title></head>
<body onload="document.forms[0].submit()">
<h1>External tool</h1>
<%-- The signed launch posts itself to the tool; launch_url is where it goes, not one of the signed fields. --%>
<form method="post" action="<bean:write name="it" scope="request" property="launch_url"/>">
<logic:iterate id="field" name="it" scope="request"><logic:notEqual name="field" property="key" value="launch_url"><input type="hidden" name="<bean:write name="field" property="key"/>" value="<bean:write name="field" property="value"/>"></logic:notEqual></logic:iterate>
<input type="submit" value="Launch">
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

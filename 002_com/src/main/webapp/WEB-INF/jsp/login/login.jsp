<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Log in</title></head>
<body>
<h1>Log in</h1>
<html:errors/>
<logic:present name="loginActionForm" scope="request">
<logic:equal name="loginActionForm" scope="request" property="showConfirmation" value="true">
<p>You are already logged in in another session. Log in here and end the other session?</p>
</logic:equal>
</logic:present>
<form method="post" action="<%= request.getContextPath() %>/login/login.do">
<p><label>User name <input type="text" name="login" value="<logic:present name="loginActionForm" scope="request"><bean:write name="loginActionForm" scope="request" property="login"/></logic:present>"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<input type="hidden" name="referrer" value="<%= request.getHeader("Referer") == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(request.getHeader("Referer")) %>">
<logic:present name="loginActionForm" scope="request">
<logic:equal name="loginActionForm" scope="request" property="showConfirmation" value="true">
<p><label><input type="checkbox" name="terminateOldSession" value="true" checked> End the other session</label></p>
</logic:equal>
</logic:present>
<button type="submit">Log in</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

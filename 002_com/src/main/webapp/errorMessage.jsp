<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- The error page of ForwardRequest and the session guard: "errorMessage" (or "error.msg"), and
     either a link ("errorLink", "errorLabel") or a script to run ("errorScript", "errorLabel"). --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Error</title></head>
<body>
<h1>Error</h1>
<logic:present name="errorMessage" scope="request">
<p class="error"><bean:write name="errorMessage" scope="request"/></p>
</logic:present>
<logic:notPresent name="errorMessage" scope="request">
<logic:present name="error.msg" scope="request">
<p class="error"><bean:write name="error.msg" scope="request"/></p>
</logic:present>
</logic:notPresent>
<logic:present name="errorLink" scope="request">
<p><a href="<bean:write name="errorLink" scope="request"/>"><bean:write name="errorLabel" scope="request" ignore="true"/></a></p>
</logic:present>
<logic:present name="errorScript" scope="request">
<p><a href="#" onclick="<bean:write name="errorScript" scope="request"/>; return false;"><bean:write name="errorLabel" scope="request" ignore="true"/></a></p>
</logic:present>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Add to question groups</title></head>
<body>
<h1>Add to question groups</h1>
<html:errors/>
<logic:present name="questions" scope="request">
<h2>Questions</h2>
<table border="1"><tr><th>id</th><th>name</th></tr>
<logic:iterate id="item" name="questions" scope="request"><tr><td><bean:write name="item" property="id" ignore="true"/></td><td><bean:write name="item" property="name" ignore="true"/></td></tr></logic:iterate>
</table>
</logic:present>
<logic:present name="group.manager" scope="session">
<h2>Groups</h2>
<table border="1"><tr><th>id</th><th>name</th></tr>
<logic:iterate id="item" name="group.manager" property="groupWrappers" scope="session"><tr><td><bean:write name="item" property="id" ignore="true"/></td><td><bean:write name="item" property="name" ignore="true"/></td></tr></logic:iterate>
</table>
</logic:present>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

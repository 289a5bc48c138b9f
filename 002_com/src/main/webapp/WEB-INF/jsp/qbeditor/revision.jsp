<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Question revisions</title></head>
<body>
<h1>Question revisions</h1>
<html:errors/>
<logic:present name="questionID" scope="request"><p>Question: <bean:write name="questionID" scope="request" ignore="true"/></p></logic:present>
<logic:present name="question" scope="request"><p>Name: <bean:write name="question" scope="request" property="name" ignore="true"/></p>
<h2>Revisions</h2>
<table border="1"><tr><th>id</th><th>name</th><th>last modified</th></tr>
<logic:iterate id="item" name="question" property="revisions" scope="request"><tr><td><bean:write name="item" property="id" ignore="true"/></td><td><bean:write name="item" property="name" ignore="true"/></td><td><bean:write name="item" property="lastModified" ignore="true"/></td></tr></logic:iterate>
</table>
</logic:present>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

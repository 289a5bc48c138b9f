<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Questions</title></head>
<body>
<h1>Questions</h1>
<html:errors/>
<logic:present name="questions" scope="request">
<h2>Questions</h2>
<table border="1"><tr><th>id</th><th>name</th></tr>
<logic:iterate id="item" name="questions" scope="request"><tr><td><bean:write name="item" property="id" ignore="true"/></td><td><bean:write name="item" property="name" ignore="true"/></td></tr></logic:iterate>
</table>
</logic:present>
<form method="post" action="<%= request.getContextPath() %>/qbeditor/SelectQuestions.do">
<p><label>questions <input type="text" name="questions"></label></p>
<button type="submit" name="actionID" value="add_to_groups">add_to_groups</button>
<button type="submit" name="actionID" value="make_public">make_public</button>
<button type="submit" name="actionID" value="make_private">make_private</button>
<button type="submit" name="actionID" value="export">export</button>
<button type="submit" name="actionID" value="clone">clone</button>
<button type="submit" name="actionID" value="purge">purge</button>
<button type="submit" name="actionID" value="cleanup">cleanup</button>
<button type="submit" name="actionID" value="delete">delete</button>
<button type="submit" name="actionID" value="undelete">undelete</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

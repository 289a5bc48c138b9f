<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Consumer keys and secrets</title></head>
<body>
<h1>Consumer keys and secrets</h1>
<html:errors/>
<logic:present name="keySecretList" scope="request">
<h2>Keys</h2>
<table border="1"><tr><th>Keys</th></tr>
<logic:iterate id="item" name="keySecretList" scope="request"><tr><td><bean:write name="item"/></td></tr></logic:iterate>
</table>
</logic:present>
<form method="post" action="<%= request.getContextPath() %>/systemadmin/SharedSecret.do">
<p><label>key <input type="text" name="key"></label></p>
<p><label>secret <input type="text" name="secret"></label></p>
<button type="submit" name="NewSecret" value="new">Add</button>
</form>
<form method="post" action="<%= request.getContextPath() %>/systemadmin/SharedSecret.do">
<p><label>deleteKey <input type="text" name="deleteKey"></label></p>
<button type="submit" name="delete" value="delete">Delete</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

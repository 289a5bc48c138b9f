<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LTI role mappings</title></head>
<body>
<h1>LTI role mappings</h1>
<html:errors/>
<logic:present name="roleMappingsList" scope="request">
<h2>Role mappings</h2>
<table border="1"><tr><th>id</th><th>LMS role</th><th>Role</th></tr>
<logic:iterate id="item" name="roleMappingsList" scope="request"><tr><td><bean:write name="item" property="id"/></td><td><bean:write name="item" property="lmsRole"/></td><td><bean:write name="item" property="mapletaRoleName" ignore="true"/> (<bean:write name="item" property="mapletaRoleId"/>)</td></tr></logic:iterate>
</table>
</logic:present>
<form method="post" action="<%= request.getContextPath() %>/systemadmin/RoleMapping.do">
<p><label>id <input type="text" name="roleMappingId"></label></p>
<button type="submit" name="actionType" value="add">Add</button>
<button type="submit" name="actionType" value="edit">Edit</button>
<button type="submit" name="actionType" value="delete">Delete</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

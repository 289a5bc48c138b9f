<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Add role mapping</title></head>
<body>
<h1>Add role mapping</h1>
<html:errors/>
<logic:present name="rolesList" scope="request">
<h2>Roles</h2>
<table border="1"><tr><th>Roles</th></tr>
<logic:iterate id="item" name="rolesList" scope="request"><tr><td><bean:write name="item"/></td></tr></logic:iterate>
</table>
</logic:present>
<logic:present name="thisRole" scope="request"><p>Role: <bean:write name="thisRole" scope="request" ignore="true"/></p></logic:present>
<logic:present name="lmsRole" scope="request"><p>LMS role: <bean:write name="lmsRole" scope="request" ignore="true"/></p></logic:present>
<logic:present name="roleMappingId" scope="request"><p>Mapping: <bean:write name="roleMappingId" scope="request" ignore="true"/></p></logic:present>
<form method="post" action="<%= request.getContextPath() %>/systemadmin/AddRoleMapping.do">
<p><label>id <input type="text" name="id"></label></p>
<p><label>lmsRole <input type="text" name="lmsRole"></label></p>
<p><label>mapletaRoleId <input type="text" name="mapletaRoleId"></label></p>
<button type="submit" name="save" value="save">Save</button>
<button type="submit" name="cancel" value="cancel">Cancel</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

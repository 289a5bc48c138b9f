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
<form method="post" action="<%= request.getContextPath() %>/systemadmin/AddRoleMapping.do">
<p><label>LMS role <input type="text" name="lmsRole" value="<logic:present name="lmsRole" scope="request"><bean:write name="lmsRole" scope="request"/></logic:present>"></label></p>
<p><label>Role <select name="mapletaRoleId">
<logic:present name="rolesList" scope="request"><logic:iterate id="item" name="rolesList" scope="request"><option value="<bean:write name="item" property="key"/>"><bean:write name="item" property="value"/></option></logic:iterate></logic:present>
</select></label></p>
<logic:present name="thisRole" scope="request"><p>Chosen role: <bean:write name="thisRole" scope="request"/></p></logic:present>
<button type="submit" name="actionType" value="save">Save</button>
<button type="submit" name="actionType" value="cancel">Cancel</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LTI field mappings</title></head>
<body>
<h1>LTI field mappings</h1>
<html:errors/>
<logic:present name="fieldMappingsList" scope="request">
<h2>Field mappings</h2>
<table border="1"><tr><th>id</th><th>LMS parameter</th><th>Profile field</th><th>Priority</th></tr>
<logic:iterate id="item" name="fieldMappingsList" scope="request"><tr><td><bean:write name="item" property="id"/></td><td><bean:write name="item" property="externalParameter"/></td><td><bean:write name="item" property="userProfileField"/></td><td><bean:write name="item" property="priority"/></td></tr></logic:iterate>
</table>
</logic:present>
<form method="post" action="<%= request.getContextPath() %>/systemadmin/FieldMapping.do">
<p><label>id <input type="text" name="fieldMappingId"></label></p>
<button type="submit" name="actionType" value="add">Add</button>
<button type="submit" name="actionType" value="edit">Edit</button>
<button type="submit" name="actionType" value="delete">Delete</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

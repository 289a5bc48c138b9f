<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Edit field mapping</title></head>
<body>
<h1>Edit field mapping</h1>
<html:errors/>
<logic:present name="userProfileFieldList" scope="request">
<h2>Profile fields</h2>
<table border="1"><tr><th>Profile fields</th></tr>
<logic:iterate id="item" name="userProfileFieldList" scope="request"><tr><td><bean:write name="item"/></td></tr></logic:iterate>
</table>
</logic:present>
<logic:present name="fieldMapping" scope="request"><p>Mapping: <bean:write name="fieldMapping" scope="request" ignore="true"/></p></logic:present>
<form method="post" action="<%= request.getContextPath() %>/systemadmin/EditFieldMapping.do">
<p><label>id <input type="text" name="id"></label></p>
<p><label>lmsField <input type="text" name="lmsField"></label></p>
<p><label>mapletaField <input type="text" name="mapletaField"></label></p>
<button type="submit" name="save" value="save">Save</button>
<button type="submit" name="cancel" value="cancel">Cancel</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

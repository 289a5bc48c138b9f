<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Restore classes</title></head>
<body>
<h1>Restore classes</h1>
<html:errors/>
<logic:notEmpty name="noRestore" scope="request"><p>Cannot restore (a deleted parent class is not selected):</p><ul><logic:iterate id="item" name="noRestore" scope="request"><li><bean:write name="item" property="name" ignore="true"/></li></logic:iterate></ul></logic:notEmpty>
<form method="post" action="<%= request.getContextPath() %>/classadmin/DeleteAndRestore.do">
<logic:present name="classList" scope="request">
<h2>Classes</h2>
<table border="1"><tr><th>id</th><th>name</th></tr>
<logic:iterate id="item" name="classList" scope="request"><tr><td><input type="hidden" name="selectedItems" value="<bean:write name="item" property="id"/>"><bean:write name="item" property="id"/></td><td><bean:write name="item" property="name" ignore="true"/></td></tr></logic:iterate>
</table>
</logic:present>
<button type="submit" name="actionID" value="restore">Restore</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

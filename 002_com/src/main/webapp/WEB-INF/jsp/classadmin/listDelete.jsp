<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Delete classes</title></head>
<body>
<h1>Delete classes</h1>
<html:errors/>
<form method="post" action="<%= request.getContextPath() %>/classadmin/DeleteAndRestore.do">
<logic:present name="classList" scope="request"><ul><logic:iterate id="c" name="classList" scope="request">
<li><label><input type="checkbox" name="selectedItems" value="<bean:write name="c" property="id"/>"> <bean:write name="c" property="name"/></label></li>
</logic:iterate></ul></logic:present>
<button type="submit" name="actionID" value="delete">Delete</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

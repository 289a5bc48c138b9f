<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Edit weightings</title></head>
<body>
<h1>Edit weightings</h1>
<html:errors/>
<logic:present name="asgnList" scope="request">
<h2>Assignments</h2>
<table border="1"><tr><th>Assignments</th></tr>
<logic:iterate id="item" name="asgnList" scope="request"><tr><td><bean:write name="item"/></td></tr></logic:iterate>
</table>
</logic:present>
<logic:present name="externalList" scope="request">
<h2>External assignments</h2>
<table border="1"><tr><th>External assignments</th></tr>
<logic:iterate id="item" name="externalList" scope="request"><tr><td><bean:write name="item"/></td></tr></logic:iterate>
</table>
</logic:present>
<form method="post" action="<%= request.getContextPath() %>/gradebook/EditWeightings.do">
<button type="submit" name="edit_weightings_form_ok" value="ok">OK</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

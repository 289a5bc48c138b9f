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
<form method="post" action="<%= request.getContextPath() %>/gradebook/EditWeightings.do">
<p>The weightings add up to 100, or are all 0.</p>
<table border="1" class="weightings"><tr><th>Assignment</th><th>Total points</th><th>Weighting</th></tr>
<logic:present name="asgnList" scope="request">
<logic:iterate id="asgn" name="asgnList" scope="request" type="gateway.Assignment">
<% long id = asgn.getAssignmentDTO().getId(); %>
<tr><td><bean:write name="asgn" property="name"/></td>
<td><input type="text" name="total-<%= id %>" value="<bean:write name="asgn" property="total"/>"></td>
<td><input type="text" name="weighting-<%= id %>" value="<bean:write name="asgn" property="weighting"/>"></td></tr>
</logic:iterate>
</logic:present>
<logic:present name="externalList" scope="request">
<logic:iterate id="ext" name="externalList" scope="request" type="com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO">
<tr><td><bean:write name="ext" property="name"/></td><td><bean:write name="ext" property="totalPoints"/></td>
<td><input type="text" name="weighting-E<%= ext.getId() %>" value="<bean:write name="ext" property="weighting"/>"></td></tr>
</logic:iterate>
</logic:present>
</table>
<button type="submit" name="edit_weightings_form_ok" value="ok">OK</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

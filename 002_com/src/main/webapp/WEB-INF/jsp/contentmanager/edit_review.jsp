<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Assignment: review and finish</title></head>
<body>
<h1>Assignment: review and finish</h1>
<html:errors/>
<logic:present name="assignment" scope="session"><p>Assignment: <bean:write name="assignment" scope="session" ignore="true"/></p></logic:present>
<logic:present name="assignmentGroups" scope="request">
<h2>Question groups</h2>
<table border="1"><tr><th>Question groups</th></tr>
<logic:iterate id="item" name="assignmentGroups" scope="request"><tr><td><bean:write name="item"/></td></tr></logic:iterate>
</table>
</logic:present>
<logic:present name="questionTopics" scope="request">
<h2>Topics</h2>
<table border="1"><tr><th>Topics</th></tr>
<logic:iterate id="item" name="questionTopics" scope="request"><tr><td><bean:write name="item"/></td></tr></logic:iterate>
</table>
</logic:present>
<logic:present name="policyRestrictions" scope="request"><p>Restrictions: <bean:write name="policyRestrictions" scope="request" ignore="true"/></p></logic:present>
<logic:present name="assignmentSummary" scope="request"><p>Summary: <bean:write name="assignmentSummary" scope="request" ignore="true"/></p></logic:present>
<form method="post" action="<%= request.getContextPath() %>/contentmanager/AssignmentEdit.do">
<p><label>name <input type="text" name="name"></label></p>
<input type="hidden" name="tab" value="">
<button type="submit" name="forward" value="next">Next</button>
<button type="submit" name="forward" value="finish">Finish</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

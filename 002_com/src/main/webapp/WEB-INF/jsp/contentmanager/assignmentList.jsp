<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Assignments</title></head>
<body>
<h1>Assignments</h1>
<html:errors/>
<logic:present name="assignmentList" scope="request">
<h2>Assignments</h2>
<table border="1"><tr><th>Assignments</th></tr>
<logic:iterate id="item" name="assignmentList" scope="request"><tr><td><bean:write name="item"/></td></tr></logic:iterate>
</table>
</logic:present>
<logic:present name="assignmentIndexes" scope="request"><p>Order: <bean:write name="assignmentIndexes" scope="request" ignore="true"/></p></logic:present>
<logic:present name="showSynchronize" scope="request"><p>Synchronize: <bean:write name="showSynchronize" scope="request" ignore="true"/></p></logic:present>
<form method="post" action="<%= request.getContextPath() %>/contentmanager/AssignmentList.do">
<p><label>assignmentId <input type="text" name="assignmentId"></label></p>
<button type="submit" name="actionID" value="addAssignment">addAssignment</button>
<button type="submit" name="actionID" value="editAssignment">editAssignment</button>
<button type="submit" name="actionID" value="copyAssignment">copyAssignment</button>
<button type="submit" name="actionID" value="toggleAssignmentVisibility">toggleAssignmentVisibility</button>
<button type="submit" name="actionID" value="deleteAssignment">deleteAssignment</button>
<button type="submit" name="actionID" value="printAssignment">printAssignment</button>
<button type="submit" name="actionID" value="moveAssignment">moveAssignment</button>
<button type="submit" name="actionID" value="synchronizeAssignments">synchronizeAssignments</button>
<button type="submit" name="actionID" value="showAssignmentSummary">showAssignmentSummary</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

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
<logic:present name="popupAlert" scope="request"><p class="alert"><bean:write name="popupAlert" scope="request"/></p></logic:present>
<logic:present name="popupConfirm" scope="request">
<form method="post" action="<%= request.getContextPath() %>/contentmanager/AssignmentList.do">
<%-- the action escapes quotes for a script dialog; the page shows the text itself --%>
<p class="confirm"><%= org.apache.struts.util.ResponseUtils.filter(((String) request.getAttribute("popupConfirm")).replace("\\\"", "\"")) %></p>
<input type="hidden" name="assignmentId" value="<%= request.getParameter("assignmentId") %>">
<input type="hidden" name="actionConfirmed" value="true">
<button type="submit" name="actionID" value="deleteAssignment">Delete</button>
<button type="submit" name="actionID" value="showAssignments">Cancel</button>
</form>
</logic:present>
<logic:present name="assignmentList" scope="request">
<table border="1"><tr><th>#</th><th>Name</th><th>Kind</th><th>Start</th><th>End</th><th>Last saved</th><th>Total</th><th>Visible</th><th>Owner</th><th></th></tr>
<logic:iterate id="item" name="assignmentList" scope="request" indexId="row"><tr class="assignment" id="assignment<bean:write name="item" property="assignmentId"/>">
<td><%= row %></td><td class="name"><bean:write name="item" property="name"/></td><td><bean:write name="item" property="mode"/></td>
<td><bean:write name="item" property="start"/></td><td><bean:write name="item" property="end"/></td>
<td><bean:write name="item" property="lastSaved"/></td><td><bean:write name="item" property="total" ignore="true"/></td>
<td class="visible"><bean:write name="item" property="visible"/></td><td><bean:write name="item" property="ownerName"/></td>
<td><form method="post" action="<%= request.getContextPath() %>/contentmanager/AssignmentList.do">
<input type="hidden" name="assignmentId" value="<bean:write name="item" property="assignmentId"/>">
<button type="submit" name="actionID" value="editAssignment">Edit</button>
<button type="submit" name="actionID" value="copyAssignment">Copy</button>
<button type="submit" name="actionID" value="toggleAssignmentVisibility">Show/hide</button>
<button type="submit" name="actionID" value="deleteAssignment">Delete</button>
<button type="submit" name="actionID" value="printAssignment">Print</button>
<button type="submit" name="actionID" value="showAssignmentSummary">Summary</button>
</form></td></tr></logic:iterate>
</table>
<form method="post" action="<%= request.getContextPath() %>/contentmanager/AssignmentList.do">
<p><label>Move from row <input type="text" name="moveFrom" size="3"></label> <label>to row <input type="text" name="moveTo" size="3"></label>
<button type="submit" name="actionID" value="moveAssignment">Move</button></p>
</form>
</logic:present>
<form method="post" action="<%= request.getContextPath() %>/contentmanager/AssignmentList.do">
<button type="submit" name="actionID" value="addAssignment">New assignment</button>
<logic:present name="showSynchronize" scope="request"><button type="submit" name="actionID" value="synchronizeAssignments">Synchronize</button></logic:present>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

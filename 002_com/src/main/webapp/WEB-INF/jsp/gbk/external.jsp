<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%@ page import="java.util.HashMap,java.util.Map,com.tallezo.mapleta.session.Context,com.tallezo.mapleta.session.Role,com.tallezo.mapleta.persistence.factory.ServiceFactory,com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO,com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO,com.tallezo.mapleta.pm.dto.UserDTO,org.apache.commons.lang.StringEscapeUtils" %>
<%
// the external assignments of the current class; ?id=N opens one of them for editing
Context gbkCtx = Context.getContext(session);
long gbkCid = gbkCtx.getCid();
ExternalAssignmentDTO gbkEdit = null;
Map<Long, ExternalTestRecordDTO> gbkRecords = new HashMap<Long, ExternalTestRecordDTO>();
String gbkId = request.getParameter("id");
if (gbkId != null && request.getAttribute("AddExternalForm") == null) {
    try {
        gbkEdit = ServiceFactory.externalAssignmentService().findByID(Long.valueOf(gbkId));
    } catch (NumberFormatException e) {
        gbkEdit = null;
    }
    if (gbkEdit != null && gbkEdit.getClassId() != gbkCid) {
        gbkEdit = null;
    }
    if (gbkEdit != null) {
        for (ExternalTestRecordDTO tr : ServiceFactory.externalTestRecordService().getRecordsByAssignment(gbkEdit.getId(), gbkCid)) {
            gbkRecords.put(Long.valueOf(tr.getUserId()), tr);
        }
    }
}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>External grades</title></head>
<body>
<h1>External grades</h1>
<html:errors/>
<table border="1" id="externals">
<tr><th>Name</th><th>Total points</th><th></th></tr>
<% for (ExternalAssignmentDTO ext : ServiceFactory.externalAssignmentService().findByClass(gbkCid)) { %>
<tr><td><a href="<%= request.getContextPath() %>/gbk/External.do?id=<%= ext.getId() %>"><%= StringEscapeUtils.escapeHtml(String.valueOf(ext.getName())) %></a></td><td><%= ext.getTotalPoints() %></td>
<td><form method="post" action="<%= request.getContextPath() %>/gbk/DeleteExternal.do"><input type="hidden" name="id" value="<%= ext.getId() %>"><button type="submit">Delete</button></form></td></tr>
<% } %>
</table>
<h2><%= gbkEdit == null ? "New external assignment" : "Edit external assignment" %></h2>
<form method="post" action="<%= request.getContextPath() %>/gbk/AddExternal.do">
<input type="hidden" name="id" value="<%= gbkEdit == null ? 0 : gbkEdit.getId() %>">
<p><label>name <input type="text" name="name" value="<%= gbkEdit == null ? "" : StringEscapeUtils.escapeHtml(gbkEdit.getName()) %>"></label></p>
<p><label>totalPoints <input type="text" name="totalPoints" value="<%= gbkEdit == null ? "" : String.valueOf(gbkEdit.getTotalPoints()) %>"></label></p>
<p><label>passingScore <input type="text" name="passingScore" value="<%= gbkRecords.isEmpty() ? "0" : String.valueOf(gbkRecords.values().iterator().next().getPassingScore()) %>"></label></p>
<table border="1" id="scores">
<tr><th>Student</th><th>Score</th></tr>
<% for (UserDTO u : ServiceFactory.profileService().findUsersByRole(gbkCid, (short) Role.STUDENT.getRoleOrdinal())) {
       ExternalTestRecordDTO tr = gbkRecords.get(Long.valueOf(u.getId())); %>
<tr><td><%= StringEscapeUtils.escapeHtml(u.getUid()) %></td>
<td><input type="hidden" name="users" value="<%= u.getId() %>"><input type="hidden" name="trIds" value="<%= tr == null ? 0 : tr.getId() %>"><input type="hidden" name="comments" value="<%= tr == null || tr.getComment() == null ? "" : StringEscapeUtils.escapeHtml(tr.getComment()) %>">
<input type="text" name="scores" value="<%= tr == null ? "" : String.valueOf(tr.getScore()) %>"></td></tr>
<% } %>
</table>
<button type="submit" name="add_external" value="add">Save</button>
</form>
<h2>Import grades from a CSV file</h2>
<p>First row: a heading, then the assignment names; second row: their total points; third row: their passing
scores; then a row per student: the login, then the scores.</p>
<form method="post" action="<%= request.getContextPath() %>/gbk/ParseCSV.do" enctype="multipart/form-data">
<p><label>file <input type="file" name="file"></label></p>
<p><label><input type="checkbox" name="existingExternal" value="1"> keep existing external assignments</label></p>
<%-- the logins of the file are looked up among the class members of this role --%>
<input type="hidden" name="uniqueIdentifier" value="<%= Role.STUDENT.getRoleOrdinal() %>">
<button type="submit" name="upload" value="upload">Upload CSV</button>
</form>
<p><a href="<%= request.getContextPath() %>/gbk/SearchGrades.do?reset.panel=true">Class grades</a></p>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

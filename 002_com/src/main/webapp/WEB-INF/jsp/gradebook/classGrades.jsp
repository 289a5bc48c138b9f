<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Class grades</title></head>
<body>
<h1>Class grades</h1>
<html:errors/>
<bean:define id="vsf" name="viewSearchForm" scope="session" type="com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm"/>
<tiles:insert definition="gradebook.tableDisplay" flush="false"></tiles:insert>
<%-- the export and the search take their columns from the request's assignments (the form's reset() empties them, and
     the table's sort and page links do not send them), so both send the shown columns, which the table above has just set --%>
<bean:define id="shown" name="gradebook.basicGradebookRecordsCache" scope="session" type="com.tallezo.mapleta.gradebook.logic.GradebookRequestedRecords"/>
<% java.util.List<Long> shownIds = new java.util.ArrayList<Long>(); // the external columns' ids negated
   for (com.tallezo.mapleta.gradebook.logic.ColumnNameBean col : shown.getTaColumnDescriptors()) shownIds.add(col.getAssignmentId());
   for (com.tallezo.mapleta.gradebook.logic.ColumnNameBean col : shown.getExternalColumnDescriptors()) shownIds.add(-col.getAssignmentId()); %>
<logic:present name="GradeExportVisible" scope="request"><p><logic:equal name="GradeExportEnabled" scope="request" value="true"><a href="<%= request.getContextPath() %>/gradebook/BasicGradebookDisplay.do?gradeexport=y<% for (Long id : shownIds) { %>&amp;assignmentSelection=<%= id %><% } %>">Export to the LMS</a></logic:equal>
<logic:notEqual name="GradeExportEnabled" scope="request" value="true">Export to the LMS (finished records only)</logic:notEqual></p></logic:present>
<logic:present name="GradeExportResult" scope="request"><p>Export result: <bean:write name="GradeExportResult" scope="request"/></p></logic:present>
<form method="get" action="<%= request.getContextPath() %>/gradebook/BasicGradebookDisplay.do">
<% for (Long id : shownIds) { %><input type="hidden" name="assignmentSelection" value="<%= id %>"><% } %>
<input type="hidden" name="showStudents" value="true">
<label>Search <input type="text" name="userFilterText" value="<bean:write name="vsf" property="userFilterText"/>"></label>
<label>Records <select name="resultType"><option value="0">best</option><option value="1">average</option><option value="2">last</option><option value="3">all attempts</option></select></label>
<label>Status <select name="active"><option value="1">completed</option><option value="0">in progress</option><option value="2">review</option><option value="3">any</option></select></label>
<button type="submit">Search</button>
</form>
<p><a href="<%= request.getContextPath() %>/gradebook/ExportGrades.do?page=1&amp;pagesize=0">Export CSV</a>
| <a href="<%= request.getContextPath() %>/gradebook/EditWeightings.do">Edit weightings</a></p>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

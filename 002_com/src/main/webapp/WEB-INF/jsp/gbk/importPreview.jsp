<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Import grades: preview</title></head>
<body>
<h1>Import grades: preview</h1>
<html:errors/>
<% String gbkRefresh = "ImportPreview.do"; String gbkView = null; %>
<%@ include file="gradesTable.jspf" %>
<%
Object gbkImport = session.getAttribute("gradesTable");
if (gbkImport instanceof com.tallezo.mapleta.gbk.view.gradeTable.ExternalGradeTable) {
    com.tallezo.mapleta.gbk.view.gradeTable.ExternalGradeTable gbkExt = (com.tallezo.mapleta.gbk.view.gradeTable.ExternalGradeTable) gbkImport;
    for (String[] line : gbkExt.getUnregisteredUsers()) { %>
<p class="unregistered">Not in the class: <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(line.length > 0 ? line[0] : "") %></p>
<%  }
    for (String[] line : gbkExt.getMalformedLines()) { %>
<p class="malformed">Line not read: <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(java.util.Arrays.toString(line)) %></p>
<%  }
} %>
<form method="post" action="<%= request.getContextPath() %>/gbk/ImportCSV.do">
<button type="submit" name="import" value="import">Import</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

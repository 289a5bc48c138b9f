<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Gradebook: class</title></head>
<body>
<h1>Gradebook: class</h1>
<html:errors/>
<tiles:insert definition="gbk.classChooser" flush="false"></tiles:insert>
<% String gbkRefresh = "RefreshClassTable.do"; String gbkView = ""; %>
<%@ include file="gradesTable.jspf" %>
<logic:present name="GradeExportVisible" scope="request">
<p><logic:equal name="GradeExportEnabled" scope="request" value="true"><a href="<%= request.getContextPath() %>/gbk/RefreshClassTable.do?export=cms">Push grades to the LMS</a></logic:equal>
<logic:notEqual name="GradeExportEnabled" scope="request" value="true">Push grades to the LMS (finished records only)</logic:notEqual></p>
</logic:present>
<logic:present name="GradeExportResult" scope="request"><p id="exportResult"><bean:write name="GradeExportResult" scope="request"/></p></logic:present>
<p><a href="<%= request.getContextPath() %>/gbk/RefreshClassTable.do?export=csv">CSV</a> | <a href="<%= request.getContextPath() %>/gbk/SearchGrades.do?view=list">Students</a> | <a href="<%= request.getContextPath() %>/gbk/External.do">External grades</a></p>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

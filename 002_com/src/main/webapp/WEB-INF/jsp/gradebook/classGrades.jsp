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
<logic:present name="GradeExportVisible" scope="request"><p>Export: <bean:write name="GradeExportVisible" scope="request" ignore="true"/></p></logic:present>
<tiles:insert definition="gradebook.tableDisplay" flush="false"></tiles:insert>
<p><a href="<%= request.getContextPath() %>/gradebook/BasicGradebookDisplay.do?gradeexport=true">Export</a></p>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Gradebook: students</title></head>
<body>
<h1>Gradebook: students</h1>
<html:errors/>
<logic:present name="gradesTable" scope="session"><p>Students: <bean:write name="gradesTable" scope="session" ignore="true"/></p></logic:present>
<logic:present name="csvFile" scope="request"><p>CSV file: <bean:write name="csvFile" scope="request" ignore="true"/></p></logic:present>
<p><a href="<%= request.getContextPath() %>/gbk/RefreshTable.do?export=csv">CSV</a> | <a href="<%= request.getContextPath() %>/gbk/SearchGrades.do?view=list">Students</a> | <a href="<%= request.getContextPath() %>/gbk/AddExternal.do">External grades</a></p>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

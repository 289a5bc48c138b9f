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
<logic:present name="gradesTable" scope="session"><p>Grades: <bean:write name="gradesTable" scope="session" ignore="true"/></p></logic:present>
<form method="post" action="<%= request.getContextPath() %>/gbk/ImportCSV.do">
<button type="submit" name="import" value="import">Import</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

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
<% String gbkRefresh = "RefreshList.do"; String gbkView = "view=list&amp;"; %>
<%@ include file="gradesTable.jspf" %>
<p><a href="<%= request.getContextPath() %>/gbk/RefreshList.do?export=csv">CSV</a> | <a href="<%= request.getContextPath() %>/gbk/SearchGrades.do">Class</a> | <a href="<%= request.getContextPath() %>/gbk/External.do">External grades</a></p>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

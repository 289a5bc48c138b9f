<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>External grades</title></head>
<body>
<h1>External grades</h1>
<html:errors/>
<logic:present name="AddExternalForm" scope="request"><p>External assignment: <bean:write name="AddExternalForm" scope="request" ignore="true"/></p></logic:present>
<form method="post" action="<%= request.getContextPath() %>/gbk/AddExternal.do">
<p><label>name <input type="text" name="name"></label></p>
<p><label>totalPoints <input type="text" name="totalPoints"></label></p>
<button type="submit" name="add_external" value="add">Add</button>
</form>
<form method="post" action="<%= request.getContextPath() %>/gbk/ParseCSV.do" enctype="multipart/form-data">
<p><label>theFile <input type="file" name="theFile"></label></p>
<button type="submit" name="upload" value="upload">Upload CSV</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

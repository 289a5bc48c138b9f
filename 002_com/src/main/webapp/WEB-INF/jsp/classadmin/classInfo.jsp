<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Class</title></head>
<body>
<h1>Class</h1>
<html:errors/>
<logic:present name="InfoForm" scope="request"><p>Class: <bean:write name="InfoForm" scope="request" ignore="true"/></p></logic:present>
<form method="post" action="<%= request.getContextPath() %>/classadmin/SaveClass.do">
<p><label>name <input type="text" name="name"></label></p>
<p><label>classId <input type="text" name="classId"></label></p>
<button type="submit" name="save" value="save">Save</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

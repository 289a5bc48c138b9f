<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Delete or restore classes</title></head>
<body>
<h1>Delete or restore classes</h1>
<html:errors/>
<form method="post" action="<%= request.getContextPath() %>/classadmin/DeleteAndRestore.do">
<p><label>classid <input type="text" name="classid"></label></p>
<button type="submit" name="actionID" value="delete">Delete</button>
<button type="submit" name="actionID" value="restore">Restore</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Add field mapping</title></head>
<body>
<h1>Add field mapping</h1>
<html:errors/>
<form method="post" action="<%= request.getContextPath() %>/systemadmin/AddFieldMapping.do">
<p><label>LMS parameter <input type="text" name="externalParameter" value=""></label></p>
<p><label>Profile field <select name="userProfileField">
<logic:present name="userProfileFieldList" scope="request"><logic:iterate id="item" name="userProfileFieldList" scope="request"><option><bean:write name="item"/></option></logic:iterate></logic:present>
<logic:notPresent name="userProfileFieldList" scope="request"><option>USER_NAME</option><option>STUDENT_ID</option><option>EMAIL</option></logic:notPresent>
</select></label></p>
<p><label>Priority <input type="text" name="priority" value="0"></label></p>
<button type="submit" name="actionType" value="save">Save</button>
<button type="submit" name="actionType" value="cancel">Cancel</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

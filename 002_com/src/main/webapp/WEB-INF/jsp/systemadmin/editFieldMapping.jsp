<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Edit field mapping</title></head>
<body>
<h1>Edit field mapping</h1>
<html:errors/>
<logic:present name="fieldMapping" scope="request"><p>Current: <bean:write name="fieldMapping" property="externalParameter"/> = <bean:write name="fieldMapping" property="userProfileField"/></p></logic:present>
<form method="post" action="<%= request.getContextPath() %>/systemadmin/EditFieldMapping.do">
<input type="hidden" name="fieldMappingId" value="<bean:write name="fieldMapping" property="id" ignore="true"/>">
<p><label>LMS parameter <input type="text" name="externalParameter" value="<bean:write name="fieldMapping" property="externalParameter" ignore="true"/>"></label></p>
<p><label>Profile field <select name="userProfileField">
<logic:present name="userProfileFieldList" scope="request"><logic:iterate id="item" name="userProfileFieldList" scope="request"><option><bean:write name="item"/></option></logic:iterate></logic:present>
<logic:notPresent name="userProfileFieldList" scope="request"><option>USER_NAME</option><option>STUDENT_ID</option><option>EMAIL</option></logic:notPresent>
</select></label></p>
<p><label>Priority <input type="text" name="priority" value="<bean:write name="fieldMapping" property="priority" ignore="true"/>"></label></p>
<button type="submit" name="actionType" value="save">Save</button>
<button type="submit" name="actionType" value="cancel">Cancel</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

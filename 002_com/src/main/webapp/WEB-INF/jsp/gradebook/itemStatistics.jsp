<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Item statistics</title></head>
<body>
<h1>Item statistics</h1>
<html:errors/>
<logic:present name="dataList" scope="request">
<h2>Statistics</h2>
<table border="1"><tr><th>Statistics</th></tr>
<logic:iterate id="item" name="dataList" scope="request"><tr><td><bean:write name="item"/></td></tr></logic:iterate>
</table>
</logic:present>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

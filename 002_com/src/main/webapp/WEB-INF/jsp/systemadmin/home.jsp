<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>System administration</title></head>
<body>
<h1>System administration</h1>
<html:errors/>
<tiles:insert definition="systemadmin.status" flush="false"></tiles:insert>
<ul>
<li><a href="<%= request.getContextPath() %>/systemadmin/FieldMapping.do">LTI field mappings</a></li>
<li><a href="<%= request.getContextPath() %>/systemadmin/RoleMapping.do">LTI role mappings</a></li>
<li><a href="<%= request.getContextPath() %>/systemadmin/SharedSecret.do">Consumer keys and secrets</a></li>
<li><a href="<%= request.getContextPath() %>/systemadmin/EmailTest.do">Mail test</a></li>
</ul>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

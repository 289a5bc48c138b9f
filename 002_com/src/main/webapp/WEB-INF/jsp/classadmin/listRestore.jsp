<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Restore classes</title></head>
<body>
<h1>Restore classes</h1>
<html:errors/>
<ul><logic:present name="classList" scope="request"><logic:iterate id="c" name="classList" scope="request">
<li><a href="<%= request.getContextPath() %>/classadmin/ConfirmClassesToRestore.do?classid=<bean:write name="c" property="id"/>"><bean:write name="c" property="name"/></a></li>
</logic:iterate></logic:present></ul>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

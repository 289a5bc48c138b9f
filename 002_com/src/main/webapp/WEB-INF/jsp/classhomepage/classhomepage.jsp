<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Class homepage</title></head>
<body>
<h1>Class homepage</h1>
<html:errors/>
<logic:present name="className" scope="request"><p>Class: <bean:write name="className" scope="request" ignore="true"/></p></logic:present>
<logic:present name="homepage" scope="request"><jsp:include page="${homepage}"/></logic:present>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

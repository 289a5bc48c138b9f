<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Gradebook: question</title></head>
<body>
<h1>Gradebook: question</h1>
<html:errors/>
<tiles:insert definition="gbk.assignmentDetails" flush="false"></tiles:insert>
<tiles:insert definition="gbk.instructorDetails" flush="false"></tiles:insert>
<logic:present name="questionTable" scope="session"><p>Questions: <bean:write name="questionTable" scope="session" ignore="true"/></p></logic:present>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

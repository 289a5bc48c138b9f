<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Question bank</title></head>
<body>
<h1>Question bank</h1>
<html:errors/>
<logic:present name="display message" scope="request"><p>Message: <bean:write name="display message" scope="request" ignore="true"/></p></logic:present>
<logic:present name="question.bank.name" scope="session"><p>Question bank: <bean:write name="question.bank.name" scope="session" ignore="true"/></p></logic:present>
<p><a href="<%= request.getContextPath() %>/qbeditor/UidDownload.do?actionID=download">Download questions.qu</a></p>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

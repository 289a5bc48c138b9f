<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Installing the question bank</title></head>
<body>
<h1>Installing the question bank</h1>
<html:errors/>
<meta http-equiv="refresh" content="2;url=<%= request.getContextPath() %>/qbeditor/QBInstallAction.do">
<logic:present name="QBInstallActionForm" scope="session">
<p>Question bank: <bean:write name="QBInstallActionForm" scope="session" property="questionBankName" ignore="true"/></p>
<p>Topic <bean:write name="QBInstallActionForm" scope="session" property="topicIndex"/> of <bean:write name="QBInstallActionForm" scope="session" property="numTopicsInQB"/>, question <bean:write name="QBInstallActionForm" scope="session" property="questionInTopicIndex"/> of <bean:write name="QBInstallActionForm" scope="session" property="numQuestionsInTopic"/> (<bean:write name="QBInstallActionForm" scope="session" property="questionIndex"/> in all)</p>
</logic:present>
<p><a href="<%= request.getContextPath() %>/qbeditor/QBInstallAction.do">Refresh</a></p>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Add to question groups</title></head>
<body>
<h1>Add to question groups</h1>
<html:errors/>
<form method="post" action="<%= request.getContextPath() %>/qbeditor/ModifyQuestionGroups.do">
<logic:present name="questions" scope="request">
<h2>Questions</h2>
<table border="1"><tr><th>id</th><th>name</th></tr>
<logic:iterate id="item" name="questions" scope="request"><tr><td><bean:write name="item" property="id" ignore="true"/><input type="hidden" name="questions" value="<bean:write name="item" property="id" ignore="true"/>"></td><td><bean:write name="item" property="name" ignore="true"/></td></tr></logic:iterate>
</table>
</logic:present>
<logic:present name="groups" scope="request">
<h2>Groups</h2>
<table border="1"><tr><th>id</th><th>name</th></tr>
<logic:iterate id="item" name="groups" scope="request" type="com.tallezo.mapleta.qbeditor.repository.QuestionGroups.QuestionGroupManager.GroupWrapper"><tr><td><input type="checkbox" name="groups" value="<%= item.getId() %>"<%= ((java.util.Set) request.getAttribute("checked")).contains(item.getId()) ? " checked" : "" %>> <%= item.getId() %></td><td style="padding-left: <%= item.getNumAncestors() * 2 %>em"><bean:write name="item" property="name" ignore="true"/></td></tr></logic:iterate>
</table>
</logic:present>
<button type="submit" name="save" value="true">Add to the checked groups</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Print assignment</title></head>
<body>
<h1>Print assignment</h1>
<html:errors/>
<logic:present name="sheet2print" scope="session">
<h2><bean:write name="sheet2print" property="assignment.name" scope="session"/></h2>
<% gateway.AnswerSheet sheet = (gateway.AnswerSheet) session.getAttribute("sheet2print");
   for (int i = 0; i < sheet.getSize(); i++) { %>
<div class="question"><h3>Question <%= i + 1 %></h3><%= sheet.getQuestionInHTML(i, request) %></div>
<% } %>
</logic:present>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

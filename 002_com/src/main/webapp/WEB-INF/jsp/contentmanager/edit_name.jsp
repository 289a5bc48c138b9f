<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Assignment: name</title></head>
<body>
<h1>Assignment: name</h1>
<%@ include file="edit_messages.jspf" %>
<html:form action="/AssignmentEdit">
<%@ include file="edit_tabs.jspf" %>
<p><label>Name <html:text property="name" size="50"/></label></p>
<p><label>Kind <html:select property="mode"><html:options collection="assignmentModes" property="value" labelProperty="label"/></html:select></label></p>
<% if (shownTab == 5) { %>
<p><label>Total points <html:text property="total" size="6"/></label>
<label>Weighting <html:text property="weighting" size="6"/></label></p>
<% } %>
</html:form>
</body>
</html>

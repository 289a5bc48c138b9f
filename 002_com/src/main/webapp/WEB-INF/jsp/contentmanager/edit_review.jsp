<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Assignment: review and finish</title></head>
<body>
<h1>Assignment: review and finish</h1>
<%@ include file="edit_messages.jspf" %>
<html:form action="/AssignmentEdit">
<%@ include file="edit_tabs.jspf" %>
<logic:present name="assignmentSummary" scope="request">
<table border="1"><logic:iterate id="row" name="assignmentSummary" scope="request"><tr><th><bean:write name="row" property="label"/></th><td><bean:write name="row" property="value"/></td></tr></logic:iterate></table>
</logic:present>
<p><button type="submit" name="actionID" value="ReviewAndFinish">Save</button> <button type="submit" name="actionID" value="ReviewAndCancel">Cancel</button></p>
</html:form>
</body>
</html>

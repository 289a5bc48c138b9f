<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LTI launch</title></head>
<body>
<h1>LTI launch</h1>
<html:errors/>
<logic:present name="errorMessage" scope="request"><p>Message: <bean:write name="errorMessage" scope="request" ignore="true"/></p></logic:present>
<logic:present name="lastClass" scope="request"><p>Last class: <bean:write name="lastClass" scope="request" ignore="true"/></p></logic:present>
<logic:present name="canPushbackGrade" scope="request"><p>Grades pushed back: <bean:write name="canPushbackGrade" scope="request" ignore="true"/></p></logic:present>
<logic:present name="classList" scope="request">
<h2>Classes</h2>
<table border="1"><tr><th>id</th><th>name</th></tr>
<logic:iterate id="item" name="classList" scope="request"><tr><td><bean:write name="item" property="key"/></td><td><bean:write name="item" property="value"/></td></tr></logic:iterate>
</table>
</logic:present>
<logic:present name="selectedAssignment" scope="request"><p>Assignment: <bean:write name="selectedAssignment" scope="request" ignore="true"/></p></logic:present>
<%-- the ids are chosen from the request's classList (lastClass preselected); a field left out posts no value and stays -1 --%>
<% java.util.Map classes = (java.util.Map) request.getAttribute("classList"); Object last = request.getAttribute("lastClass"); Object asgn = request.getAttribute("selectedAssignment"); %>
<form method="post" action="<%= request.getContextPath() %>/classadmin/ltimapping.do">
<% if (classes != null && !classes.isEmpty()) { %>
<p><label>Class <select name="classId"><% for (Object k : classes.keySet()) { %><option value="<%= k %>"<%= k.equals(String.valueOf(last)) ? " selected" : "" %>><%= org.apache.struts.util.ResponseUtils.filter(String.valueOf(classes.get(k))) %></option><% } %></select></label>
<button type="submit" name="ClassHomeMapping" value="ClassHomeMapping">ClassHomeMapping</button></p>
<% } %>
<button type="submit" name="SystemHomeMapping" value="SystemHomeMapping">SystemHomeMapping</button>
<button type="submit" name="NewClass" value="NewClass">NewClass</button>
</form>
<% if (classes != null && !classes.isEmpty()) { %>
<form method="post" action="<%= request.getContextPath() %>/classadmin/ltimapping.do">
<p><label>Class <select name="assignmentClassId"><% for (Object k : classes.keySet()) { %><option value="<%= k %>"<%= k.equals(String.valueOf(last)) ? " selected" : "" %>><%= org.apache.struts.util.ResponseUtils.filter(String.valueOf(classes.get(k))) %></option><% } %></select></label>
<label>assignmentId <input type="text" name="assignmentId" value="<%= asgn == null ? "-1" : asgn %>"></label></p>
<button type="submit" name="AssignmentMapping" value="AssignmentMapping">AssignmentMapping</button>
<button type="submit" name="NewAssignment" value="NewAssignment">NewAssignment</button>
<button type="submit" name="NewLesson" value="NewLesson">NewLesson</button>
<button type="submit" name="ImportContent" value="ImportContent">ImportContent</button>
</form>
<% } %>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

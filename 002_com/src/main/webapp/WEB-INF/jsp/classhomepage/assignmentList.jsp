<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: assignments of the class (AssignmentList puts "assignments") --%>
<tiles:useAttribute id="assignments" name="assignments" classname="java.util.List" ignore="true"/>
<h2>Assignments</h2>
<table border="1">
<tr><th>Name</th><th>Availability</th><th>Mode</th><th>Total</th></tr>
<logic:present name="assignments"><logic:iterate id="a" name="assignments">
<tr>
<td><logic:equal name="a" property="current" value="true"><a href="<%= request.getContextPath() %>/modules/test.Test?testId=<bean:write name="a" property="testId"/>"><bean:write name="a" property="name"/></a></logic:equal><logic:notEqual name="a" property="current" value="true"><bean:write name="a" property="name"/></logic:notEqual></td>
<td><bean:write name="a" property="availability"/></td>
<td><bean:write name="a" property="modeDescription" ignore="true"/></td>
<td><bean:write name="a" property="total" ignore="true"/></td>
</tr>
</logic:iterate></logic:present>
</table>

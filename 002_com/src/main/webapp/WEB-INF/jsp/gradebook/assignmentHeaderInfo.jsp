<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: assignment header (PopulateAssignmentHeaderInfo) --%>
<tiles:useAttribute id="trDataList" name="trDataList" ignore="true"/>
<logic:present name="trDataList">
<h2>Records</h2>
<table border="1" class="records">
<tr><th>Assignment</th><th>Start</th><th>End</th><th>Grade</th><th>Fully graded</th></tr>
<logic:iterate id="item" name="trDataList">
<tr><td><bean:write name="item" property="assignment"/></td><td><bean:write name="item" property="start"/></td>
<td><bean:write name="item" property="end"/></td><td><bean:write name="item" property="grade"/></td>
<td><bean:write name="item" property="fullyGraded"/></td></tr>
</logic:iterate>
</table>
</logic:present>
<tiles:useAttribute id="role" name="role" ignore="true"/>
<logic:present name="role"><p>Role: <bean:write name="role"/></p></logic:present>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: assignment statistics (PopulateAssignmentStatsInfo) --%>
<tiles:useAttribute id="tableColumnNameList" name="tableColumnNameList" ignore="true"/>
<logic:present name="tableColumnNameList">
<tiles:useAttribute id="tableDataList" name="tableDataList" ignore="true"/>
<logic:present name="tableDataList">
<%-- one row per measure ("name"), one cell per column's property: a score, a count or the total --%>
<table border="1" class="assignmentStats">
<tr><th></th><logic:iterate id="col" name="tableColumnNameList"><th><bean:write name="col" property="title"/></th></logic:iterate></tr>
<logic:iterate id="row" name="tableDataList" type="org.apache.commons.beanutils.DynaBean">
<tr><td><%= row.get("name") == null ? "" : row.get("name") %></td>
<logic:iterate id="col" name="tableColumnNameList" type="com.tallezo.mapleta.gradebook.logic.ColumnNameBean">
<%
Object cell = row.get(col.getPropertyName());
if (cell instanceof com.tallezo.mapleta.gradebook.logic.data.DataWrapper) {
    cell = ((com.tallezo.mapleta.gradebook.logic.data.DataWrapper) cell).getScore();
}
pageContext.setAttribute("cell", cell == null ? "" : cell);
%>
<td><bean:write name="cell" format="0.##"/></td>
</logic:iterate>
</tr>
</logic:iterate>
</table>
</logic:present>
</logic:present>

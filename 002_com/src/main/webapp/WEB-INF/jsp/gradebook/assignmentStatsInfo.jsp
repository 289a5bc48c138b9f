<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: assignment statistics (PopulateAssignmentStatsInfo) --%>
<tiles:useAttribute id="tableColumnNameList" name="tableColumnNameList" ignore="true"/>
<logic:present name="tableColumnNameList">
<h2>Columns</h2>
<ul>
<logic:iterate id="item" name="tableColumnNameList"><li><bean:write name="item"/></li></logic:iterate>
</ul>
</logic:present>
<tiles:useAttribute id="tableDataList" name="tableDataList" ignore="true"/>
<logic:present name="tableDataList">
<h2>Rows</h2>
<ul>
<logic:iterate id="item" name="tableDataList"><li><bean:write name="item"/></li></logic:iterate>
</ul>
</logic:present>

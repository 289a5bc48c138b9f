<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: assignment header (PopulateAssignmentHeaderInfo) --%>
<tiles:useAttribute id="trDataList" name="trDataList" ignore="true"/>
<logic:present name="trDataList">
<h2>Records</h2>
<ul>
<logic:iterate id="item" name="trDataList"><li><bean:write name="item"/></li></logic:iterate>
</ul>
</logic:present>
<tiles:useAttribute id="role" name="role" ignore="true"/>
<logic:present name="role"><p>Role: <bean:write name="role"/></p></logic:present>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: assignment information (AssignmentInfo) --%>
<tiles:useAttribute id="infoBean" name="infoBean" ignore="true"/>
<logic:present name="infoBean">
<p>Assignment: <bean:write name="infoBean" property="name"/>, total <bean:write name="infoBean" property="total" format="0.##"/></p>
<p>Class average <bean:write name="infoBean" property="classAvg" format="0.##"/>, attempts <bean:write name="infoBean" property="numAttempts"/>,
average attempts <bean:write name="infoBean" property="avgNumAttempts" format="0.##"/>, active <bean:write name="infoBean" property="activeCount"/></p>
</logic:present>
<tiles:useAttribute id="classDTO" name="classDTO" ignore="true"/>
<logic:present name="classDTO"><p>Class: <bean:write name="classDTO" property="name"/></p></logic:present>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: user information (UserInfo) --%>
<tiles:useAttribute id="activeAsgns" name="activeAsgns" ignore="true"/>
<logic:present name="activeAsgns">
<h2>Active assignments</h2>
<ul>
<logic:iterate id="item" name="activeAsgns"><li><bean:write name="item" property="name"/></li></logic:iterate>
</ul>
</logic:present>
<tiles:useAttribute id="completedAsgns" name="completedAsgns" ignore="true"/>
<logic:present name="completedAsgns">
<h2>Completed assignments</h2>
<ul>
<logic:iterate id="item" name="completedAsgns"><li><bean:write name="item" property="name"/></li></logic:iterate>
</ul>
</logic:present>
<tiles:useAttribute id="isActive" name="isActive" ignore="true"/>
<logic:present name="isActive"><p>Active: <bean:write name="isActive"/></p></logic:present>
<tiles:useAttribute id="forceGrade" name="forceGrade" ignore="true"/>
<logic:present name="forceGrade"><p>Force grade: <bean:write name="forceGrade"/></p></logic:present>

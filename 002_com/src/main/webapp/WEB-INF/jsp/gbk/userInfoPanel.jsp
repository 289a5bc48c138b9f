<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: user information (UserInfoPanel) --%>
<tiles:useAttribute id="userInfo" name="userInfo" ignore="true"/>
<logic:present name="userInfo"><p>User: <bean:write name="userInfo"/></p></logic:present>
<tiles:useAttribute id="forceGrade" name="forceGrade" ignore="true"/>
<logic:present name="forceGrade"><p>Force grade: <bean:write name="forceGrade"/></p></logic:present>

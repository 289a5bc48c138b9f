<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: user information (UserInfoPanel) --%>
<tiles:useAttribute id="userInfo" name="userInfo" ignore="true"/>
<logic:present name="userInfo"><p id="user">User: <bean:write name="userInfo" property="givenName"/> <bean:write name="userInfo" property="mi"/> <bean:write name="userInfo" property="sn"/> (<bean:write name="userInfo" property="uid"/>), email <bean:write name="userInfo" property="email"/>, student id <bean:write name="userInfo" property="studentID"/></p>
<p id="records">Completed <bean:write name="userInfo" property="completed"/>, active <bean:write name="userInfo" property="active"/>, to be graded <bean:write name="userInfo" property="reviewed"/>, passed <bean:write name="userInfo" property="passed"/></p></logic:present>
<tiles:useAttribute id="forceGrade" name="forceGrade" ignore="true"/>
<logic:present name="forceGrade"><p>Force grade: <bean:write name="forceGrade"/></p></logic:present>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: question details (InstructorDetails) --%>
<tiles:useAttribute id="asgnDetail" name="asgnDetail" ignore="true"/>
<logic:present name="asgnDetail"><p>Assignment: <bean:write name="asgnDetail" property="asgnName"/>, class <bean:write name="asgnDetail" property="className"/>, started <bean:write name="asgnDetail" property="start"/>, duration <bean:write name="asgnDetail" property="duration"/>, score <bean:write name="asgnDetail" property="score"/> of <bean:write name="asgnDetail" property="score.total"/></p></logic:present>
<tiles:useAttribute id="selectedUser" name="selectedUser" ignore="true"/>
<logic:present name="selectedUser"><p>Student: <bean:write name="selectedUser" property="givenName"/> <bean:write name="selectedUser" property="sn"/> (<bean:write name="selectedUser" property="uid"/>)</p></logic:present>

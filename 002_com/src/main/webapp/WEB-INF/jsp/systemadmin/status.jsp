<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: system status (SystemAdmin) --%>
<tiles:useAttribute id="started" name="started" ignore="true"/>
<logic:present name="started"><p>started: <bean:write name="started"/></p></logic:present>
<tiles:useAttribute id="finished" name="finished" ignore="true"/>
<logic:present name="finished"><p>finished: <bean:write name="finished"/></p></logic:present>
<tiles:useAttribute id="maxCount" name="maxCount" ignore="true"/>
<logic:present name="maxCount"><p>maxCount: <bean:write name="maxCount"/></p></logic:present>
<tiles:useAttribute id="mml" name="mml" ignore="true"/>
<logic:present name="mml"><p>mml: <bean:write name="mml"/></p></logic:present>
<tiles:useAttribute id="verifyEmail" name="verifyEmail" ignore="true"/>
<logic:present name="verifyEmail"><p>verifyEmail: <bean:write name="verifyEmail"/></p></logic:present>
<tiles:useAttribute id="verifyMaple" name="verifyMaple" ignore="true"/>
<logic:present name="verifyMaple"><p>verifyMaple: <bean:write name="verifyMaple"/></p></logic:present>
<tiles:useAttribute id="verifyMapleNet" name="verifyMapleNet" ignore="true"/>
<logic:present name="verifyMapleNet"><p>verifyMapleNet: <bean:write name="verifyMapleNet"/></p></logic:present>

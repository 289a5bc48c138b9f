<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: mail test result (EmailTestController) --%>
<tiles:useAttribute id="emailEnabled" name="emailEnabled" ignore="true"/>
<logic:present name="emailEnabled"><p>Mail works: <bean:write name="emailEnabled"/></p></logic:present>

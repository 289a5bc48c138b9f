<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: question table (AssignmentDetails) --%>
<tiles:useAttribute id="questionTable" name="questionTable" ignore="true"/>
<logic:present name="questionTable"><p id="questionLines">Question lines: <bean:write name="questionTable" property="numberOfLines"/></p></logic:present>

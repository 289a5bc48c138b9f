<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: class grades table (PopulateTableDisplay puts "pager") --%>
<tiles:useAttribute id="pager" name="pager" ignore="true"/>
<logic:present name="pager"><p>Grades: <bean:write name="pager"/></p></logic:present>

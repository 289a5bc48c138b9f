<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: class grades table (PopulateTableDisplay puts "pager") --%>
<tiles:useAttribute id="pager" name="pager" ignore="true"/>
<% String sortUrl = request.getContextPath() + "/gradebook/BasicGradebookDisplay.do?"; String totalKey = "total"; %>
<%@ include file="gradeTable.jspf" %>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: question group grades (PopulateAssignmentTable puts "pager" and "role") --%>
<tiles:useAttribute id="pager" name="pager" ignore="true"/>
<%
com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm form =
    (com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm) session.getAttribute("viewSearchForm");
String sortUrl = request.getContextPath() + "/gradebook/AssignmentQuGroupDisplay.do?"
    + (form != null && form.getAssignmentSelection().length > 0 ? "assignmentSelection=" + form.getAssignmentSelection()[0] + "&amp;" : "");
String totalKey = "score";
%>
<%@ include file="gradeTable.jspf" %>

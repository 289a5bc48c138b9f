<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: the class homepage content: the assignment list of "taClass" --%>
<p><a href="<%= request.getContextPath() %>/modules/configureTest.ManageModules">Course modules</a>
 | <a href="<%= request.getContextPath() %>/modules/dbEdit.Upload">Question bank import</a>
 | <a href="<%= request.getContextPath() %>/contentmanager/AssignmentList.do?actionID=showAssignments">Assignments</a>
 | <a href="<%= request.getContextPath() %>/gbk/SearchGrades.do?reset.panel=true">Gradebook</a></p>
<tiles:insert definition="classhomepage.assignments" flush="false"><tiles:put name="classDTO" beanName="taClass" beanScope="request"/></tiles:insert>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: assignment chooser (PopulateAssignmentChooserList) --%>
<tiles:useAttribute id="assignmentList" name="assignmentList" ignore="true"/>
<logic:present name="assignmentList">
<h2>Assignments</h2>
<ul>
<logic:iterate id="item" name="assignmentList"><li><bean:write name="item" property="name"/></li></logic:iterate>
</ul>
</logic:present>
<tiles:useAttribute id="externalList" name="externalList" ignore="true"/>
<logic:present name="externalList">
<h2>External assignments</h2>
<ul>
<logic:iterate id="item" name="externalList"><li><bean:write name="item" property="name"/></li></logic:iterate>
</ul>
</logic:present>

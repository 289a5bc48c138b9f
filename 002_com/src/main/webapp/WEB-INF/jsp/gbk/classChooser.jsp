<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: class chooser (ClassChooser) --%>
<tiles:useAttribute id="classes" name="classes" ignore="true"/>
<logic:present name="classes">
<h2>Classes</h2>
<ul>
<logic:iterate id="item" name="classes"><li><a href="<%= request.getContextPath() %>/gbk/SearchGrades.do?reset.panel=true&amp;cid=<bean:write name="item" property="cid"/>"><bean:write name="item" property="name"/></a></li></logic:iterate>
</ul>
</logic:present>
<tiles:useAttribute id="currentClass" name="currentClass" ignore="true"/>
<logic:present name="currentClass"><p>Class: <bean:write name="currentClass" property="name"/></p></logic:present>

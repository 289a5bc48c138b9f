<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Gradebook: student</title></head>
<body>
<h1>Gradebook: student</h1>
<html:errors/>
<tiles:insert definition="gbk.userInfoPanel" flush="false"></tiles:insert>
<% String gbkRefresh = "RefreshList.do"; String gbkView = ""; %>
<%@ include file="gradesTable.jspf" %>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

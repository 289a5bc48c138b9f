<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Mail test</title></head>
<body>
<h1>Mail test</h1>
<html:errors/>
<tiles:insert definition="systemadmin.emailTestResult" flush="false"></tiles:insert>
<form method="post" action="<%= request.getContextPath() %>/systemadmin/EmailTest.do">
<p><label>mailHost <input type="text" name="mailHost"></label></p>
<p><label>mailServers <input type="text" name="mailServers"></label></p>
<p><label>mailDomainName <input type="text" name="mailDomainName"></label></p>
<p><label>mailUserName <input type="text" name="mailUserName"></label></p>
<p><label>mailPassword <input type="password" name="mailPassword"></label></p>
<p><label>mailFormat <input type="text" name="mailFormat"></label></p>
<button type="submit" name="test" value="test">Test</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Consumer keys and secrets</title></head>
<body>
<h1>Consumer keys and secrets</h1>
<html:errors/>
<logic:present name="keySecretList" scope="request">
<h2>Keys</h2>
<table border="1"><tr><th>Key</th><th>Secret</th><th>Last accessed</th></tr>
<logic:iterate id="item" name="keySecretList" scope="request"><tr><td class="key"><bean:write name="item" property="consumerKey"/></td><td class="secret"><bean:write name="item" property="sharedSecret"/></td><td><bean:write name="item" property="lastAccessed" ignore="true"/></td></tr></logic:iterate>
</table>
</logic:present>
<logic:notEmpty name="SharedSecretForm" property="consumerKey" scope="request">
<p>New key: <span id="consumerKey"><bean:write name="SharedSecretForm" property="consumerKey" scope="request"/></span>
secret: <span id="sharedSecret"><bean:write name="SharedSecretForm" property="sharedSecret" scope="request"/></span></p>
</logic:notEmpty>
<form method="post" action="<%= request.getContextPath() %>/systemadmin/SharedSecret.do">
<button type="submit" name="NewSecret" value="new">Add</button>
</form>
<form method="post" action="<%= request.getContextPath() %>/systemadmin/SharedSecret.do">
<p><label>deleteKey <input type="text" name="deleteKey"></label></p>
<button type="submit" name="delete" value="delete">Delete</button>
</form>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Item statistics</title></head>
<body>
<h1>Item statistics</h1>
<html:errors/>
<logic:present name="dataList" scope="request">
<logic:iterate id="isAsgn" name="dataList" scope="request">
<h2><bean:write name="isAsgn" property="asgn.name"/></h2>
<logic:equal name="isAsgn" property="showModifiedWarning" value="true"><p>The assignment was changed after some of these records were taken.</p></logic:equal>
<table border="1" class="itemStatistics">
<tr><th>Question</th><th>Average</th><th>Count</th><th>p-value</th><th>d-value</th><th>Correct</th><th>Partial</th><th>Incorrect</th></tr>
<logic:iterate id="isGroup" name="isAsgn" property="groups">
<logic:iterate id="isItem" name="isGroup" property="items">
<tr class="item"><td><bean:write name="isGroup" property="description"/> <bean:write name="isItem" property="description"/></td>
<td><bean:write name="isItem" property="average" format="0.##"/></td><td><bean:write name="isItem" property="count"/></td>
<td><bean:write name="isItem" property="PValue" format="0.##"/></td><td><bean:write name="isItem" property="DValue" format="0.##"/></td>
<td><bean:write name="isItem" property="correct"/></td><td><bean:write name="isItem" property="partial"/></td><td><bean:write name="isItem" property="incorrect"/></td></tr>
</logic:iterate>
</logic:iterate>
</table>
</logic:iterate>
</logic:present>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

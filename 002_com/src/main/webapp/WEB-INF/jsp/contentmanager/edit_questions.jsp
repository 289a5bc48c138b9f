<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Assignment: questions</title></head>
<body>
<h1>Assignment: questions</h1>
<%@ include file="edit_messages.jspf" %>
<html:form action="/AssignmentEdit">
<%@ include file="edit_tabs.jspf" %>
<h2>Question bank</h2>
<p><html:select property="questionBank"><html:option value="0">-</html:option><logic:present name="questionBankNames" scope="session"><html:options collection="questionBankNames" property="value" labelProperty="label"/></logic:present></html:select>
<button type="submit" name="actionID" value="QBSelect">Open</button></p>
<p><label>Information field <html:text property="infoField" size="15"/></label> <label>value <html:text property="infoValue" size="15"/></label>
<button type="submit" name="actionID" value="NewSearch">Search</button> <button type="submit" name="actionID" value="RefineSearch">Refine</button></p>
<logic:present name="informationValues" scope="request"><p>Values: <logic:iterate id="v" name="informationValues" scope="request"><span class="infoValue"><bean:write name="v"/></span> </logic:iterate></p></logic:present>
<logic:present name="questionTopics" scope="request">
<ul><logic:iterate id="topic" name="questionTopics" scope="request" type="com.tallezo.mapleta.contentmanager.assignment.bean.QuestionGroupNode">
<li class="topic"><bean:write name="topic" property="name"/>
<% String topicLink = request.getContextPath() + "/contentmanager/AssignmentEdit.do?fromTab=2&selectedTab=2&questionBank="
      + ((com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm) request.getAttribute("AssignmentEditForm")).getQuestionBank() + "&node=" + topic.getId() + "&actionID="; %>
<% if (topic.isExpanded()) { %><a href="<%= topicLink %>CloseTopic">close</a>
<ul><logic:iterate id="question" name="topic" property="questions"><li class="question"><label><input type="checkbox" name="selectedQuestions" value="<bean:write name="question" property="id"/>"> <bean:write name="question" property="name"/></label></li></logic:iterate></ul>
<% } else { %><a href="<%= topicLink %>OpenTopic">open</a><% } %>
</li></logic:iterate></ul>
<p><label>Group name <html:text property="groupName" size="30"/></label>
<button type="submit" name="actionID" value="AddAsGroup">Add as one group</button> <button type="submit" name="actionID" value="AddAsItems">Add as a group each</button></p>
</logic:present>
<h2>Question groups of the assignment</h2>
<table border="1"><tr><th></th><th>#</th><th>Group</th><th>Questions</th><th>Pick</th><th>Points</th></tr>
<logic:iterate id="group" name="assignmentGroups" scope="request" indexId="g" type="gateway.QuestionGroup">
<tr class="group"><td><input type="checkbox" name="selectedGroups" value="<%= g %>"></td><td><%= g %></td><td class="groupName"><bean:write name="group" property="name"/></td><td><%= group.size() %></td>
<td><input type="text" name="groupSelects" size="3" value="<%= group.getSelect() %>"></td><td><input type="text" name="groupWeightings" size="3" value="<%= group.getWeighting() %>"></td></tr>
</logic:iterate></table>
<p><button type="submit" name="actionID" value="MergeQuestions">Merge</button> <button type="submit" name="actionID" value="UnmergeQuestions">Split</button>
<button type="submit" name="actionID" value="DeleteQuestions">Remove</button>
<label>Move group <input type="text" name="moveFrom" size="3"></label> <label>to <input type="text" name="moveTo" size="3"></label> <button type="submit" name="actionID" value="MoveGroup">Move</button></p>
</html:form>
</body>
</html>

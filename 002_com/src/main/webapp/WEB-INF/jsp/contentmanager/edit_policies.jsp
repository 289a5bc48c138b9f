<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Assignment: policies</title></head>
<body>
<h1>Assignment: policies</h1>
<%@ include file="edit_messages.jspf" %>
<html:form action="/AssignmentEdit">
<%@ include file="edit_tabs.jspf" %>
<% if (shownTab == 3) { %>
<h2>Policies</h2>
<p>Dates as <bean:write name="datePattern" scope="request" ignore="true"/></p>
<p><label>Start <html:text property="start" size="16"/></label> <label>End <html:text property="end" size="16"/></label></p>
<p><label>Time limit (minutes) <html:text property="timeLimit" size="4"/></label> <label>Passing score <html:text property="passingScore" size="4"/></label>
<label>Questions per page <html:text property="quPerPage" size="4"/></label></p>
<p><label><html:checkbox property="visible"/> visible</label> <label><html:checkbox property="reworkable"/> reworkable</label>
<label><html:checkbox property="startAuthorizationRequired"/> proctor authorization</label> <label><html:checkbox property="hintsShown"/> hints</label>
<label><html:checkbox property="emailNotified"/> e-mail</label></p>
<p><label>Address <html:text property="address" size="30"/></label></p>
<% } else if (shownTab == 6) { %>
<h2>Advanced policy</h2>
<% java.util.List<configureTest.criterion.AndCriterionBean> ands = (java.util.List<configureTest.criterion.AndCriterionBean>) request.getAttribute("policyRestrictions");
   java.util.List<String> hasList = (java.util.List<String>) request.getAttribute("hasList");
   java.util.List<String> keywordList = (java.util.List<String>) request.getAttribute("keywordList");
   java.util.List<org.apache.struts.util.LabelValueBean> tests = (java.util.List<org.apache.struts.util.LabelValueBean>) request.getAttribute("assignmentList");
   for (int n = 0; ands != null && n < ands.size(); n++) { %>
<fieldset class="criterion"><legend>Criterion <%= n %><%= n > 0 ? " (and)" : "" %></legend>
<% for (int m = 0; m < ands.get(n).getList().size(); m++) { configureTest.criterion.OrCriterionBean or = ands.get(n).getList().get(m); %>
<p class="element"><%= m > 0 ? "or " : "" %><select name="has.<%= n %>.<%= m %>"><% for (int i = 0; i < hasList.size(); i++) { %><option value="<%= i %>"<%= i == or.getHasIndex() ? " selected" : "" %>><%= hasList.get(i) %></option><% } %></select>
<select name="crit.<%= n %>.<%= m %>"><% for (int i = 0; i < keywordList.size(); i++) { %><option value="<%= i %>"<%= i == or.getKeywordIndex() ? " selected" : "" %>><%= keywordList.get(i) %></option><% } %></select>
<select name="test.<%= n %>.<%= m %>"><% for (org.apache.struts.util.LabelValueBean t : tests) { %><option value="<%= t.getValue() %>"<%= t.getValue().equals(String.valueOf(or.getAssignmentId())) ? " selected" : "" %>><%= t.getLabel() %></option><% } %></select></p>
<% } %></fieldset>
<% } %>
<p><button type="submit" name="actionID" value="AddCriterion">Add criterion</button> <button type="submit" name="actionID" value="DeleteCriterion">Remove last criterion</button></p>
<p><label>Criterion <input type="text" name="element" size="3"></label> <button type="submit" name="actionID" value="AddElement">Add "or"</button> <button type="submit" name="actionID" value="DeleteElement">Remove last "or"</button></p>
<% } else if (shownTab == 7) { %>
<h2>Mastery policy</h2>
<logic:present name="masteryWarning" scope="request"><p class="warning">The assignment is not of the mastery kind.</p></logic:present>
<logic:present name="masteryInconsistent" scope="request"><p class="warning">A mastery assignment needs a passing score.</p></logic:present>
<p><label>Passing score <html:text property="passingScore" size="4"/></label></p>
<logic:present name="questionDescriptions" scope="request"><ol><logic:iterate id="d" name="questionDescriptions" scope="request"><li><bean:write name="d"/></li></logic:iterate></ol></logic:present>
<% } else if (shownTab == 8) { %>
<h2>Grading and feedback</h2>
<p><label>Answers shown <html:select property="answerPolicy"><html:option value="0">0</html:option><html:option value="1">1</html:option><html:option value="2">2</html:option><html:option value="3">3</html:option></html:select></label>
<label>Comments shown <html:select property="commentPolicy"><html:option value="0">0</html:option><html:option value="1">1</html:option><html:option value="2">2</html:option><html:option value="3">3</html:option></html:select></label></p>
<p><label><html:checkbox property="gradeReported"/> grade reported</label> <label><html:checkbox property="delayedFeedback"/> delayed feedback</label>
<label>Feedback from <html:text property="restrictFeedbackDate" size="16"/></label> (<bean:write name="datePattern" scope="request" ignore="true"/>)</p>
<% } else { %>
<h2>Feedback text</h2>
<p><html:textarea property="exitText" rows="5" cols="60"/></p>
<p><button type="submit" name="actionID" value="ClearExitText">Clear</button></p>
<% } %>
</html:form>
</body>
</html>

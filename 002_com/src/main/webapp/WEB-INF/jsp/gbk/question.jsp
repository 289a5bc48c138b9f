<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Gradebook: question</title></head>
<body>
<h1>Gradebook: question</h1>
<html:errors/>
<tiles:insert definition="gbk.assignmentDetails" flush="false"></tiles:insert>
<%-- the record panel only once a record is chosen (userId and trId) --%>
<% com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm gbkVsf = (com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm) session.getAttribute("viewSearchForm");
   if (gbkVsf != null && gbkVsf.getUserId() != null && gbkVsf.getTrId() > 0) { %>
<tiles:insert definition="gbk.instructorDetails" flush="false"></tiles:insert>
<% } %>
<%
Object gbkQuObj = session.getAttribute("questionTable");
if (gbkQuObj instanceof com.tallezo.mapleta.gbk.questionDetails.gradeTable.QuestionTable) {
    com.tallezo.mapleta.gbk.questionDetails.gradeTable.QuestionTable gbkQu = (com.tallezo.mapleta.gbk.questionDetails.gradeTable.QuestionTable) gbkQuObj;
    String gbkPage = request.getParameter("page");
    if (gbkPage != null) {
        try {
            gbkQu.setCurrentPage(Integer.parseInt(gbkPage));
        } catch (NumberFormatException e) {
            // the page stays as it is
        }
    }
    gbkQu.initialize();
%>
<p id="rows">Rows <%= gbkQu.getCurrentRows() %>-<%= gbkQu.getRowsDisplayed() %> of <%= gbkQu.getNumberOfLines() %>, page <%= gbkQu.getCurrentPage() %> of <%= gbkQu.getNumberOfPages() %></p>
<p>Pages:
<% for (com.tallezo.mapleta.gbk.view.gradeTable.PageData pd : gbkQu.getPageLabels()) { %>
<a href="<%= request.getContextPath() %>/gbk/RefreshQuestions.do?page=<%= pd.getPage() %>"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(pd.getLabel()) %></a>
<% } %>
</p>
<table border="1" id="questions">
<tr><th>Last name</th><th>Given name</th><th>Login</th><th>Response</th><th>Grade</th></tr>
<% for (com.tallezo.mapleta.gbk.questionDetails.gradeLine.QuestionLine line : gbkQu.getQuestionLines()) {
       for (com.tallezo.mapleta.gbk.questionDetails.gradeLine.QuestionDetail qd : line.getQuestionDetails()) { %>
<tr class="line"><td><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(line.getUser().getSn())) %></td><td><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(line.getUser().getGivenName())) %></td><td><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(line.getUser().getUid()) %></td>
<td class="response"><%= qd.isEmptyQuestionDetail() || qd.getSearchableResponse() == null ? "-" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(qd.getSearchableResponse()) %></td>
<td class="grade"><%= qd.isEmptyQuestionDetail() || qd.getGrade() == null ? "-" : new java.text.DecimalFormat("0.##").format(qd.getGrade()) %></td></tr>
<%     }
   } %>
</table>
<p><a href="<%= request.getContextPath() %>/gbk/RefreshQuestions.do?export=csv">CSV</a></p>
<% } %>
<p><a href="<%= request.getContextPath() %>/gbk/SearchGrades.do">Class grades</a></p>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

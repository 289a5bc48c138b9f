<%@ page contentType="text/csv; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<% response.setHeader("Content-Disposition", "attachment; filename=\"grades.csv\""); %>
<tiles:insert definition="gradebook.tableCsv" flush="false"></tiles:insert>

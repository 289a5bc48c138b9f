<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Class</title></head>
<body>
<h1>Class</h1>
<html:errors/>
<html:form action="/SaveClass">
<html:hidden property="classId"/>
<html:hidden property="parent"/>
<p><label>Name <html:text property="className"/></label></p>
<p><label>Short name <html:text property="classShortName"/></label></p>
<p><label>Course id <html:text property="courseId"/></label></p>
<p><label>School <html:text property="school"/></label></p>
<p><label>Description <html:textarea property="description"/></label></p>
<p><label><html:checkbox property="updateInstructor"/> Set the instructor</label> <label>Instructor login <html:text property="uid"/></label></p>
<button type="submit" name="save" value="save">Save</button>
</html:form>
<logic:present name="specified_cancel_action" scope="request"><p><a href="<%= request.getContextPath() %><bean:write name="specified_cancel_action" scope="request"/>">Cancel</a></p></logic:present>
<p><a href="<%= request.getContextPath() %>/Homepage.do">System homepage</a></p>
</body>
</html>

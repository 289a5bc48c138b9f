<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- the start page: the system homepage, which asks for the login first --%>
<% response.sendRedirect(request.getContextPath() + "/Homepage.do"); %>

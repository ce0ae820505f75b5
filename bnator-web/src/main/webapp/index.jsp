<%@ page contentType="text/html; charset=UTF-8" session="false" %><% response.sendRedirect(response.encodeRedirectURL(request.getContextPath() + "/BNator")); %>

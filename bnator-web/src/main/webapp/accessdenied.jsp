<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Access denied"/>
<body>
<h1>Access denied</h1>
<p><c:out value="${accessDeniedBean.message}"/></p>
</body>
</html>

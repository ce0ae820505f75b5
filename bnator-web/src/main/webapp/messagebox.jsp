<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head/>
<body>
<p><c:out value="${message}"/></p>
</body>
</html>

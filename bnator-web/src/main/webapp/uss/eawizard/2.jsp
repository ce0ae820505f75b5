<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Enterprise activation"><c:if test="${empty error}"><meta http-equiv="refresh" content="5; url=BNator/uss/eawizard/2"></c:if></t:head>
<body>
<h1>Enterprise activation</h1>
<c:choose>
<c:when test="${not empty error}"><p class="message"><c:out value="${error}"/></p><p><a href="BNator/uss/eawizard/1">Try again</a></p></c:when>
<c:otherwise><p>The activation password is being set. This page refreshes itself.</p></c:otherwise>
</c:choose>
</body>
</html>

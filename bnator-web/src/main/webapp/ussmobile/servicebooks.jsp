<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Installed servicebooks"/>
<body>
<%@ include file="/WEB-INF/jspf/mobilehead.jspf" %>
<h1>Installed servicebooks</h1>
<ul><c:forEach var="x" items="${ub.installedServiceBooks}" begin="${ub.start}" end="${ub.start + ub.max - 1}"><li><c:out value="${x.name}"/></li></c:forEach></ul>
<p><c:if test="${ub.start gt 0}"><a href="uss-mobile?page=installedservicebooks&amp;act2=showservicebooks&amp;start=${ub.start - ub.max}">previous</a></c:if>
<c:if test="${fn:length(ub.installedServiceBooks) gt ub.start + ub.max}"><a href="uss-mobile?page=installedservicebooks&amp;act2=showservicebooks&amp;start=${ub.start + ub.max}">next</a></c:if></p>
</body>
</html>

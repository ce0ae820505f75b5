<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Installed apps"/>
<body>
<%@ include file="/WEB-INF/jspf/mobilehead.jspf" %>
<h1>Installed apps</h1>
<ul><c:forEach var="x" items="${ub.installedApplications}" begin="${ub.start}" end="${ub.start + ub.max - 1}"><li><c:out value="${x.name}"/> <c:out value="${x.version}"/></li></c:forEach></ul>
<p><c:if test="${ub.start gt 0}"><a href="uss-mobile?page=installedsoftware&amp;act2=showapps&amp;start=${ub.start - ub.max}">previous</a></c:if>
<c:if test="${fn:length(ub.installedApplications) gt ub.start + ub.max}"><a href="uss-mobile?page=installedsoftware&amp;act2=showapps&amp;start=${ub.start + ub.max}">next</a></c:if></p>
</body>
</html>

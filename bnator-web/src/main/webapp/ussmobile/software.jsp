<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Software"/>
<body>
<%@ include file="/WEB-INF/jspf/mobilehead.jspf" %>
<h1>Software</h1>
<p><c:out value="${u.appsVer}"/></p>
<ul><li><a href="uss-mobile?page=installedsoftware&amp;act2=showapps">Applications (<c:out value="${ub.numInstalledApplications}"/>)</a></li>
<li><a href="uss-mobile?page=installedmodules&amp;act2=showmodules">Modules (<c:out value="${ub.numInstalledModules}"/>)</a></li>
<li><a href="uss-mobile?page=installedservicebooks&amp;act2=showservicebooks">Service books (<c:out value="${ub.numInstalledServiceBooks}"/>)</a></li></ul>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Idokorro server"/>
<body>
<c:set var="b" value="${idokorroDetailBean}"/>
<h1>Idokorro server <c:out value="${b.hostDBBean.host}"/></h1>
<c:set var="self">BNator?mod=rovemobileadmindetail&amp;id=<c:out value="${param.id}"/></c:set>
<table class="list">
<tr><td>Version</td><td><c:out value="${b.version}"/></td></tr><tr><td>Serial</td><td><c:out value="${b.serial}"/></td></tr>
<tr><td>Users</td><td><c:out value="${b.userCount}"/></td></tr><tr><td>Managed hosts</td><td><c:out value="${b.managedHostCount}"/> of <c:out value="${b.licensedHosts}"/> licensed</td></tr>
</table>
<p><a href="${self}">Log</a> | <a href="${self}&amp;submod=userlist">Users</a> | <a href="${self}&amp;submod=hostlist">Managed hosts</a></p>
<c:if test="${not empty b.users}"><table class="list"><tr><th>User</th></tr><c:forEach var="u" items="${b.users}"><tr><td><c:out value="${u.username}"/></td></tr></c:forEach></table></c:if>
<c:if test="${not empty b.managedHosts}"><table class="list"><tr><th>Host</th></tr><c:forEach var="h" items="${b.managedHosts}"><tr><td><c:out value="${h.hostname}"/></td></tr></c:forEach></table></c:if>
<c:if test="${not empty b.logs}"><table class="list"><tr><th>Time</th><th>User</th><th>Service</th><th>Entry</th></tr><c:forEach var="l" items="${b.logs}"><tr><td><fmt:formatDate value="${l.log.time}" type="both"/></td><td><c:out value="${l.besuser.displayName}"/></td><td><c:out value="${l.log.service}"/></td><td><c:out value="${l.log.line}"/></td></tr></c:forEach></table></c:if>
<p><c:if test="${b.showPrev}"><a href="${self}&amp;submod=<c:out value="${param.submod}"/>&amp;start=${b.start - b.pageSize}">previous</a></c:if>
<c:if test="${b.showNext}"><a href="${self}&amp;submod=<c:out value="${param.submod}"/>&amp;start=${b.start + b.pageSize}">next</a></c:if></p>
<t:hostinfo host="${b.hostDetails}" services="${b.servicesDetails}" disks="${b.harddiskDetails}" action="${self}"/>
</body>
</html>

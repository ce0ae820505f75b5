<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Exchange server"/>
<body>
<%@ include file="/WEB-INF/jspf/maildetail.jspf" %>
<c:set var="x" value="${m.exchangeBean}"/>
<table class="list">
<tr><td>Version</td><td><c:out value="${x.version}"/> (<c:out value="${x.exchangeType}"/>)</td></tr>
<tr><td>FQDN</td><td><c:out value="${x.FQDN}"/></td></tr>
<tr><td>Administrative group</td><td><c:out value="${x.administrativeGroup}"/></td></tr>
<tr><td>Install path</td><td><c:out value="${x.installPath}"/></td></tr>
</table>
<h2>Storage groups</h2>
<table class="list"><tr><th>Name</th><th>Mail users</th><th>BlackBerry users</th></tr>
<c:forEach var="g" items="${m.storagegroups}"><tr><td><c:out value="${g.name}"/></td><td><c:out value="${g.mailUsers}"/></td><td><c:out value="${g.blackBerryUsers}"/></td></tr></c:forEach>
</table>
<t:hostinfo host="${m.hostDetails}" services="${m.servicesDetails}" disks="${m.harddiskDetails}" action="${self}"/>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Delete host"/>
<body>
<c:set var="d" value="${adminDeleteHostBean}"/>
<c:set var="del">BNator?mod=admin&amp;act=deletehost&amp;id=<c:out value="${d.hostBean.id}"/></c:set>
<h1>Delete host <c:out value="${d.hostBean.host}"/></h1>
<t:message text="${d.message}"/>
<t:message text="${messageString}"/>
<c:if test="${not empty d.hostBean}">
<ul>
<c:if test="${not empty d.besServer}"><li>BES <c:out value="${d.besServer.name}"/> (<c:out value="${d.besUserCount}"/> users) <a href="${del}&amp;type=bes">delete</a></li></c:if>
<c:forEach var="q" items="${d.besSqlServers}"><li>BES SQL server <c:out value="${q.dbName}"/> <a href="${del}&amp;type=sql">delete</a></li></c:forEach>
<c:forEach var="m" items="${d.mdsServers}"><li>MDS <c:out value="${m.machineName}"/> <a href="${del}&amp;type=mds&amp;mdsid=${m.id}&amp;sqlid=<c:out value='${m.besSqlServer.id}'/>">delete</a></li></c:forEach>
<c:forEach var="r" items="${d.routers}"><li>Router <c:out value="${r.hostname}"/> <a href="${del}&amp;type=router&amp;routerid=<c:out value='${r.id.id}'/>&amp;sqlid=<c:out value='${r.besSqlServerId}'/>">delete</a></li></c:forEach>
<c:forEach var="i" items="${d.imServers}"><li>IM server <c:out value="${i.displayName}"/> <a href="${del}&amp;type=im&amp;imid=<c:out value='${i.id}'/>&amp;sqlid=<c:out value='${i.besSqlServerId}'/>">delete</a></li></c:forEach>
<c:forEach var="m" items="${d.mailServers}"><li>Mail server <c:out value="${m.serverDN}"/> <a href="${del}&amp;type=mail&amp;mailServerId=<c:out value='${m.id}'/>">delete</a></li></c:forEach>
<c:if test="${not empty d.idokorroServer}"><li>Idokorro server <a href="${del}&amp;type=rovemobileadmin">delete</a></li></c:if>
<c:if test="${not empty d.lcsServer}"><li>LCS server <a href="${del}&amp;type=lcs">delete</a></li></c:if>
<c:if test="${not empty d.paperIQServer}"><li>PaperIQ server <a href="${del}&amp;type=paperiq">delete</a></li></c:if>
<c:if test="${not empty d.IQSuiteServer}"><li>iQSuite server <a href="${del}&amp;type=iqsuite">delete</a></li></c:if>
<c:if test="${not empty d.hostType}"><li>Other server <a href="${del}&amp;type=other">delete</a></li></c:if>
</ul>
<p><a href="${del}&amp;type=complete">Delete the host completely</a></p>
</c:if>
<p><a href="BNator?mod=admin">Hosts</a></p>
</body>
</html>

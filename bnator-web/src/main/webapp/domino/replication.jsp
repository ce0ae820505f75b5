<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Domino replication"/>
<body>
<h1>Replication: <c:out value="${dominoServer.host.host}"/></h1>
<table class="list">
<tr><th>Database</th><th>Target</th><th>Replication time min/avg/max</th><th>Documents replicated</th><th>not replicated</th><th>Oldest not replicated</th></tr>
<c:forEach var="r" items="${dominoServer.replicationMonitorings}">
<c:forEach var="x" items="${r.targets}"><tr><td><c:out value="${r.database}"/></td><td><c:out value="${x.server.host.host}"/></td><td><bn:formatDuration value="${x.replicationTimeMin}"/> / <bn:formatDuration value="${x.replicationTimeAvg}"/> / <bn:formatDuration value="${x.replicationTimeMax}"/></td><td><c:out value="${x.documentsReplicated}"/></td><td><c:out value="${x.documentsNotReplicated}"/></td><td><fmt:formatDate value="${x.oldestNotReplicatedDocumentTime}" type="both"/></td></tr></c:forEach>
</c:forEach>
</table>
</body>
</html>

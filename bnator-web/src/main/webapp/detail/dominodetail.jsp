<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Domino server"/>
<body>
<%@ include file="/WEB-INF/jspf/maildetail.jspf" %>
<c:set var="d" value="${m.dominoBean}"/>
<table class="list">
<tr><td>Directory</td><td><c:out value="${d.directoryTitle}"/>, <bn:formatBytes bytes="${d.directorySize}"/></td></tr>
</table>
<c:if test="${not empty d.dominoServer}"><p><a href="BNator/domino/logs?id=<c:out value='${d.dominoServer.id}'/>">Domino logs</a> | <a href="BNator/domino/replication?id=<c:out value='${d.dominoServer.id}'/>">Replication</a></p></c:if>
<h2>Tasks</h2>
<table class="list"><tr><th>Task</th><th>Program</th><th>Count</th><th>Required</th></tr>
<c:forEach var="task" items="${m.dominoTasks.tasks}"><tr><td><c:out value="${task.name}"/></td><td><c:out value="${task.programName}"/></td><td><c:out value="${task.count}"/></td><td>${task.required ? 'yes' : ''}</td></tr></c:forEach>
</table>
<t:hostinfo host="${m.hostDetails}" services="${m.servicesDetails}" disks="${m.harddiskDetails}" action="${self}"/>
</body>
</html>

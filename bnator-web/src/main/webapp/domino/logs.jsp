<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Domino logs"/>
<body>
<h1>Domino logs: <c:out value="${dominoServer.host.host}"/></h1>
<form method="get" action="BNator/domino/logs">
<input type="hidden" name="id" value="<c:out value='${dominoServer.id}'/>">
Search <input type="text" name="searchText" value="<c:out value='${searchText}'/>">
Severity <select name="severity"><option value="all">all</option><c:forEach var="s" items="${severities}"><option value="${s.mappedValue}"${s eq severity ? ' selected' : ''}><c:out value="${s.name}"/></option></c:forEach></select>
Type <select name="type"><option value="all">all</option><c:forEach var="t" items="${types}"><option value="${t.mappedValue}"${t eq type ? ' selected' : ''}><c:out value="${t.name}"/></option></c:forEach></select>
<input type="submit" value="Show">
</form>
<c:url var="pageurl" value="BNator/domino/logs"><c:param name="id" value="${dominoServer.id}"/><c:param name="searchText" value="${searchText}"/><c:param name="severity" value="${empty severity ? 'all' : severity.mappedValue}"/><c:param name="type" value="${empty type ? 'all' : type.mappedValue}"/></c:url>
<p>Pages: <c:forEach var="p" begin="1" end="${totalPages}"><c:choose><c:when test="${p eq page}"><b>${p}</b></c:when><c:otherwise><a href="${fn:escapeXml(pageurl)}&amp;page=${p}">${p}</a></c:otherwise></c:choose> </c:forEach></p>
<table class="list">
<tr><th>Time</th><th>Severity</th><th>Type</th><th>Server</th><th>Text</th></tr>
<c:forEach var="l" items="${logs}">
<tr><td><fmt:formatDate value="${l.time}" type="both"/></td><td><c:out value="${l.severity.name}"/></td><td><c:out value="${l.type.name}"/></td><td><c:out value="${l.server}"/></td><td><c:out value="${l.text}"/></td></tr>
</c:forEach>
</table>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Phone log"/>
<body>
<%@ include file="/WEB-INF/jspf/compliancelog.jspf" %>
<table class="list">
<tr><th>Time</th><th>Type</th><th>Name</th><th>Number</th><th>Duration</th><th>Memo</th></tr>
<c:forEach var="e" items="${log}"><tr><td><fmt:formatDate value="${e.serverLogDate}" type="both"/></td><td><c:out value="${e.typeOfCall}"/></td><td><c:out value="${e.name}"/></td><td><c:out value="${e.phoneNumber}"/></td><td><bn:formatDuration value="${e.elapsedTime}" skip="1"/></td><td><c:out value="${e.memo}"/></td></tr></c:forEach>
</table>
</body>
</html>

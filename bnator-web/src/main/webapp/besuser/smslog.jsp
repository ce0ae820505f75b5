<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="SMS log"/>
<body>
<%@ include file="/WEB-INF/jspf/compliancelog.jspf" %>
<table class="list">
<tr><th>Time</th><th>Type</th><th>From</th><th>To</th><th>Call back</th><th>Status</th><th>Text</th></tr>
<c:forEach var="e" items="${log}"><tr><td><fmt:formatDate value="${e.serverLogDate}" type="both"/></td><td><c:out value="${e.typeOfMessage}"/></td><td><c:out value="${e.from}"/></td><td><c:out value="${e.to}"/></td><td><c:out value="${e.callBackPhoneNumber}"/></td><td><c:out value="${e.overallMessageStatus}"/></td><td><c:out value="${e.body}"/></td></tr></c:forEach>
</table>
</body>
</html>

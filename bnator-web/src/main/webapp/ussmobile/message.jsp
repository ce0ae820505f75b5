<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Messages"/>
<body>
<%@ include file="/WEB-INF/jspf/mobilehead.jspf" %>
<h1>Messages</h1>
<table class="list">
<tr><td>Forwarded</td><td><c:out value="${u.msgsForwarded}"/></td></tr><tr><td>Sent</td><td><c:out value="${u.msgsSent}"/></td></tr>
<tr><td>Pending</td><td><c:out value="${u.msgsPending}"/></td></tr><tr><td>Failed</td><td><c:out value="${u.msgsFailed}"/></td></tr>
<tr><td>Last forwarded</td><td><fmt:formatDate value="${u.lastMsgFwdTime.time}" type="both"/></td></tr><tr><td>Last sent</td><td><fmt:formatDate value="${u.lastMsgSentTime.time}" type="both"/></td></tr>
</table>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Message tracking"/>
<body>
<c:set var="u" value="${messageFlowBean.besUser}"/>
<h1>Message tracking: <c:out value="${u.displayName}"/></h1>
<p><a href="BNator?mod=userdetail&amp;id=<c:out value='${u.id}'/>">User</a></p>
<table class="list">
<tr><th>New mail</th><th>Forwarding to device</th><th>Sending to device</th><th>Delivered</th><th>Status</th><th>Run time</th><th>E-mail</th></tr>
<c:forEach var="m" items="${messageFlowBean.messageFlowBeans}">
<tr><td><fmt:formatDate value="${m.newMail}" type="both"/></td><td><fmt:formatDate value="${m.dispForwardingToDevice}" type="both"/></td><td><fmt:formatDate value="${m.magtSendingToDevice}" type="both"/></td>
<td><fmt:formatDate value="${m.dispDelivered}" type="both"/></td><td><c:out value="${m.magtStatus}"/> <fmt:formatDate value="${m.magtStatusTime}" type="both"/></td>
<td><c:if test="${not empty m.messageRunTime}"><bn:formatDuration value="${m.messageRunTime}"/></c:if></td><td><c:out value="${m.email}"/></td></tr>
</c:forEach>
</table>
</body>
</html>

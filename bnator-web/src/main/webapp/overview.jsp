<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Overview"/>
<body>
<h1>Overview</h1>
<p><a href="BNator?mod=overview&amp;submod=charts">Charts</a></p>
<table class="list">
<tr><th>BES</th><th>Host</th><th>Ping</th><th>Users</th><th>Pending users</th><th>Users without PIN</th><th>Pending messages</th><th>Log entries</th></tr>
<c:forEach var="bes" items="${overviewBean.besServers}">
<tr>
<td><a href="BNator?mod=besdetail&amp;besid=<c:out value='${bes.besServerDBBean.id}'/>"><c:out value="${bes.besServerDBBean.name}"/></a></td>
<td><c:out value="${bes.hostDBBean.host}"/></td>
<td><c:if test="${not empty bes.pingStatePic}"><img src="images/${fn:escapeXml(bes.pingStatePic)}" alt=""></c:if></td>
<td><img src="images/${fn:escapeXml(bes.userCountStatePic)}" alt=""> <c:out value="${bes.besUsers}"/></td>
<td><c:out value="${bes.pendingBesUsers}"/></td>
<td><c:out value="${bes.besUsersWithoutPin}"/></td>
<td><img src="images/${fn:escapeXml(bes.pendingMsgsStatePic)}" alt=""> <c:out value="${bes.pendingMessages}"/></td>
<td><img src="images/${fn:escapeXml(bes.logFileEntryCountStatePic)}" alt=""> <c:out value="${bes.logFileEntryCount}"/></td>
</tr>
</c:forEach>
</table>
<p>Active users: <c:out value="${overviewBean.activeUserCount}"/>, pending messages: <c:out value="${overviewBean.pendingMessagesSum}"/>,
forwarded: <c:out value="${overviewBean.totalForwarded}"/>, sent: <c:out value="${overviewBean.totalSent}"/></p>
</body>
</html>

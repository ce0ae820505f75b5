<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Data compliance"/>
<body>
<c:set var="b" value="${dataComplianceBean}"/>
<h1>Data compliance<c:if test="${not empty b.BESUser}">: <c:out value="${b.BESUser.displayName}"/></c:if></h1>
<c:set var="self">BNator/datacompliance?act=check<c:if test="${not empty b.BESUser}">&amp;userid=<c:out value="${b.BESUser.id}"/></c:if></c:set>
<p>Blacklist: <c:forEach var="w" items="${b.complianceBlacklist}"><c:out value="${w}"/> </c:forEach></p>
<h2>Phone calls</h2>
<table class="list"><tr><th>Time</th><th>User</th><th>Name</th><th>Number</th><th>Memo</th><th></th></tr>
<c:forEach var="e" items="${b.phoneLogEntries}"><tr><td><fmt:formatDate value="${e.time}" type="both"/></td><td><c:out value="${e.BESUser.displayName}"/></td><td><t:hl text="${e.name}" highlights="${b.complianceBlacklist}"/></td><td><t:hl text="${e.phoneNumber}" highlights="${b.complianceBlacklist}"/></td><td><t:hl text="${e.memo}" highlights="${b.complianceBlacklist}"/></td>
<td><c:if test="${not e.checked}"><a href="${self}&amp;id=<c:out value='${e.id}'/>">checked</a></c:if></td></tr></c:forEach>
</table>
<h2>SMS</h2>
<table class="list"><tr><th>Time</th><th>User</th><th>From</th><th>To</th><th>Text</th><th></th></tr>
<c:forEach var="e" items="${b.smsLogEntries}"><tr><td><fmt:formatDate value="${e.time}" type="both"/></td><td><c:out value="${e.BESUser.displayName}"/></td><td><t:hl text="${e.from}" highlights="${b.complianceBlacklist}"/></td><td><t:hl text="${e.to}" highlights="${b.complianceBlacklist}"/></td><td><t:hl text="${e.body}" highlights="${b.complianceBlacklist}"/></td>
<td><c:if test="${not e.checked}"><a href="${self}&amp;id=<c:out value='${e.id}'/>">checked</a></c:if></td></tr></c:forEach>
</table>
<h2>PIN messages</h2>
<table class="list"><tr><th>Time</th><th>User</th><th>From</th><th>To</th><th>Subject</th><th>Text</th><th></th></tr>
<c:forEach var="e" items="${b.pinLogEntries}"><tr><td><fmt:formatDate value="${e.time}" type="both"/></td><td><c:out value="${e.BESUser.displayName}"/></td><td><t:hl text="${e.from}" highlights="${b.complianceBlacklist}"/></td><td><t:hl text="${e.to}" highlights="${b.complianceBlacklist}"/></td><td><t:hl text="${e.subject}" highlights="${b.complianceBlacklist}"/></td><td><t:hl text="${e.body}" highlights="${b.complianceBlacklist}"/></td>
<td><c:if test="${not e.checked}"><a href="${self}&amp;id=<c:out value='${e.id}'/>">checked</a></c:if></td></tr></c:forEach>
</table>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="BES"/>
<body>
<c:set var="b" value="${besDetailBean}"/>
<c:set var="bes" value="${b.besServerDBBean}"/>
<c:set var="self">BNator?mod=besdetail&amp;besid=<c:out value="${bes.id}"/></c:set>
<h1>BES <c:out value="${bes.name}"/></h1>
<t:message text="${sessionScope.sessionBean.message}"/>
<p><a href="BNator/bes/<c:out value='${bes.id}'/>/logs">Logs</a> | <a href="BNator/bes/<c:out value='${bes.id}'/>/charts">Charts</a> |
<a href="${self}&amp;act=showhangingthreads">Hanging threads (<c:out value="${b.hangingThreadsCount}"/>)</a> | <a href="${self}&amp;submod=escalation">Escalation</a>
<c:if test="${b.updatesAvailable}"> | <a href="BNator?mod=update">Updates available</a></c:if></p>
<table class="list">
<tr><td>Version</td><td><c:out value="${bes.version}"/> (<c:out value="${bes.build}"/>)</td></tr>
<tr><td>Users</td><td><img src="images/${fn:escapeXml(b.userCountStatePic)}" alt=""> <c:out value="${b.besUsers}"/>, active <c:out value="${b.activeUserCount}"/>, pending <c:out value="${b.pendingBesUsers}"/>, without PIN <c:out value="${b.besUsersWithoutPin}"/></td></tr>
<tr><td>Licences</td><td><img src="images/${fn:escapeXml(b.freeLicensesStatePic)}" alt=""> used <c:out value="${bes.licensesUsed}"/>, free <c:out value="${bes.licensesFree}"/></td></tr>
<tr><td>Pending messages</td><td><img src="images/${fn:escapeXml(b.pendingMsgsStatePic)}" alt=""> <c:out value="${b.pendingMessages}"/></td></tr>
<tr><td>Failed messages</td><td><img src="images/${fn:escapeXml(b.failedMsgsStatePic)}" alt=""> <c:out value="${b.currentFailedMessages}"/></td></tr>
<tr><td>Messages today</td><td>forwarded <c:out value="${b.todayForwardedMessages}"/>, sent <c:out value="${b.todaySentMessages}"/>, pending <c:out value="${b.todayPendingMessages}"/>, failed <c:out value="${b.todayFailedMessages}"/>, filtered <c:out value="${b.todayFilteredMessages}"/>, expired <c:out value="${b.todayExpiredMessages}"/></td></tr>
<tr><td>Messages last hour</td><td>forwarded <c:out value="${b.hourlyForwardedMessages}"/>, sent <c:out value="${b.hourlySentMessages}"/>, pending <c:out value="${b.hourlyPendingMessages}"/>, failed <c:out value="${b.hourlyFailedMessages}"/>, filtered <c:out value="${b.hourlyFilteredMessages}"/>, expired <c:out value="${b.hourlyExpiredMessages}"/></td></tr>
<tr><td>SRP</td><td><c:out value="${bes.srpIdentifier}"/> ${bes.srpConnectedState ? 'connected' : 'not connected'}</td></tr>
<tr><td>Log entries</td><td><img src="images/${fn:escapeXml(b.logFileEntryCountStatePic)}" alt=""> <c:out value="${b.logFileEntryCount}"/></td></tr>
<c:if test="${not empty b.router}"><tr><td>Router</td><td><c:out value="${b.router}"/></td></tr></c:if>
<c:if test="${not empty b.imServer}"><tr><td>IM server</td><td><c:out value="${b.imServer}"/></td></tr></c:if>
<c:forEach var="mds" items="${b.mdsServers}"><tr><td>MDS</td><td><c:out value="${mds.machineName}"/></td></tr></c:forEach>
<c:forEach var="m" items="${b.mailDetailBeans}"><tr><td>Mail server</td><td><c:out value="${m.hostDBBean.host}"/></td></tr></c:forEach>
</table>
<c:if test="${not empty b.restarts}"><h2>Service restarts</h2><ul><c:forEach var="r" items="${b.restarts}"><li><c:out value="${r.service}"/></li></c:forEach></ul></c:if>
<c:if test="${b.admin}">
<form method="post" action="BNator"><input type="hidden" name="mod" value="besdetail"><input type="hidden" name="besid" value="<c:out value='${bes.id}'/>">
<button type="submit" name="act" value="completerestart">Restart all BES services</button> <button type="submit" name="act" value="stopbes">Stop BES</button>
</form>
<c:if test="${b.showFailover ne 0 and not empty b.failoverTargets}">
<form method="post" action="BNator"><input type="hidden" name="mod" value="besdetail"><input type="hidden" name="besid" value="<c:out value='${bes.id}'/>">
Failover to <select name="target"><option value=""></option><c:forEach var="f" items="${b.failoverTargets}"><option value="<c:out value='${f.hostId}'/>"><c:out value="${f.name}"/></option></c:forEach></select>
<input type="submit" name="failover" value="Failover"></form>
</c:if>
</c:if>
<p><a href="${self}&amp;changeShowOnlyFailedAffectedHosts=true&amp;showOnlyFailedAffectedHosts=${not b.showOnlyFailedAffectedHosts}">${b.showOnlyFailedAffectedHosts ? 'show all services' : 'show only failed services'}</a></p>
<t:hostinfo host="${b.hostDetails}" services="${b.servicesDetails}" disks="${b.harddiskDetails}" action="${self}"/>
<c:if test="${not empty b.reports}">
<h2>Reports</h2>
<form method="post" action="BNator"><input type="hidden" name="mod" value="reports"><input type="hidden" name="besid" value="<c:out value='${bes.id}'/>">
Monthly <select name="monthlies"><option value="novalue"></option><c:forEach var="r" items="${b.reports.monthlyReports}"><option><c:out value="${r}"/></option></c:forEach></select>
<button type="submit" name="submod" value="monthlyserver">PDF</button>
Annual <select name="annuals"><option value="novalue"></option><c:forEach var="r" items="${b.reports.annualReports}"><option><c:out value="${r}"/></option></c:forEach></select>
<button type="submit" name="submod" value="annualserver">PDF</button>
</form>
<form method="post" action="BNator"><input type="hidden" name="mod" value="reports"><input type="hidden" name="submod" value="bessnapshot"><input type="hidden" name="besid" value="<c:out value='${bes.id}'/>">
Snapshot from <input type="text" name="start" size="10" value="<fmt:formatDate value='${b.reports.besSnapshotFirstDate.time}' pattern='dd.MM.yyyy'/>">
to <input type="text" name="end" size="10" value="<fmt:formatDate value='${b.reports.besSnapshotLastDate.time}' pattern='dd.MM.yyyy'/>"> <input type="submit" value="PDF"></form>
</c:if>
</body>
</html>

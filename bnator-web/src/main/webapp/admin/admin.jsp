<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Administration"/>
<body>
<h1>Administration</h1>
<p><a href="BNator?mod=admin">Hosts</a> | <a href="BNator?mod=admin&amp;submod=user">Users</a> | <a href="BNator?mod=admin&amp;submod=groups">Groups and rights</a> |
<a href="BNator?mod=admin&amp;submod=modules">Modules</a> | <a href="BNator?mod=admin&amp;submod=settings">Settings</a> | <a href="BNator?mod=admin&amp;submod=adminclient">Admin client</a> |
<a href="BNator?mod=admin&amp;submod=notifications">Notifications</a> | <a href="BNator?mod=admin&amp;submod=besdetailpage">BES detail page</a> | <a href="BNator?mod=admin&amp;submod=compliance">Compliance blacklist</a> |
<a href="BNator?mod=admin&amp;submod=agentinstaller">Agent installer</a> | <a href="BNator?mod=admin&amp;submod=apprepos">Application repository</a> | <a href="BNator?mod=admin&amp;submod=favorites">Favourite icons</a> | <a href="BNator/admin/ldap">LDAP</a></p>
<t:message text="${adminBean.message}"/>
<t:message text="${messageString}"/>
<c:choose>
<%-- 1: hosts --%>
<c:when test="${adminBean.submod eq 1}">
<c:set var="h" value="${hostsBean}"/>
<t:message text="${h.message}"/>
<table class="list">
<tr><th></th><th>Host</th><th>IP</th><th>Ping (ms)</th><th>Roles</th><th></th></tr>
<c:forEach var="x" items="${h.hostBeans}">
<tr><td><img src="images/${fn:escapeXml(x.stateImage)}" alt=""></td><td><c:out value="${x.host}"/></td><td><c:out value="${x.ip}"/></td><td><c:out value="${x.averagePingTime}"/></td>
<td>${x.besServer ? 'BES ' : ''}${x.besSqlServer ? 'SQL ' : ''}${x.mailServer ? 'mail ' : ''}${x.mdsServer ? 'MDS ' : ''}${x.imServer ? 'IM ' : ''}${x.router ? 'router ' : ''}${x.otherServer ? 'other ' : ''}</td>
<td><a href="BNator?mod=admin&amp;submod=edithost&amp;id=<c:out value='${x.id}'/>">edit</a> <a href="BNator?mod=admin&amp;act=deletehost&amp;id=<c:out value='${x.id}'/>">delete</a></td></tr>
</c:forEach>
</table>
<h2>Add host</h2>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="act" value="addhost">
Name <input type="text" name="name"> IP <input type="text" name="ip">
<select name="type"><option value="other1">firewall</option><option value="other2">proxy</option><option value="other3">network host</option><option value="other4">rim infrastructure</option></select>
<input type="submit" value="Add"></form>
<h2>Add BES SQL server</h2>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="act" value="addbessql">
Name <input type="text" name="addbessql.name"> IP <input type="text" name="addbessql.ip"> SNMP community <input type="text" name="addbessql.community"><br>
Database <input type="text" name="addbessql.dbname"> Port <input type="text" name="addbessql.port" value="1433" size="5"> User <input type="text" name="addbessql.user"> Password <input type="password" name="addbessql.pass"> Domain <input type="text" name="addbessql.domain">
<input type="submit" value="Add"></form>
<c:if test="${not empty h.mailServerWhithoutHost}">
<h2>Mail servers without host</h2>
<c:forEach var="m" items="${h.mailServerWhithoutHost}">
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="act" value="addmailhost"><input type="hidden" name="id" value="<c:out value='${m.id}'/>">
<c:out value="${m.serverDN}"/> IP <input type="text" name="ip"> <input type="submit" value="Add host"></form>
</c:forEach>
</c:if>
<h2>Default passwords</h2>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="act" value="setdefaultpw">
WMI user <input type="text" name="wmiuser"> password <input type="password" name="wmipass"> repeat <input type="password" name="wmipassrepeat"><br>
SNMP community <input type="password" name="snmpcommunity"> repeat <input type="password" name="snmpcommunityrepeat">
<input type="submit" value="Set"></form>
</c:when>
<%-- 2: users, 3: edit user --%>
<c:when test="${adminBean.submod eq 2 or adminBean.submod eq 3}">
<c:set var="au" value="${adminUserBean}"/>
<t:message text="${au.message}"/>
<table class="list"><tr><th>User</th><th>E-mail</th><th>Type</th><th></th></tr>
<c:forEach var="u" items="${au.users}">
<tr><td><c:out value="${u.name}"/></td><td><c:out value="${u.email}"/></td><td><c:out value="${u.type}"/></td>
<td><a href="BNator?mod=admin&amp;submod=user&amp;act=editUser&amp;userId=<c:out value='${u.id}'/>">edit</a>
<a href="BNator?mod=admin&amp;submod=user&amp;act=testEmail&amp;userId=<c:out value='${u.id}'/>">test e-mail</a>
<a href="BNator?mod=admin&amp;submod=user&amp;act=delUser&amp;userId=<c:out value='${u.id}'/>">delete</a></td></tr>
</c:forEach>
</table>
<c:set var="eu" value="${au.user}"/>
<h2>${adminBean.submod eq 3 ? 'Edit user' : 'Add user'}</h2>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="user">
<c:choose><c:when test="${adminBean.submod eq 3}"><input type="hidden" name="act" value="editUserDoIt"><input type="hidden" name="userId" value="<c:out value='${eu.id}'/>"></c:when>
<c:otherwise><input type="hidden" name="act" value="addUser"></c:otherwise></c:choose>
<table>
<tr><td>Name</td><td><input type="text" name="userName" value="<c:out value='${eu.name}'/>"></td></tr>
<tr><td>E-mail</td><td><input type="text" name="userEmail" value="<c:out value='${eu.email}'/>"></td></tr>
<tr><td>Password</td><td><input type="password" name="password" value="<c:out value='${password}'/>"></td></tr>
<tr><td>Repeat password</td><td><input type="password" name="password2" value="<c:out value='${password}'/>"></td></tr>
<tr><td>Type</td><td><select name="usertype"><option value="0"${eu.type.mappedValue eq 0 ? ' selected' : ''}>user</option><option value="1"${eu.type.mappedValue eq 1 ? ' selected' : ''}>administrator</option><option value="2"${eu.type.mappedValue eq 2 ? ' selected' : ''}>first level</option></select></td></tr>
<tr><td>Login disabled</td><td><input type="checkbox" name="loginDisabled"${not empty eu and not eu.loginAllowed ? ' checked' : ''}></td></tr>
</table>
<input type="submit" value="Save"></form>
</c:when>
<%-- 4: settings --%>
<c:when test="${adminBean.submod eq 4}">
<c:set var="s" value="${adminSettingsBean}"/>
<c:if test="${s.error gt 0}"><p class="message">Some settings were not saved (error <c:out value="${s.error}"/>).</p></c:if>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="settings"><input type="hidden" name="act" value="submit">
<h2>Proxy</h2>
Host <input type="text" name="proxyHost" value="<c:out value='${s.proxyHost}'/>"> Port <input type="text" name="proxyPort" size="5" value="<c:out value='${s.proxyPort}'/>">
User <input type="text" name="proxyUser" value="<c:out value='${s.proxyUser}'/>"> Password <input type="password" name="proxyPassword" value="<c:out value='${s.proxyPassword}'/>"> repeat <input type="password" name="proxyPasswordRepeat" value="<c:out value='${s.proxyPassword}'/>">
<h2>E-mail</h2>
From <input type="text" name="smtpFromAddress" value="<c:out value='${s.smtpFromAddress}'/>"> SMTP host <input type="text" name="smtpHost" value="<c:out value='${s.smtpHost}'/>">
User <input type="text" name="smtpUser" value="<c:out value='${s.smtpUser}'/>"> Password <input type="password" name="smtpPassword" value="<c:out value='${s.smtpPassword}'/>"> repeat <input type="password" name="smtpPasswordRepeat" value="<c:out value='${s.smtpPasswordRepeat}'/>">
<h2>Thresholds</h2>
<table>
<tr><td>Ping (ms)</td><td><input type="text" name="pingThreshold" value="<c:out value='${s.pingThreshold}'/>"></td></tr>
<tr><td>SLA ping / availability</td><td><input type="text" name="slaPingThreshold" value="<c:out value='${s.slaPingThreshold}'/>"> <input type="text" name="slaAvailThreshold" value="<c:out value='${s.slaAvailThreshold}'/>"></td></tr>
<tr><td>User count</td><td><input type="text" name="userCountThreshold" value="<c:out value='${s.userCountThreshold}'/>"></td></tr>
<tr><td>Pending messages</td><td><input type="text" name="pendingsMsgsThreshold" value="<c:out value='${s.pendingsMsgsThreshold}'/>"></td></tr>
<tr><td>Free licences</td><td><input type="text" name="freeLicensesThreshold" value="<c:out value='${s.freeLicensesThreshold}'/>"></td></tr>
<tr><td>Failed messages per hour / day</td><td><input type="text" name="hourlyFailedMsgThreshold" value="<c:out value='${s.hourlyFailedMsgThreshold}'/>"> <input type="text" name="dailyFailedMsgThreshold" value="<c:out value='${s.dailyFailedMsgThreshold}'/>"></td></tr>
<tr><td>Default traffic limit / warning %</td><td><input type="text" name="defaultTrafficLimit" value="<c:out value='${s.defaultTrafficLimit}'/>"> <input type="text" name="TrafficLimitWarningPercent" value="<c:out value='${s.trafficLimitWarningPercent}'/>">
<label><input type="checkbox" name="TrafficLimitUserNotification"${s.trafficLimitUserNotification ? ' checked' : ''}> notify users</label> <label><input type="checkbox" name="autoDisableMDS"${s.autoDisableMDS ? ' checked' : ''}> disable MDS</label></td></tr>
<tr><td>Out of coverage: minutes / devices / %</td><td><input type="text" name="OutOfCoverageMinimumMinutes" value="${s.oocMinutes}"> <input type="text" name="OutOfCoverageMinimumDevices" value="${s.oocDevices}"> <input type="text" name="OutOfCoverageMinimumPercent" value="${s.oocPercent}"></td></tr>
<tr><td>Message flow: % / max. messages / max. seconds / min. count / keep hours / fixed run time</td><td><input type="text" name="MessageFlowPercent" value="${s.mfPercent}"> <input type="text" name="MaxMsgCount" value="${s.mfMaxMsgCount}"> <input type="text" name="MessageFlowMaxSeconds" value="${s.mfMaxSeconds}"> <input type="text" name="MessageFlowMinimumCount" value="${s.mfMinimumCount}"> <input type="text" name="MessageTrackingKeepHours" value="${s.mtKeepHours}"> <input type="text" name="FixedRuntimeSeconds" value="${s.mfFixedRuntimeSecodns}">
<select name="WarningType"><option value="average"${s.mfNotificationType.mappedValue eq 'average' ? ' selected' : ''}>average</option><option value="fixed"${s.mfNotificationType.mappedValue eq 'fixed' ? ' selected' : ''}>fixed</option></select></td></tr>
<tr><td>Mail round trip: warning / average % / maximum / keep hours</td><td><input type="text" name="mrt.warningruntime" value="${s.mrtWarningRuntime}"> <input type="text" name="mrt.averagepercent" value="${s.mrtAveragePercent}"> <input type="text" name="mrt.maximumruntime" value="${s.mrtMaximumRuntime}"> <input type="text" name="mrt.keephours" value="${s.mrtKeepHours}">
<select name="mrt.warningtype"><option value="average"${s.mrtNotificationType.mappedValue eq 'average' ? ' selected' : ''}>average</option><option value="fixed"${s.mrtNotificationType.mappedValue eq 'fixed' ? ' selected' : ''}>fixed</option></select></td></tr>
<tr><td>Hanging threads: notify after waits</td><td><input type="text" name="hangingthreads.notification.waitcount" value="${s.hangingThreadsNotificationWaitCount}"></td></tr>
<tr><td>Activation passwords</td><td><label><input type="checkbox" name="HideEA"${s.hideEA ? ' checked' : ''}> hide</label> <label><input type="checkbox" name="sendEANotifications"${s.sendEANotifications ? ' checked' : ''}> send notifications</label> expiry (hours) <input type="text" name="EADefaultExpiryTime" value="${s.EADefaultExpiryTime}"></td></tr>
<tr><td>BNator address</td><td><input type="text" name="bnator.url" size="40" value="<c:out value='${s.bnatorURL}'/>"></td></tr>
<tr><td>Top list / per page</td><td><input type="text" name="TopCount" value="${s.topCount}"> <input type="text" name="PerPage" value="${s.perPage}"></td></tr>
<tr><td>Log entries: age / count</td><td><input type="text" name="logentryage" value="${s.logEntryAge}"> <input type="text" name="logentrycount" value="${s.logEntryCount}"></td></tr>
<tr><td>Navigation shows BES by</td><td><select name="navigation.besdisplaymode"><option value="hostname"${s.navigationBESDisplayMode.mappedValue eq 'hostname' ? ' selected' : ''}>host name</option><option value="servicename"${s.navigationBESDisplayMode.mappedValue eq 'servicename' ? ' selected' : ''}>service name</option></select></td></tr>
<tr><td>Default language</td><td><select name="languageDefault"><option value="en"${s.languageDefault eq 'en' ? ' selected' : ''}>English</option><option value="de"${s.languageDefault eq 'de' ? ' selected' : ''}>German</option><option value="fr"${s.languageDefault eq 'fr' ? ' selected' : ''}>French</option></select>
<label><input type="checkbox" name="languageReset"> reset all users' languages</label></td></tr>
</table>
<h2>First level</h2>
<c:forEach var="k" items="${s.firstLevelBean.booleanConfigKeys}"><label><input type="checkbox" name="<c:out value='${k.key}'/>"${s.firstLevelBean.booleanConfigs[k] ? ' checked' : ''}> <c:out value="${k.key}"/></label><br></c:forEach>
<h2>User self service</h2>
<c:set var="us" value="${s.ussSettingsBean}"/>
<c:forEach var="k" items="uss.login:loginEnabled,uss.viewcommon:viewCommonDetails,uss.viewhardware:viewHardwareDetails,uss.viewsoftware:viewSoftwareDetails,uss.viewmessage:viewMessageDetails,uss.viewtraffic:viewTrafficDetails,uss.changeea:changeEAPwd,uss.changehpwd:changeHandheldPwd,uss.changepush:changeTrafficPush,uss.kill:killHandheld,uss.setinfo:setInfo,uss.linkcreator:linkCreator">
<c:set var="kp" value="${fn:split(k, ':')}"/><label><input type="checkbox" name="${kp[0]}"${us[kp[1]] ? ' checked' : ''}> ${kp[0]}</label><br></c:forEach>
<c:if test="${not empty s.dominoLogTypes}">
<h2>Domino log</h2>
<table class="list"><tr><th>Type</th><th>Save from</th><th>Notify from</th></tr>
<c:forEach var="type" items="${s.dominoLogTypes}"><tr><td><c:out value="${type.name}"/></td>
<td><select name="dominoLogSaveSeverity.${type.mappedValue}"><c:forEach var="sev" items="${s.dominoLogSeverities}"><option value="${sev.mappedValue}"${s.dominoSaveSeverities[type] eq sev ? ' selected' : ''}><c:out value="${sev.name}"/></option></c:forEach></select></td>
<td><select name="dominoLogNotifySeverity.${type.mappedValue}"><c:forEach var="sev" items="${s.dominoLogSeverities}"><option value="${sev.mappedValue}"${s.dominoNotifySeverities[type] eq sev ? ' selected' : ''}><c:out value="${sev.name}"/></option></c:forEach></select></td></tr></c:forEach>
</table>
</c:if>
<p><input type="submit" value="Save"></p>
</form>
</c:when>
<%-- 5: modules --%>
<c:when test="${adminBean.submod eq 5}">
<%@ include file="/WEB-INF/jspf/modules.jspf" %>
</c:when>
<%-- 9: admin client --%>
<c:when test="${adminBean.submod eq 9}">
<h2>Pending</h2>
<table class="list"><tr><th>Action</th><th>BES</th><th>Description</th><th></th></tr>
<c:forEach var="a" items="${adminClientBean.pending}"><tr><td><c:out value="${a.actionString}"/></td><td><c:out value="${a.besName}"/></td><td><c:out value="${a.desc}"/></td>
<td><c:if test="${a.undo}"><a href="BNator?mod=admin&amp;submod=adminclient&amp;act=undo&amp;id=<c:out value='${a.id}'/>">undo</a></c:if></td></tr></c:forEach>
</table>
<t:actions actions="${adminClientBean.finished}"/>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="adminclient"><input type="hidden" name="act" value="clearadminclientlist"><input type="submit" value="Clear list"></form>
</c:when>
<%-- 10: groups --%>
<c:when test="${adminBean.submod eq 10}">
<table class="list"><tr><th>Group</th><th></th></tr>
<c:forEach var="g" items="${adminGroupsBean.groups}"><tr><td><c:out value="${g.name}"/></td>
<td><a href="BNator?mod=admin&amp;submod=groups&amp;act=editgroup&amp;groupid=<c:out value='${g.id}'/>">edit</a> <a href="BNator?mod=admin&amp;submod=groups&amp;act=deletegroup&amp;groupid=<c:out value='${g.id}'/>">delete</a></td></tr></c:forEach>
</table>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="groups"><input type="hidden" name="act" value="addgroup">
New group <input type="text" name="groupName"> <input type="submit" value="Add"></form>
</c:when>
<%-- 11: edit group and its rights --%>
<c:when test="${adminBean.submod eq 11}">
<c:set var="e" value="${adminGroupEditBean}"/>
<c:set var="gid"><c:out value="${e.group.id}"/></c:set>
<h2><c:out value="${e.group.name}"/></h2>
<t:message text="${e.message}"/>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="groups"><input type="hidden" name="act" value="changegroupname"><input type="hidden" name="groupid" value="${gid}">
Name <input type="text" name="groupname" value="<c:out value='${e.group.name}'/>"> <input type="submit" value="Rename"></form>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="groups"><input type="hidden" name="groupid" value="${gid}">
<table><tr><td>Members<br><select name="selectedusers" multiple size="8"><c:forEach var="u" items="${e.users}"><option value="<c:out value='${u.id}'/>"><c:out value="${u.name}"/></option></c:forEach></select></td>
<td><button type="submit" name="act" value="adduser2group">&lt; add</button><br><button type="submit" name="act" value="removeuserfromgroup">remove &gt;</button></td>
<td>Other users<br><select name="availableusers" multiple size="8"><c:forEach var="u" items="${e.availableUsers}"><option value="<c:out value='${u.id}'/>"><c:out value="${u.name}"/></option></c:forEach></select></td></tr></table>
</form>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="groups"><input type="hidden" name="act" value="updaterights"><input type="hidden" name="groupid" value="${gid}">
<h3>BES SQL servers</h3>
<table class="list"><tr><th>Server</th><th>view</th><th>admin</th><th>notify</th></tr>
<c:forEach var="q" items="${e.sqlServer}"><c:set var="qr" value="${e.sqlRights[q]}"/><c:set var="qid" value="${q.besSqlServerId}"/>
<tr><td><c:out value="${q}"/></td><td><input type="checkbox" name="viewsql_${qid}"${qr.allowView ? ' checked' : ''}></td><td><input type="checkbox" name="adminsql_${qid}"${qr.allowAdmin ? ' checked' : ''}></td><td><input type="checkbox" name="notifysql_${qid}"${qr.allowNotify ? ' checked' : ''}></td></tr></c:forEach>
</table>
<c:forEach var="sg" items="${e.serverGroups}">
<h3><c:out value="${sg.value.title}"/></h3>
<table class="list"><tr><th>Server</th><c:forEach var="perm" items="${sg.value.newPermissions.permissions}"><th><c:out value="${perm}"/></th></c:forEach></tr>
<c:forEach var="srv" items="${sg.value.servers}"><c:set var="p" value="${srv.permissions[e.group]}"/>
<tr><td><c:out value="${srv.host.host}"/></td><c:forEach var="perm" items="${sg.value.newPermissions.permissions}">
<td><input type="checkbox" name="<c:out value='${perm}${sg.key}_${srv.id}'/>"${not empty p and sg.value.map[p][perm] ? ' checked' : ''}></td></c:forEach></tr></c:forEach>
</table>
</c:forEach>
<input type="submit" value="Save rights"></form>
</c:when>
<%-- 12: notifications --%>
<c:when test="${adminBean.submod eq 12}">
<c:set var="n" value="${adminNotificationsBean}"/>
<form method="get" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="notifications"><input type="hidden" name="act" value="show">
Search <input type="text" name="search" value="<c:out value='${n.search}'/>">
from <input type="text" name="startday" size="10" value="<fmt:formatDate value='${n.start}' pattern='dd-MM-yyyy'/>"> <input type="text" name="starttime" size="8" value="<fmt:formatDate value='${n.start}' pattern='HH:mm:ss'/>">
to <input type="text" name="endday" size="10" value="<fmt:formatDate value='${n.end}' pattern='dd-MM-yyyy'/>"> <input type="text" name="endtime" size="8" value="<fmt:formatDate value='${n.end}' pattern='HH:mm:ss'/>">
<input type="submit" value="Show"></form>
<table class="list"><tr><th>Time</th><th>Receiver</th><th>Subject</th><th>Message</th></tr>
<c:forEach var="x" items="${n.notifications}"><tr><td><fmt:formatDate value="${x.time.time}" type="both"/></td><td><c:out value="${x.receiver}"/></td><td><c:out value="${x.subject}"/></td><td><c:out value="${x.message}"/></td></tr></c:forEach>
</table>
</c:when>
</c:choose>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Edit host"><script type="text/javascript" src="aa.js"></script></t:head>
<body>
<c:set var="b" value="${bean}"/>
<c:set var="h" value="${b.host}"/>
<c:set var="hid"><c:out value="${h.id}"/></c:set>
<c:set var="self">BNator?mod=admin&amp;submod=edithost&amp;id=${hid}</c:set>
<c:set var="form"><form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="edithost"><input type="hidden" name="id" value="${hid}"></c:set>
<h1>Host <c:out value="${h.host}"/></h1>
<t:message text="${messageString}"/>
<p>${h.active ? 'active' : 'inactive'} <a href="${self}&amp;act=${h.active ? 'deactivate' : 'activate'}">${h.active ? 'deactivate' : 'activate'}</a>
| agent <c:out value="${h.agentVersion}"/>, last contact <fmt:formatDate value="${h.agentLastContact}" type="both"/>
| <c:forEach var="ip" items="${b.otherIPs}"><c:out value="${ip}"/> </c:forEach></p>
<bn:tabs clazz="top" id="edithost" active="${b.activeTab}">
<bn:tab id="host" title="Host">
${form}
<table>
<tr><td>Host name</td><td><input type="text" name="hostname" value="<c:out value='${h.host}'/>"></td></tr>
<tr><td>IP</td><td><input type="text" name="ip" value="<c:out value='${h.ip}'/>"> <label><input type="checkbox" name="fixip"${h.fixIP ? ' checked' : ''}> fixed</label></td></tr>
<tr><td>Ping monitoring</td><td><input type="checkbox" name="icmp"${h.icmpMonitoring ? ' checked' : ''}></td></tr>
<c:if test="${b.showSNMP}"><tr><td>SNMP</td><td><input type="checkbox" name="snmpactive"${h.snmpActive ? ' checked' : ''}> community <input type="password" name="snmpcommunity" value="*****"> repeat <input type="password" name="snmpcommunityrepeat" value="*****"></td></tr></c:if>
<tr><td>Host monitoring</td><td><input type="checkbox" name="hostMonitoring"${h.hostMonitoring ? ' checked' : ''}></td></tr>
<tr><td>Performance monitoring</td><td><input type="checkbox" name="performanceMonitoring"${h.performanceMonitoring ? ' checked' : ''}></td></tr>
<tr><td>Clear agent information</td><td><input type="checkbox" name="clearAgentInfo"></td></tr>
</table>
<input type="submit" name="updatehost" value="Save"></form>
</bn:tab>
<bn:tab id="disks" title="Disks">
<table class="list"><tr><th>Disk</th><th>Threshold (MB)</th><th>Monitored</th><th></th></tr>
<c:forEach var="d" items="${b.harddisks}"><tr>${form}<input type="hidden" name="caption" value="<c:out value='${d.caption}'/>">
<td><c:out value="${d.caption}"/> <c:out value="${d.volumeName}"/></td><td><input type="text" name="threshold" size="6" value="<fmt:formatNumber value='${d.threshold / 1048576}' maxFractionDigits="0" groupingUsed="false"/>"></td>
<td><input type="checkbox" name="monitored"${d.monitored ? ' checked' : ''}></td><td><input type="submit" name="updatehostdisk" value="Save"></td></form></tr></c:forEach>
</table>
</bn:tab>
<bn:tab id="services" title="Services">
<table class="list"><tr><th>Service</th><th>State</th><th>Needed</th></tr>
<c:forEach var="s" items="${b.services}"><tr><td><c:out value="${s.serviceDN}"/></td><td><c:out value="${s.state}"/></td>
<td>${s.needed ? 'yes' : 'no'} <a href="${self}&amp;act=changeServiceNeeded&amp;service=<c:out value='${s.serviceSN}'/>&amp;needed=${not s.needed}">change</a></td></tr></c:forEach>
</table>
</bn:tab>
<c:forEach var="q" items="${b.databaseServers}"><c:set var="qp">bessql<c:out value="${q.id}"/></c:set>
<bn:tab id="sql${q.id}" title="BES database">
${form}<input type="hidden" name="sqlid" value="<c:out value='${q.id}'/>">
Database <input type="text" name="${qp}.dbname" value="<c:out value='${q.dbName}'/>"> Port <input type="text" name="${qp}.port" size="5" value="${q.port}">
User <input type="text" name="${qp}.user" value="<c:out value='${q.username}'/>"> Password <input type="password" name="${qp}.pass" value="*****"> Domain <input type="text" name="${qp}.domain" value="<c:out value='${q.domain}'/>">
<input type="submit" name="updatehostsqldb" value="Save"></form>
</bn:tab>
</c:forEach>
<c:forEach var="bes" items="${b.besServers}"><c:set var="bid"><c:out value="${bes.id}"/></c:set>
<bn:tab id="bes${bid}" title="BES">
<h3>Log parser</h3>
${form}<input type="hidden" name="besid" value="${bid}">
<label><input type="checkbox" name="logparserenabled_${bid}"${bes.logParsingEnabled ? ' checked' : ''}> BES logs</label> path <input type="text" name="logpath_${bid}" size="40" value="<c:out value='${bes.logParsingPath}'/>"><br>
<label><input type="checkbox" name="complianceparserenabled_${bid}"${bes.complianceParsingEnabled ? ' checked' : ''}> compliance logs</label> path <input type="text" name="compliancepath_${bid}" size="40" value="<c:out value='${bes.complianceParsingPath}'/>">
<input type="submit" name="updatebeslogparser" value="Save"></form>
<h3>Mail round trip</h3>
${form}<input type="hidden" name="besid" value="${bid}">
<label><input type="checkbox" name="mailroundtripenabled_${bid}"${bes.mailRoundTripEnabled ? ' checked' : ''}> enabled</label>
user <input type="text" name="roundtripusername_${bid}" value="<c:out value='${bes.mailRoundTripUser.displayName}'/>"><input type="hidden" name="roundtripuserid_${bid}" value="<c:out value='${bes.mailRoundTripUser.id}'/>">
device password <input type="password" name="devicepassword_${bid}" value="<c:out value='${bes.mailRoundTripDevicePassword}'/>">
<input type="submit" name="updatemailroundtrip" value="Save"></form>
<h3>Traffic push</h3>
<p><a href="${self}&amp;act=enabletrafficpush&amp;besid=${bid}">enable for all users</a> | <a href="${self}&amp;act=disabletrafficpush&amp;besid=${bid}">disable for all users</a> |
new users: ${bes.newUserPushEnabled ? 'on' : 'off'} <a href="${self}&amp;act=changeNewUserPushEnabled&amp;besid=${bid}&amp;enabled=${not bes.newUserPushEnabled}">change</a></p>
</bn:tab>
</c:forEach>
<bn:tab id="agent" title="Agent">
${form}
<h3>BES user administration client</h3>
Database <select name="bbuadatabase"><option value=""></option><c:forEach var="q" items="${b.besDatabases}"><option value="<c:out value='${q.id}'/>"${q.id eq h.besUserAdminClientDatabase.id ? ' selected' : ''}><c:out value="${q.dbName}"/></option></c:forEach></select>
path <input type="text" name="bbuapath" size="40" value="<c:out value='${h.besUserAdminClientPath}'/>"> password <input type="password" name="pass" value="*****"> repeat <input type="password" name="passrepeat" value="*****">
<input type="submit" name="updatebbua" value="Save"></form>
${form}
<h3>Mail round trip device client</h3>
BES <select name="mailroundtripbes"><option value=""></option><c:forEach var="x" items="${b.allBESServers}"><option value="<c:out value='${x.id}'/>"${x.id eq h.mailRoundTripBES.id ? ' selected' : ''}><c:out value="${x.name}"/></option></c:forEach></select>
<input type="submit" name="updatemrt" value="Save"></form>
${form}
<h3>64 bit Java</h3>
<input type="text" name="jre64bitpath" size="40" value="<c:out value='${h.JRE64BitPath}'/>"> <input type="submit" name="updatejre" value="Save"></form>
</bn:tab>
<c:forEach var="x" items="${b.exchangeServers}">
<bn:tab id="exchange" title="Exchange">
${form}<input type="hidden" name="mailserverid" value="<c:out value='${x.mailServerId}'/>">
<label><input type="checkbox" name="monitoring"${x.monitoring ? ' checked' : ''}> monitoring</label>
<select name="exchangeType"><c:forEach var="t" items="${b.exchangeServerTypes}"><option value="${t}"${t eq x.exchangeType ? ' selected' : ''}>${t}</option></c:forEach></select>
install path <input type="text" name="installPath" size="40" value="<c:out value='${x.installPath}'/>">
<input type="submit" name="updateexchange" value="Save"></form>
</bn:tab>
</c:forEach>
<c:forEach var="x" items="${b.dominoServers}"><c:set var="did"><c:out value="${x.id}"/></c:set>
<bn:tab id="domino${did}" title="Domino">
${form}<input type="hidden" name="dominoid" value="${did}">
<label><input type="checkbox" name="diiopenabled"${x.diiopEnabled ? ' checked' : ''}> DIIOP</label> port <input type="text" name="diiopport" size="5" value="${x.diiopPort}">
account <input type="text" name="diiopacc" value="<c:out value='${x.diiopAccount}'/>"> password <input type="password" name="diioppwd" value="*****">
<input type="submit" name="updatedomino" value="Save"></form>
<h3>Processes</h3>
<ul><c:forEach var="task" items="${b.dominoProcesses[x]}"><li><c:out value="${task.name}"/> ${task.required ? '(needed)' : ''} <a href="${self}&amp;act=changeDominoProcessNeeded&amp;dominoProcess=<c:out value='${task.id}'/>&amp;needed=${not task.required}">change</a></li></c:forEach></ul>
<h3>Replication</h3>
<c:forEach var="r" items="${b.dominoReplicationMonitorings[x]}">
<p><c:out value="${r.database}"/> <a href="${self}&amp;deldatabase=1&amp;dominoid=${did}&amp;monitoringid=${r.id}">delete</a><br>
<c:forEach var="target" items="${b.dominoReplicationTargets[r]}"><c:out value="${target.server.host.host}"/> <a href="${self}&amp;deltarget=1&amp;dominoid=${did}&amp;monitoringid=${r.id}&amp;targetid=${target.id}">delete</a><br></c:forEach>
${form}<input type="hidden" name="dominoid" value="${did}"><input type="hidden" name="monitoringid" value="${r.id}">
<select name="targetid"><c:forEach var="s" items="${b.availReplicationMonitoringServers[r]}"><option value="${s.id}"><c:out value="${s.host.host}"/></option></c:forEach></select> <input type="submit" name="addtarget" value="Add target"></form></p>
</c:forEach>
${form}<input type="hidden" name="dominoid" value="${did}">Database <input type="text" name="database"> <input type="submit" name="adddatabase" value="Add"></form>
</bn:tab>
</c:forEach>
<c:forEach var="x" items="${b.idokorroServers}"><c:set var="xid"><c:out value="${x.id}"/></c:set>
<bn:tab id="idokorro${xid}" title="Idokorro">
${form}<input type="hidden" name="rovemobileadminid" value="${xid}">
<label><input type="checkbox" name="monitoring_${xid}"${x.monitoring ? ' checked' : ''}> monitoring</label> install path <input type="text" name="installpath_${xid}" size="40" value="<c:out value='${x.installPath}'/>">
<input type="submit" name="updaterovemobileadmin" value="Save"></form>
</bn:tab>
</c:forEach>
<c:forEach var="x" items="${b.IQSuiteServers}"><c:set var="xid"><c:out value="${x.id}"/></c:set>
<bn:tab id="iqsuite${xid}" title="iQSuite">
${form}<input type="hidden" name="iqsuiteid" value="${xid}">
<label><input type="checkbox" name="configParsing_${xid}"${x.configParsingEnabled ? ' checked' : ''}> read configuration</label> install path <input type="text" name="installpath_${xid}" size="40" value="<c:out value='${x.installPath}'/>">
<input type="submit" name="updateiqsuite" value="Save"></form>
</bn:tab>
</c:forEach>
<bn:tab id="maintenanceschedule" title="Maintenance">
<jsp:include page="/admin/edithost_maintenanceschedule.jsp"/>
<form method="post" action="BNator?mod=admin&amp;submod=edithost&amp;id=${hid}&amp;act=uploadmaintenanceschedule" enctype="multipart/form-data">
Import iCalendar file <input type="file" name="calendar"> <input type="submit" value="Import"></form>
</bn:tab>
</bn:tabs>
<p><a href="BNator?mod=admin">Hosts</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Escalation (Exchange)"/>
<body>
<c:set var="e" value="${exchangeEscalationBean}"/>
<h1>Escalation (Exchange)</h1>
<t:message text="${e.message}"/>
<table class="list">
<tr><td>BES</td><td><c:out value="${e.besName}"/></td></tr>
<tr><td>BES version</td><td><c:out value="${e.besVersion}"/></td></tr>
<tr><td>Windows</td><td><c:out value="${e.besWindowsVersion}"/></td></tr>
<tr><td>Users</td><td><c:out value="${e.besUserCount}"/></td></tr>
<tr><td>SRP</td><td><c:out value="${e.srpIdentifier}"/></td></tr>
<tr><td>MDAC</td><td><c:out value="${e.mdacVersion}"/></td></tr>
<tr><td>BES database</td><td><c:out value="${e.besSqlServer.dbName}"/></td></tr>
<tr><td>CDO.DLL</td><td><c:out value="${e.cdoDll}"/></td></tr>
<tr><td>EMSMDB32.DLL</td><td><c:out value="${e.emsmdb32Dll}"/></td></tr>
<tr><td>MAPI32.DLL</td><td><c:out value="${e.mapi32Dll}"/></td></tr>
<tr><td>MSADO15.DLL</td><td><c:out value="${e.msado15Dll}"/></td></tr>
<tr><td>Dispatcher</td><td><c:out value="${e.dispatcherVersion}"/></td></tr>
<tr><td>Alert</td><td><c:out value="${e.alertVersion}"/></td></tr>
<tr><td>Attachment</td><td><c:out value="${e.attachmentServiceVersion}"/></td></tr>
<tr><td>Controller</td><td><c:out value="${e.controllerVersion}"/></td></tr>
<tr><td>Database consistency</td><td><c:out value="${e.databaseConsitencyServiceVersion}"/></td></tr>
<tr><td>MDS connection</td><td><c:out value="${e.mdsConnectionServiceVersion}"/></td></tr>
<tr><td>Policy</td><td><c:out value="${e.policyServiceVersion}"/></td></tr>
<tr><td>Router</td><td><c:out value="${e.routerVersion}"/></td></tr>
<tr><td>Synchronization</td><td><c:out value="${e.synchronizationServiceVersion}"/></td></tr>
<tr><td>User administration</td><td><c:out value="${e.userAdminServiceVersion}"/></td></tr>
</table>
<h2>Exchange servers</h2><table class="list"><tr><th>Name</th><th>Version</th><th>Operating system</th></tr><c:forEach var="s" items="${e.exchangeServerInfo}"><tr><td><c:out value="${s.name}"/></td><td><c:out value="${s.version}"/></td><td><c:out value="${s.osVersion}"/></td></tr></c:forEach></table>
<form method="post" action="BNator">
<input type="hidden" name="mod" value="besdetail"><input type="hidden" name="submod" value="escalation"><input type="hidden" name="act" value="send">
<input type="hidden" name="besid" value="<c:out value='${e.besId}'/>">
<p>Recent changes<br><textarea name="recentchanges" rows="4" cols="60"><c:out value="${e.recentChanges}"/></textarea></p>

<p><input type="submit" name="pdf" value="PDF"> or e-mail to <input type="text" name="receiver" value="<c:out value='${e.email}'/>"> <input type="submit" name="email" value="Send"></p>
</form>
</body>
</html>

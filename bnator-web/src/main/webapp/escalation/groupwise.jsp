<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Escalation (GroupWise)"/>
<body>
<c:set var="e" value="${groupWiseEscalationBean}"/>
<h1>Escalation (GroupWise)</h1>
<t:message text="${e.message}"/>
<table class="list">
<tr><td>BES version</td><td><c:out value="${e.besVersion}"/></td></tr>
<tr><td>Windows</td><td><c:out value="${e.besWindowsVersion}"/></td></tr>
<tr><td>Users</td><td><c:out value="${e.besUserCount}"/></td></tr>
<tr><td>SRP</td><td><c:out value="${e.srpIdentifier}"/></td></tr>
<tr><td>Network speed</td><td><c:out value="${e.networkSpeed}"/></td></tr>
<tr><td>BlackBerryServer.exe</td><td><c:out value="${e.versionBlackBerryServerExe}"/></td></tr>
<tr><td>BBAttachBESExtension.exe</td><td><c:out value="${e.versionBBAttachBESExtensionExe}"/></td></tr>
<tr><td>BBAttachBESExtension.dll</td><td><c:out value="${e.versionBBAttachBESExtensionDll}"/></td></tr>
<tr><td>Recent changes</td><td><c:out value="${e.recentChanges}"/></td></tr>
</table>
<h2>Mail servers</h2><ul><c:forEach var="s" items="${e.communicatingMailServers}"><li><c:out value="${s}"/></li></c:forEach></ul>
</body>
</html>

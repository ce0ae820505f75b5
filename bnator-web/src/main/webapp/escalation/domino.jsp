<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Escalation (Domino)"/>
<body>
<c:set var="e" value="${dominoEscalationBean}"/>
<h1>Escalation (Domino)</h1>
<t:message text="${e.message}"/>
<table class="list">
<tr><td>BES</td><td><c:out value="${e.besName}"/></td></tr>
<tr><td>BES version</td><td><c:out value="${e.besVersion}"/></td></tr>
<tr><td>Windows</td><td><c:out value="${e.besWindowsVersion}"/></td></tr>
<tr><td>BES count</td><td><c:out value="${e.besCount}"/></td></tr>
<tr><td>Users</td><td><c:out value="${e.besUserCount}"/></td></tr>
<tr><td>SRP</td><td><c:out value="${e.srpIdentifier}"/></td></tr>
<tr><td>Network speed</td><td><c:out value="${e.networkSpeed}"/></td></tr>
<tr><td>BES database</td><td><c:out value="${e.besSqlServer.dbName}"/></td></tr>
</table>
<h2>Domino servers</h2><table class="list"><tr><th>Name</th><th>Version</th><th>Operating system</th></tr><c:forEach var="s" items="${e.dominoServerInfo}"><tr><td><c:out value="${s.name}"/></td><td><c:out value="${s.version}"/></td><td><c:out value="${s.osVersion}"/></td></tr></c:forEach></table>
<form method="post" action="BNator">
<input type="hidden" name="mod" value="besdetail"><input type="hidden" name="submod" value="escalation"><input type="hidden" name="act" value="send">
<input type="hidden" name="besid" value="<c:out value='${e.besId}'/>">
<p>Recent changes<br><textarea name="recentchanges" rows="4" cols="60"><c:out value="${e.recentChanges}"/></textarea></p>
<p>Additional software<br><textarea name="additionalsoftware" rows="4" cols="60"><c:out value="${e.additionalSoftware}"/></textarea></p>
<p><input type="submit" name="pdf" value="PDF"> or e-mail to <input type="text" name="receiver" value="<c:out value='${e.email}'/>"> <input type="submit" name="email" value="Send"></p>
</form>
</body>
</html>

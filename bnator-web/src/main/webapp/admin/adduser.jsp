<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Add users"/>
<body>
<c:set var="b" value="${addUserBean}"/>
<h1>Add users</h1>
<t:message text="${b.message}"/>
<form method="get" action="BNator"><input type="hidden" name="mod" value="besuser"><input type="hidden" name="submod" value="adduser">
BES <select name="server"><c:forEach var="s" items="${b.servers}"><option value="<c:out value='${s.id}'/>"${s.id eq b.server.id ? ' selected' : ''}><c:out value="${s.name}"/></option></c:forEach></select> <input type="submit" value="Choose"></form>
<c:if test="${not empty b.server}">
<c:set var="rows" value="${empty b.users ? 5 : fn:length(b.users)}"/>
<form method="post" action="BNator"><input type="hidden" name="mod" value="besuser"><input type="hidden" name="submod" value="adduser"><input type="hidden" name="act" value="add">
<input type="hidden" name="server" value="<c:out value='${b.server.id}'/>"><input type="hidden" name="count" value="${rows}">
<table class="list">
<tr><th>E-mail</th><th>PIN</th><th>Activation password</th><th>Expiry (hours)</th><th>IT policy</th><th>Group</th><c:if test="${b.domino}"><th>Address book database</th><th>Memo database</th></c:if></tr>
<c:forEach var="i" begin="1" end="${rows}">
<c:set var="u" value="${empty b.users ? null : b.users[i - 1]}"/>
<tr><td><input type="text" name="email_${i}" value="<c:out value='${u[0]}'/>"></td><td><input type="text" name="pin_${i}" size="8" value="<c:out value='${u[1]}'/>"></td>
<td><input type="password" name="actpwd_${i}"></td><td><input type="text" name="actexpiry_${i}" size="3"></td>
<td><select name="itpolicy_${i}"><option value=""></option><c:forEach var="p" items="${b.itPolicies}"><option><c:out value="${p.policyName}"/></option></c:forEach></select></td>
<td><select name="group_${i}"><option value=""></option><c:forEach var="g" items="${b.groups}"><option><c:out value="${g.name}"/></option></c:forEach></select></td>
<c:if test="${b.domino}"><td><input type="text" name="addrdb_${i}"></td><td><input type="text" name="memodb_${i}"></td></c:if></tr>
</c:forEach>
</table>
<input type="submit" value="Add">
</form>
<form method="post" action="BNator?mod=besuser&amp;submod=adduser&amp;act=import" enctype="multipart/form-data">
<input type="hidden" name="server" value="<c:out value='${b.server.id}'/>">Import a list (one user a line) <input type="file" name="userlist"> <input type="submit" value="Import"></form>
</c:if>
<c:if test="${not empty b.ldapHosts}">
<h2>Directory lookup</h2>
<form method="get" action="BNator" target="_blank"><input type="hidden" name="mod" value="besuser"><input type="hidden" name="submod" value="adduser"><input type="hidden" name="act" value="lookup">
<select name="id"><c:forEach var="l" items="${b.ldapHosts}"><option value="<c:out value='${l.id}'/>"><c:out value="${l.host}"/></option></c:forEach></select>
<select name="searchtype"><option value="0">starting with</option><option value="1">containing</option><option value="2">exactly</option></select>
<input type="text" name="searchstring"> max <input type="text" name="maxcount" value="20" size="3"> <input type="submit" value="Look up"></form>
</c:if>
<aa:zone name="actions">
<t:actions actions="${b.actions}"/>
<c:if test="${b.pendingActions}"><p><a href="BNator?mod=besuser&amp;submod=adduser&amp;server=<c:out value='${b.server.id}'/>">Refresh</a></p></c:if>
</aa:zone>
<form method="post" action="BNator"><input type="hidden" name="mod" value="besuser"><input type="hidden" name="submod" value="adduser"><input type="hidden" name="act" value="clearadminclientlist"><input type="submit" value="Clear action list"></form>
</body>
</html>

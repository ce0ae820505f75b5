<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="LDAP"/>
<body>
<h1>LDAP directories</h1>
<table class="list">
<tr><th>Host</th><th>Port</th><th>Domain</th><th></th></tr>
<c:forEach var="l" items="${ldaps}">
<tr><td><a href="BNator/admin/ldap/<c:out value='${l.id}'/>"><c:out value="${l.host}"/></a></td><td><c:out value="${l.port}"/></td><td><c:out value="${l.domainName}"/></td>
<td><a href="BNator/admin/ldap?delete=<c:out value='${l.id}'/>">delete</a></td></tr>
</c:forEach>
</table>
<p>New: <c:forEach var="t" items="${ldapTypes}"><a href="BNator/admin/ldap/new?type=<c:out value='${t.key.mappedValue}'/>"><c:out value="${t.value}"/></a> </c:forEach></p>
</body>
</html>

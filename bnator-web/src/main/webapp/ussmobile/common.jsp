<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Common"/>
<body>
<%@ include file="/WEB-INF/jspf/mobilehead.jspf" %>
<h1>Common</h1>
<table class="list">
<tr><td>E-mail</td><td><c:out value="${u.EMail}"/></td></tr><tr><td>PIN</td><td><c:out value="${u.pin}"/></td></tr>
<tr><td>IT policy</td><td><c:out value="${ub.itPolicy.policyName}"/></td></tr><tr><td>Last contact</td><td><fmt:formatDate value="${u.lastContactTime.time}" type="both"/></td></tr>
</table>
</body>
</html>

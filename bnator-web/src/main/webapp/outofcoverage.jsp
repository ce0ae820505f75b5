<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Out of coverage"/>
<body>
<h1>Out of coverage</h1>
<table class="list">
<tr><th></th><th>Provider</th><th>Users</th><th>Out of coverage</th><th>%</th></tr>
<c:forEach var="p" items="${outOfCoverageBean.providers}">
<tr><td><img src="images/${fn:escapeXml(p.statusPic)}" alt=""></td><td><a href="BNator?mod=outofcoverage&amp;act=show&amp;provider=<c:out value='${fn:escapeXml(p.providerName)}'/>"><c:out value="${p.providerName}"/></a></td>
<td><c:out value="${p.userCount}"/></td><td><c:out value="${p.usersOutOfCoverage}"/></td><td><fmt:formatNumber value="${p.percent}" maxFractionDigits="1"/></td></tr>
</c:forEach>
</table>
<c:if test="${not empty outOfCoverageBean.outOfCoverageUsers}">
<h2>Users out of coverage</h2>
<ul><c:forEach var="u" items="${outOfCoverageBean.outOfCoverageUsers}"><li><a href="BNator?mod=userdetail&amp;id=<c:out value='${u.id}'/>"><c:out value="${u.displayName}"/></a> <fmt:formatDate value="${u.lastContactTime.time}" type="both"/></li></c:forEach></ul>
</c:if>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head/>
<body>
<c:choose>
<c:when test="${sessionScope.sessionBean.firstlevel}">
<a href="BNator?mod=firstlevel" target="content">First level</a> |
</c:when>
<c:otherwise>
<a href="BNator?mod=overview" target="content">Overview</a> |
<a href="BNator/charts" target="content">Charts</a> |
<a href="BNator?mod=besuser" target="content">BES users</a> |
<a href="BNator?mod=reports" target="content">Reports</a> |
<a href="BNator?mod=outofcoverage" target="content">Out of coverage</a> |
<a href="BNator?mod=update" target="content">Updates</a> |
<a href="BNator/datacompliance" target="content">Data compliance</a> |
<c:if test="${sessionScope.sessionBean.admin}"><a href="BNator?mod=admin" target="content">Administration</a> | </c:if>
</c:otherwise>
</c:choose>
<c:if test="${menuBean.showAccount}"><a href="BNator/account" target="content">Account</a> |</c:if>
<a href="BNator/settings" target="content">Settings</a> |
<a href="BNator?mod=logout" target="_top">Logout</a>
<c:out value="${sessionScope.sessionBean.username}"/>
</body>
</html>

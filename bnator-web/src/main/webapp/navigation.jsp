<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Navigation"><script type="text/javascript" src="aa.js"></script></t:head>
<body<c:if test="${init}"> onload="ajaxAnywhere.getAJAX('BNator?mod=navigation')"</c:if>>
<aa:zone name="monitor">
<c:if test="${navigationBean.remainingDays ge 0}"><p>Trial: <c:out value="${navigationBean.remainingDays}"/> days left</p></c:if>
<c:if test="${navigationBean.updatesAvailable}"><p><a href="BNator?mod=update" target="content">Updates available</a></p></c:if>
</aa:zone>
<ul>
<c:forEach var="node" items="${navigationBean.navigationTree}">
<aa:zone name="${node.id}">
<t:node node="${node}"/>
<c:if test="${node.id ne 'others'}">
<c:set var="failed" value="${navigationBean.showOnlyFailed[node.id]}"/>
<c:url var="u" value="BNator"><c:param name="mod" value="navigation"/><c:param name="changeShowOnlyFailed" value="${node.id}"/><c:param name="to" value="${not failed}"/></c:url>
<a href="${fn:escapeXml(u)}">${failed ? 'show all' : 'show only failed'}</a>
</c:if>
</aa:zone>
</c:forEach>
</ul>
<aa:zone name="restartrequest"></aa:zone>
<p><a href="BNator?mod=navigation&amp;act=logout" target="_top">Logout</a></p>
</body>
</html>

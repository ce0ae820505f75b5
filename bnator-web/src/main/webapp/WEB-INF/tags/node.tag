<%@ tag body-content="empty" %><%@ attribute name="node" required="true" type="java.lang.Object" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %><%@ taglib prefix="t" tagdir="/WEB-INF/tags" %>
<%-- one node of the navigation tree (NavigationTreeBean) and its subtree; the +/- link stores the collapsed ids --%>
<li>
<c:if test="${not empty node.subTree}">
<c:set var="list" value="${sessionScope.sessionBean.collapsedNavigationBlocks}"/>
<c:choose>
<c:when test="${node.collapse}"><c:set var="nl" value=""/><c:forEach var="b" items="${fn:split(list, ' ')}"><c:if test="${b ne node.id}"><c:set var="nl" value="${nl} ${b}"/></c:if></c:forEach></c:when>
<c:otherwise><c:set var="nl" value="${list} ${node.id}"/></c:otherwise>
</c:choose>
<c:url var="u" value="BNator"><c:param name="mod" value="navigation"/><c:param name="collapsed" value="${fn:trim(nl)}"/></c:url>
<a href="${fn:escapeXml(u)}">${node.collapse ? '[+]' : '[-]'}</a>
</c:if>
<c:if test="${not empty node.icon}"><img src="images/${fn:escapeXml(node.icon)}" alt=""></c:if>
<c:choose>
<c:when test="${not empty node.link}"><a href="${fn:escapeXml(node.link)}" target="${fn:startsWith(node.link, 'http') ? '_blank' : 'content'}"><c:out value="${node.name}"/></a></c:when>
<c:otherwise><c:out value="${node.name}"/></c:otherwise>
</c:choose>
<c:if test="${not empty node.subTree and not node.collapse}">
<ul><c:forEach var="child" items="${node.subTree}"><t:node node="${child}"/></c:forEach></ul>
</c:if>
</li>

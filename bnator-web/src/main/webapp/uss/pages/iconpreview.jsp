<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Icons"/>
<body>
<c:forEach var="i" items="${bean.icons}"><img src="BNator/favorites/icon?id=<c:out value='${i.id}'/>" alt="" title="<c:out value='${i.id}'/>"> </c:forEach>
<p><c:if test="${bean.start gt 0}"><a href="uss?page=iconpreview&amp;start=${bean.start - bean.pagesize}">previous</a></c:if>
<c:if test="${fn:length(bean.icons) ge bean.pagesize}"><a href="uss?page=iconpreview&amp;start=${bean.start + bean.pagesize}">next</a></c:if></p>
</body>
</html>

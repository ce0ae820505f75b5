<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="LCS server"/>
<body>
<c:set var="b" value="${lcsDetailBean}"/>
<h1>LCS server <c:out value="${b.hostDBBean.host}"/></h1>
<c:set var="self">BNator?mod=lcsdetail&amp;id=<c:out value="${param.id}"/></c:set>

<t:hostinfo host="${b.hostDetails}" services="${b.servicesDetails}" disks="${b.harddiskDetails}" action="${self}"/>
</body>
</html>

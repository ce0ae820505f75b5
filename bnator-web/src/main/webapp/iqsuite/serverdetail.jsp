<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="iQSuite server"/>
<body>
<c:set var="b" value="${iqSuiteDetailBean}"/>
<h1>iQSuite server <c:out value="${b.hostDBBean.host}"/></h1>
<c:set var="self">BNator?mod=iqsuitedetail&amp;id=<c:out value="${param.id}"/></c:set>

<t:hostinfo host="${b.hostDetails}" services="${b.servicesDetails}" disks="${b.harddiskDetails}" action="${self}"/>
</body>
</html>

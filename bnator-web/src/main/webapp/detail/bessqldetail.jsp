<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="BES SQL server"/>
<body>
<c:set var="b" value="${besSqlDetailBean}"/>
<h1>BES SQL server <c:out value="${b.hostName}"/></h1>
<p>Version <c:out value="${b.dbVersion}"/> <c:out value="${b.msdeVersion}"/></p>
<h2>Databases</h2>
<ul><c:forEach var="d" items="${b.databases}"><li><c:out value="${d.dbName}"/></li></c:forEach></ul>
<h2>BES servers</h2>
<ul><c:forEach var="h" items="${b.affectedBesServers}"><li><c:out value="${h.host}"/></li></c:forEach></ul>
<c:set var="self">BNator?mod=bessqldetail&amp;id=<c:out value="${b.hostDBBean.id}"/></c:set>
<t:hostinfo host="${b.hostDetails}" services="${b.servicesDetails}" disks="${b.harddiskDetails}" action="${self}"/>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Updates"/>
<body>
<c:set var="u" value="${updateBean}"/>
<h1>Updates</h1>
<h2>BNator</h2>
<p><a href="BNator?mod=update&amp;submod=releasenotes">Release notes</a></p>
<p>Installed <c:out value="${u.bnatorCurrentVersion}"/><c:if test="${u.bnatorUpdate}">, available <c:out value="${u.bnatorVersion}"/>
<c:if test="${not empty u.bnatorDownloadURL}"> <a href="<c:out value='${u.bnatorDownloadURL}'/>" target="_blank">download</a></c:if>
<c:choose><c:when test="${u.bnatorVersionAcknowledged}"> <a href="BNator?mod=update&amp;act=bndeack">mark as new</a></c:when><c:otherwise> <a href="BNator?mod=update&amp;act=bnack">acknowledge</a></c:otherwise></c:choose></c:if></p>
<h2>BES</h2>
<table class="list">
<tr><th>BES</th><th>Version</th><th>Version update</th><th>Bundle update</th></tr>
<c:forEach var="b" items="${u.besUpdates}">
<tr><td><c:out value="${b.besName}"/></td><td><c:out value="${b.besVersion}"/> (<c:out value="${b.besBuild}"/>)</td>
<td><img src="images/${fn:escapeXml(b.versionStatusPic)}" alt=""> <c:if test="${not empty b.versionUpdate}"><c:out value="${b.versionUpdate.releaseString}"/> <c:choose><c:when test="${b.versionUpdate.acknowledged}"><a href="BNator?mod=update&amp;act=deack&amp;id=<c:out value='${b.versionUpdate.id}'/>">mark as new</a></c:when><c:otherwise><a href="BNator?mod=update&amp;act=ack&amp;id=<c:out value='${b.versionUpdate.id}'/>">acknowledge</a></c:otherwise></c:choose><c:if test="${not empty b.versionUpdate.link}"> <a href="<c:out value='${b.versionUpdate.link}'/>" target="_blank">information</a></c:if></c:if></td>
<td><img src="images/${fn:escapeXml(b.bundleStatusPic)}" alt=""> <c:if test="${not empty b.bundleUpdate}"><c:out value="${b.bundleUpdate.bundleString}"/> <c:choose><c:when test="${b.bundleUpdate.acknowledged}"><a href="BNator?mod=update&amp;act=deack&amp;id=<c:out value='${b.bundleUpdate.id}'/>">mark as new</a></c:when><c:otherwise><a href="BNator?mod=update&amp;act=ack&amp;id=<c:out value='${b.bundleUpdate.id}'/>">acknowledge</a></c:otherwise></c:choose><c:if test="${not empty b.bundleUpdate.link}"> <a href="<c:out value='${b.bundleUpdate.link}'/>" target="_blank">information</a></c:if></c:if></td></tr>
</c:forEach>
</table>
<h2>Devices</h2>
<table class="list">
<tr><th>Device</th><th>Version</th><th>Update</th></tr>
<c:forEach var="d" items="${u.deviceUpdates}">
<tr><td><c:out value="${d.deviceType}"/></td><td><c:out value="${d.completeVersionString}"/></td>
<td><img src="images/${fn:escapeXml(d.statusPic)}" alt=""> <c:if test="${not empty d.updateDBBean}"><c:out value="${d.updateDBBean.releaseString}"/> <c:choose><c:when test="${d.updateDBBean.acknowledged}"><a href="BNator?mod=update&amp;act=deack&amp;id=<c:out value='${d.updateDBBean.id}'/>">mark as new</a></c:when><c:otherwise><a href="BNator?mod=update&amp;act=ack&amp;id=<c:out value='${d.updateDBBean.id}'/>">acknowledge</a></c:otherwise></c:choose><c:if test="${not empty d.updateDBBean.link}"> <a href="<c:out value='${d.updateDBBean.link}'/>" target="_blank">information</a></c:if></c:if></td></tr>
</c:forEach>
</table>
</body>
</html>

<%@ tag body-content="empty" %><%@ attribute name="host" required="false" type="java.lang.Object" %><%@ attribute name="services" required="false" type="java.lang.Object" %><%@ attribute name="disks" required="false" type="java.lang.Object" %><%@ attribute name="action" required="false" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %><%@ taglib prefix="bn" uri="/WEB-INF/bnator.tld" %>
<%-- host (HostDetailBean), its services (ServicesDetailBean, with start/stop/restart posted to action) and disks (HarddiskDetailBean) --%>
<c:if test="${not empty host}">
<h2>Host <c:out value="${host.hostName}"/></h2>
<table class="list">
<tr><td>Ping</td><td><c:if test="${not empty host.pingStatePic}"><img src="images/${fn:escapeXml(host.pingStatePic)}" alt=""></c:if></td></tr>
<tr><td>Agent contact</td><td><c:if test="${not empty host.agentContactStatePic}"><img src="images/${fn:escapeXml(host.agentContactStatePic)}" alt=""></c:if></td></tr>
<c:if test="${host.showSnmp}"><tr><td>SNMP</td><td><img src="images/${fn:escapeXml(host.snmpStatusPic)}" alt=""></td></tr></c:if>
<tr><td>Downtime</td><td><bn:formatDuration value="${host.totalDowntimeForInterval}" skip="1"/> (total <bn:formatDuration value="${host.totalDowntime}" skip="1"/>)</td></tr>
</table>
<c:if test="${host.hasPerformanceParameter}"><p><a href="BNator/host?id=<c:out value='${host.hostDBBean.id}'/>&amp;type=performance">Performance</a></p></c:if>
</c:if>
<c:if test="${not empty services}">
<h2>Services</h2>
<table class="list">
<tr><th></th><th>Service</th><th>State</th><th>Status</th><c:if test="${services.showControls}"><th></th></c:if></tr>
<c:forEach var="s" items="${services.services}">
<tr><td><c:if test="${not empty s.statusPic}"><img src="images/${fn:escapeXml(s.statusPic)}" alt=""></c:if></td>
<td><c:out value="${s.serviceDN}"/> (<c:out value="${s.serviceSN}"/>)</td><td><c:out value="${s.state}"/></td><td><c:out value="${s.status}"/></td>
<c:if test="${services.showControls}"><td><form method="post" action="${fn:escapeXml(action)}"><input type="hidden" name="act" value="service"><input type="hidden" name="service" value="<c:out value='${s.serviceSN}'/>">
<select name="type"><option value="restart">restart</option><option value="start">start</option><option value="stop">stop</option></select> <input type="submit" value="OK"></form></td></c:if></tr>
</c:forEach>
</table>
</c:if>
<c:if test="${not empty disks}">
<h2>Hard disks</h2>
<table class="list">
<tr><th></th><th>Disk</th><th>Size</th><th>Free</th><th>Threshold</th></tr>
<c:forEach var="d" items="${disks.harddisks}">
<tr><td><c:if test="${not empty d.statusPic}"><img src="images/${fn:escapeXml(d.statusPic)}" alt=""></c:if></td><td><c:out value="${d.harddisk.caption} ${d.harddisk.volumeName}"/></td>
<td><bn:formatBytes bytes="${d.harddisk.mySize}"/></td><td><bn:formatBytes bytes="${d.harddisk.freeSpace}"/></td><td><bn:formatBytes bytes="${d.harddisk.threshold}"/></td></tr>
</c:forEach>
</table>
</c:if>

<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Network usage"/>
<body>
<h1>Network usage: <c:out value="${host.host}"/></h1>
<t:message text="${networkUsageBean.message}"/>
<p><a href="BNator/host?id=<c:out value='${host.id}'/>&amp;type=performance">Performance overview</a></p>
<form method="post" action="BNator/host">
<input type="hidden" name="id" value="<c:out value='${host.id}'/>"><input type="hidden" name="type" value="networkusage">
From <input type="text" name="start" size="10" value="<fmt:formatDate value='${networkUsageBean.start.time}' pattern='dd.MM.yyyy'/>"> to <input type="text" name="end" size="10" value="<fmt:formatDate value='${networkUsageBean.end.time}' pattern='dd.MM.yyyy'/>"><br>
<select name="interfacename"><option value="">all interfaces</option><c:forEach var="i" items="${networkUsageBean.interfaces}"><option value="iface:<c:out value='${i}'/>"${i eq networkUsageBean.interfaceName ? ' selected' : ''}><c:out value="${i}"/></option></c:forEach></select> <label><input type="checkbox" name="currentbandwidth" value="currentbandwidth"${networkUsageBean.currentBandwidth ? ' checked' : ''}> currentbandwidth</label>
<label><input type="checkbox" name="outputqueuelength" value="outputqueuelength"${networkUsageBean.outputQueueLength ? ' checked' : ''}> outputqueuelength</label>
<label><input type="checkbox" name="packetsoutbounderrors" value="packetsoutbounderrors"${networkUsageBean.packetsOutboundErrors ? ' checked' : ''}> packetsoutbounderrors</label>
<label><input type="checkbox" name="packetspersecond" value="packetspersecond"${networkUsageBean.packetsPerSecond ? ' checked' : ''}> packetspersecond</label>
<label><input type="checkbox" name="totalbytespersecond" value="totalbytespersecond"${networkUsageBean.totalBytesPerSecond ? ' checked' : ''}> totalbytespersecond</label>
<input type="submit" name="go" value="Go">
</form>
<cewolf:chart id="perf" type="timeseries" xaxislabel="Time" yaxislabel="Network usage">
<cewolf:data><cewolf:producer id="hostNetworkUsageChartProducer">
<cewolf:param name="hostid" value="${networkUsageBean.hostId}"/>
<cewolf:param name="Start" value="${networkUsageBean.start}"/>
<cewolf:param name="End" value="${networkUsageBean.end}"/>
<cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/>
<cewolf:param name="interfaceName" value="${empty networkUsageBean.interfaceName ? null : networkUsageBean.interfaceName}"/><cewolf:param name="currentBandwidth" value="${networkUsageBean.currentBandwidth}"/><cewolf:param name="outputQueueLength" value="${networkUsageBean.outputQueueLength}"/><cewolf:param name="packetsOutboundErrors" value="${networkUsageBean.packetsOutboundErrors}"/><cewolf:param name="packetsPerSecond" value="${networkUsageBean.packetsPerSecond}"/><cewolf:param name="totalBytesPerSecond" value="${networkUsageBean.totalBytesPerSecond}"/>
</cewolf:producer></cewolf:data>
<cewolf:chartpostprocessor id="chartPostProcessor"/>
</cewolf:chart>
<cewolf:img chartid="perf" renderer="/cewolf" width="700" height="350"/>
</body>
</html>

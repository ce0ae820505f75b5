<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Disk performance"/>
<body>
<h1>Disk performance: <c:out value="${host.host}"/></h1>
<t:message text="${diskPerformanceBean.message}"/>
<p><a href="BNator/host?id=<c:out value='${host.id}'/>&amp;type=performance">Performance overview</a></p>
<form method="post" action="BNator/host">
<input type="hidden" name="id" value="<c:out value='${host.id}'/>"><input type="hidden" name="type" value="diskperformance">
From <input type="text" name="start" size="10" value="<fmt:formatDate value='${diskPerformanceBean.start.time}' pattern='dd.MM.yyyy'/>"> to <input type="text" name="end" size="10" value="<fmt:formatDate value='${diskPerformanceBean.end.time}' pattern='dd.MM.yyyy'/>"><br>
<select name="diskname"><option value="">all disks</option><c:forEach var="d" items="${diskPerformanceBean.disks}"><option value="disk:<c:out value='${d}'/>"${d eq diskPerformanceBean.diskName ? ' selected' : ''}><c:out value="${d}"/></option></c:forEach></select> <label><input type="checkbox" name="disktime" value="disktime"${diskPerformanceBean.diskTime ? ' checked' : ''}> disk time</label> <label><input type="checkbox" name="avgqueuelength" value="avgqueuelength"${diskPerformanceBean.avgQueueLength ? ' checked' : ''}> average queue length</label>
<input type="submit" name="go" value="Go">
</form>
<cewolf:chart id="perf" type="timeseries" xaxislabel="Time" yaxislabel="Disk performance">
<cewolf:data><cewolf:producer id="hostDiskPerformanceChartProducer">
<cewolf:param name="hostid" value="${diskPerformanceBean.hostId}"/>
<cewolf:param name="Start" value="${diskPerformanceBean.start}"/>
<cewolf:param name="End" value="${diskPerformanceBean.end}"/>
<cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/>
<cewolf:param name="diskname" value="${empty diskPerformanceBean.diskName ? null : diskPerformanceBean.diskName}"/><cewolf:param name="disktime" value="${diskPerformanceBean.diskTime}"/><cewolf:param name="avgqueuelength" value="${diskPerformanceBean.avgQueueLength}"/>
</cewolf:producer></cewolf:data>
<cewolf:chartpostprocessor id="chartPostProcessor"/>
</cewolf:chart>
<cewolf:img chartid="perf" renderer="/cewolf" width="700" height="350"/>
</body>
</html>

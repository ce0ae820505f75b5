<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Memory usage"/>
<body>
<h1>Memory usage: <c:out value="${host.host}"/></h1>
<t:message text="${memoryUsageBean.message}"/>
<p><a href="BNator/host?id=<c:out value='${host.id}'/>&amp;type=performance">Performance overview</a></p>
<form method="post" action="BNator/host">
<input type="hidden" name="id" value="<c:out value='${host.id}'/>"><input type="hidden" name="type" value="memoryusage">
From <input type="text" name="start" size="10" value="<fmt:formatDate value='${memoryUsageBean.start.time}' pattern='dd.MM.yyyy'/>"> to <input type="text" name="end" size="10" value="<fmt:formatDate value='${memoryUsageBean.end.time}' pattern='dd.MM.yyyy'/>"><br>
<label><input type="checkbox" name="commitedbytes" value="commitedbytes"${memoryUsageBean.commitedBytes ? ' checked' : ''}> committed bytes</label> <label><input type="checkbox" name="pagespersecond" value="pagespersecond"${memoryUsageBean.pagesPerSecond ? ' checked' : ''}> pages per second</label>
<input type="submit" name="go" value="Go">
</form>
<cewolf:chart id="perf" type="timeseries" xaxislabel="Time" yaxislabel="Memory usage">
<cewolf:data><cewolf:producer id="hostMemoryUsageChartProducer">
<cewolf:param name="hostid" value="${memoryUsageBean.hostId}"/>
<cewolf:param name="Start" value="${memoryUsageBean.start}"/>
<cewolf:param name="End" value="${memoryUsageBean.end}"/>
<cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/>
<cewolf:param name="commitedbytes" value="${memoryUsageBean.commitedBytes}"/><cewolf:param name="pagespersecond" value="${memoryUsageBean.pagesPerSecond}"/>
</cewolf:producer></cewolf:data>
<cewolf:chartpostprocessor id="chartPostProcessor"/>
</cewolf:chart>
<cewolf:img chartid="perf" renderer="/cewolf" width="700" height="350"/>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Performance"/>
<body>
<h1>Performance: <c:out value="${host.host}"/></h1>
<c:forEach var="chart" items="networkusage:hostNetworkUsageChartProducer:Network usage,memoryusage:hostMemoryUsageChartProducer:Memory usage,diskperformance:hostDiskPerformanceChartProducer:Disk performance,processtime:hostProcessTimeChartProducer:Process times">
<c:set var="part" value="${fn:split(chart, ':')}"/>
<h2><a href="BNator/host?id=<c:out value='${host.id}'/>&amp;type=${part[0]}"><c:out value="${part[2]}"/></a></h2>
<cewolf:chart id="${part[0]}" type="timeseries" xaxislabel="Time" yaxislabel="${part[2]}">
<cewolf:data><cewolf:producer id="${part[1]}"><cewolf:param name="hostid" value="${host.id}"/><cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/></cewolf:producer></cewolf:data>
<cewolf:chartpostprocessor id="chartPostProcessor"/>
</cewolf:chart>
<cewolf:img chartid="${part[0]}" renderer="/cewolf" width="500" height="250"/>
</c:forEach>
</body>
</html>

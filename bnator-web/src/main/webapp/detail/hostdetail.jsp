<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Host"/>
<body>
<c:set var="hid"><c:out value="${host.id}"/></c:set>
<h1>Host <c:out value="${host.host}"/></h1>
<p><c:out value="${host.ip}"/> <c:out value="${host.operatingSystem}"/> | <a href="BNator/host?id=${hid}&amp;type=performance">Performance</a></p>
<form method="get" action="BNator/host"><input type="hidden" name="id" value="${hid}">
From <input type="text" name="start" size="10" value="<fmt:formatDate value='${hostDetails.start.time}' pattern='dd.MM.yyyy'/>">
to <input type="text" name="end" size="10" value="<fmt:formatDate value='${hostDetails.end.time}' pattern='dd.MM.yyyy'/>"> <input type="submit" value="Show"></form>
<t:hostinfo host="${hostDetails}" services="${servicesDetails}" disks="${harddiskDetails}" action="BNator/host?id=${hid}"/>
<h2>Downtimes</h2>
<table class="list"><tr><th>From</th><th>To</th></tr>
<c:forEach var="d" items="${hostDetails.downtimes}"><tr><td><fmt:formatDate value="${d.start.time}" type="both"/></td><td><c:if test="${not empty d.end}"><fmt:formatDate value="${d.end.time}" type="both"/></c:if></td></tr></c:forEach>
</table>
<cewolf:chart id="downtime" type="timeseries" title="Downtime" xaxislabel="Day" yaxislabel="Downtime">
<cewolf:data><cewolf:producer id="HostDownTimeView"><cewolf:param name="HostId" value="${host.id}"/><cewolf:param name="Start" value="${hostDetails.start}"/><cewolf:param name="End" value="${hostDetails.end}"/><cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/></cewolf:producer></cewolf:data>
<cewolf:chartpostprocessor id="chartPostProcessor"/>
</cewolf:chart>
<cewolf:img chartid="downtime" renderer="/cewolf" width="600" height="250"/>
<cewolf:chart id="pingtime" type="timeseries" title="Ping time" xaxislabel="Time" yaxislabel="ms">
<cewolf:data><cewolf:producer id="HostPingtimeView"><cewolf:param name="HostId" value="${host.id}"/><cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/></cewolf:producer></cewolf:data>
<cewolf:chartpostprocessor id="chartPostProcessor"/>
</cewolf:chart>
<cewolf:img chartid="pingtime" renderer="/cewolf" width="600" height="250"/>
</body>
</html>

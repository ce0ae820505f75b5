<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Process times"/>
<body>
<h1>Process times: <c:out value="${host.host}"/></h1>
<t:message text="${processTimesBean.message}"/>
<p><a href="BNator/host?id=<c:out value='${host.id}'/>&amp;type=performance">Performance overview</a></p>
<form method="post" action="BNator/host">
<input type="hidden" name="id" value="<c:out value='${host.id}'/>"><input type="hidden" name="type" value="processtime">
From <input type="text" name="start" size="10" value="<fmt:formatDate value='${processTimesBean.start.time}' pattern='dd.MM.yyyy'/>"> to <input type="text" name="end" size="10" value="<fmt:formatDate value='${processTimesBean.end.time}' pattern='dd.MM.yyyy'/>"><br>
<label><input type="checkbox" name="detailedprocesses" value="detailedprocesses"${processTimesBean.detailedProcesses ? ' checked' : ''}> detailed processes</label>
<input type="submit" name="go" value="Go">
</form>
<cewolf:chart id="perf" type="timeseries" xaxislabel="Time" yaxislabel="Process times">
<cewolf:data><cewolf:producer id="hostProcessTimeChartProducer">
<cewolf:param name="hostid" value="${processTimesBean.hostId}"/>
<cewolf:param name="Start" value="${processTimesBean.start}"/>
<cewolf:param name="End" value="${processTimesBean.end}"/>
<cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/>
<cewolf:param name="detailedprocesses" value="${processTimesBean.detailedProcesses}"/>
</cewolf:producer></cewolf:data>
<cewolf:chartpostprocessor id="chartPostProcessor"/>
</cewolf:chart>
<cewolf:img chartid="perf" renderer="/cewolf" width="700" height="350"/>
</body>
</html>

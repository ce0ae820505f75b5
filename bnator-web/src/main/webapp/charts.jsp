<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Charts"/>
<body>
<h1>Charts</h1>
<c:forEach var="chart" items="UserBESServer:Users per BES,UserMailServer:Users per mail server,MsgsForwarded:Messages forwarded,MsgsSent:Messages sent">
<c:set var="part" value="${fn:split(chart, ':')}"/>
<h2><c:out value="${part[1]}"/></h2>
<cewolf:chart id="${part[0]}Chart" type="pie">
<cewolf:data><cewolf:producer id="${part[0]}ChartProducer"/></cewolf:data>
<cewolf:chartpostprocessor id="chartPostProcessor"/>
</cewolf:chart>
<cewolf:img chartid="${part[0]}Chart" renderer="/cewolf" width="500" height="300"/>
</c:forEach>
</body>
</html>

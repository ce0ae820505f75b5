<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Overview charts"/>
<body>
<h1>Overview charts</h1>
<form method="post" action="BNator">
<input type="hidden" name="mod" value="overview"><input type="hidden" name="submod" value="charts">
<c:forEach var="bes" items="${overviewBean.besServers}">
<c:set var="checked" value="${false}"/>
<c:forEach var="id" items="${overviewBean.selectedServers}"><c:if test="${id eq bes.besServerDBBean.hostId}"><c:set var="checked" value="${true}"/></c:if></c:forEach>
<label><input type="checkbox" name="bes" value="<c:out value='${bes.besServerDBBean.hostId}'/>"${checked ? ' checked' : ''}> <c:out value="${bes.besServerDBBean.name}"/></label>
</c:forEach>
<br>From <input type="text" name="start" size="10" value="<fmt:formatDate value='${overviewBean.start.time}' pattern='dd.MM.yyyy'/>">
to <input type="text" name="end" size="10" value="<fmt:formatDate value='${overviewBean.end.time}' pattern='dd.MM.yyyy'/>">
<label><input type="checkbox" name="sum"${overviewBean.showSum ? ' checked' : ''}> Sum</label>
<input type="submit" name="show" value="Show">
</form>
<c:forEach var="chart" items="overviewUserCount:Users:1,overviewMessagesForwarded:Messages forwarded:2,overviewMessagesSent:Messages sent:3">
<c:set var="part" value="${fn:split(chart, ':')}"/>
<h2><c:out value="${part[1]}"/></h2>
<fmt:parseNumber var="type" value="${part[2]}" integerOnly="true"/>
<cewolf:chart id="${part[0]}Chart" type="timeseries" xaxislabel="Day" yaxislabel="${part[1]}">
<cewolf:data><cewolf:producer id="${part[0]}">
<cewolf:param name="serverIds" value="${overviewBean.selectedServers}"/>
<cewolf:param name="showSum" value="${overviewBean.showSum}"/>
<cewolf:param name="type" value="<%= Integer.valueOf(((Number) pageContext.getAttribute(\"type\")).intValue()) %>"/>
<cewolf:param name="start" value="${overviewBean.start}"/>
<cewolf:param name="end" value="${overviewBean.end}"/>
<cewolf:param name="language" value="${sessionScope.sessionBean.languageType}"/>
</cewolf:producer></cewolf:data>
<cewolf:chartpostprocessor id="chartPostProcessor"/>
</cewolf:chart>
<cewolf:img chartid="${part[0]}Chart" renderer="/cewolf" width="700" height="300"/>
</c:forEach>
</body>
</html>
